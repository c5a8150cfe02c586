/*
 * Holds one row of the virtual key table for the action bar setup list: name, send string, action
 * bar position and row id. It is filled either from a database cursor or from an ActionBarButton.
 * A position above 0 makes the item visible, and alterActionBarIndex shifts it by a signed step.
 */
package se.valbero.android.config;

import android.database.Cursor;
import android.util.Log;

import se.valbero.janita.android.Database;

public class ActionBarButtonListItem {
    private static String TAG = "ActionBarButtonListItemTag";
    private int index;
    private int actionBarIndex;
    private String displayName;
    private int rowId;
    private String name;
    private String value;
    boolean enabled = true;
    /**
     * Reads columns by Database's INDEX_ positions, so the cursor must come from a query whose
     * column order matches them, such as one selecting ButtonDatabase1.READ_COLUMNS.
     */
    public ActionBarButtonListItem(Cursor  cursor) {
        setName(cursor.getString(Database.INDEX_NAME));
        Log.i(TAG, "ActionBarButtonListItem: första "+ name);
        setValue(cursor.getString(Database.INDEX_SEND_STRING));
        setActionBarIndex(cursor.getInt(Database.INDEX_ACTION_BAR_INDEX));
        setRowId(cursor.getInt(Database.INDEX_VIRTUAL_KEY_ID));
    }

    /**
     * Row id, index and display name keep their defaults of 0, 0 and null here.
     */
    public ActionBarButtonListItem(ActionBarButton actionBarButton) {
        name =  actionBarButton.getName();
        value = actionBarButton.getSendString();
        setActionBarIndex(actionBarButton.getActionBarIndex());
    }

    public synchronized String getName() {
        return name;
    }

    public synchronized void setName(String name) {
        this.name = name;
    }
    public void setSelected(boolean enabled) {
    }

    /**
     * Example: position 3 with increment -1 gives 2; reaching 0 or below makes isVisible false.
     */
    public void alterActionBarIndex(int increment) {
        actionBarIndex += increment;
    }
    public int getActionBarIndex() {
        return actionBarIndex;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getIndex() {
        return index;
    }

    public int getRowId() {
        return rowId;
    }

    public String getValue() {
        return value;
    }

    public boolean isVisible() {
        return actionBarIndex > 0;
    }

    public void setActionBarIndex(int actionBarIndex) {
        this.actionBarIndex = actionBarIndex;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setRowId(int rowId) {
        this.rowId = rowId;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
