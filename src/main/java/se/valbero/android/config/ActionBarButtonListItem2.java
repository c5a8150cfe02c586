/*
 * Holds one action bar button's name, send value, display name and action bar index. It can be
 * filled from a database row, a VirtualKey or an ActionBarButton, or left empty. isVisible treats
 * an index above zero as a shown button and anything else as hidden.
 */
package se.valbero.android.config;

import android.database.Cursor;
import android.util.Log;

import se.valbero.janita.android.Database;
import se.valbero.janita.virtualkey.VirtualKey;

public class ActionBarButtonListItem2 {
    private String name;
    private String value;
    private String displayName;
    private int index;
    private int actionBarIndex;
    private int rowId;
    private String referenceId;
    private static String TAG = "ActionBarButtonListItemTag";
    boolean enabled = true;

    public String getReferenceId() {
        return this.referenceId;
    }

    public void setReferenceId(String referenceId) {
        this.referenceId = referenceId;
    }

    /**
     * Reads the columns by fixed Database index constants, so the cursor must be positioned on a
     * row laid out as those constants expect.
     */
    public ActionBarButtonListItem2(Cursor cursor) {
        this.setName(cursor.getString(Database.INDEX_NAME));
        Log.i(TAG, "ActionBarButtonListItem: första " + name);
        this.setValue(cursor.getString(Database.INDEX_SEND_STRING));
        this.setActionBarIndex(cursor.getInt(Database.INDEX_ACTION_BAR_INDEX));
        this.setRowId(cursor.getInt(Database.INDEX_VIRTUAL_KEY_ID));
    }

    /**
     * Leaves actionBarIndex at 0, so the new item starts out hidden.
     */
    public ActionBarButtonListItem2(VirtualKey virtualKey) {
        setName(virtualKey.getName());
        setDisplayName(virtualKey.getName());
        setValue(virtualKey.getValue());
    }

    public ActionBarButtonListItem2() {
    }

    /**
     * Copies the name, send string and index; the display name stays null.
     */
    public ActionBarButtonListItem2(ActionBarButton actionBarButton) {
        this.name = actionBarButton.getName();
        this.value = actionBarButton.getSendString();
        this.setActionBarIndex(actionBarButton.getActionBarIndex());
    }

    public synchronized String getName() {
        return name;
    }

    public synchronized void setName(String name) {
        this.name = name;
    }

    public void setSelected(boolean b) {
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Zero and any negative index both count as hidden.
     */
    public boolean isVisible() {
        return actionBarIndex > 0;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getActionBarIndex() {
        return actionBarIndex;
    }

    public void setActionBarIndex(int actionBarIndex) {
        this.actionBarIndex = actionBarIndex;
    }

    /**
     * Adds increment with no bounds check; the fragment calls it with +1 and -1 when moving rows
     * and with -1 when shifting rows after a hidden one.
     */
    public void alterActionBarIndex(int increment) {
        this.actionBarIndex += increment;
    }

    public int getRowId() {
        return rowId;
    }

    public void setRowId(int rowId) {
        this.rowId = rowId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
}
