/*
 * Builds one action bar button item either from a butfile text line or from a database cursor row,
 * and serves it through the ActionBarButtonItem interface. The line constructor cuts the text at
 * its first "y" into a ';'-separated position part and a field part that ends before the last
 * "<esc>", then fills name, send string and display name and picks a designation. The cursor
 * constructors fill name, send string and action bar index, plus the host id where one is given or
 * stored. Visibility is read back from the action bar index alone.
 */
package se.valbero.android.config;

import android.database.Cursor;
import android.util.Log;

import se.valbero.janita.android.Database;
import se.valbero.janita.virtualkey.ActionBarButtonItem;

public class ActionBarButton implements ActionBarButtonItem {

    private int actionBarIndex;

    private int hostId;

    private String name;

    private String displayName;

    private String sendString;

    private boolean visible;

    private String designation;

    private int panel;

    private int rowId;

    private int row;
    private int column;

    public static String TAG = "ActionBarButtonTAG";



    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public static final int PANEL_INDEX = 1;

    public static final int COLUMN_INDEX = 2;


    public static final int DISPLAY_NAME_INDEX = 1;


    public static final int NAME_INDEX = 2;

    public static final int ROW_INDEX = 3;

    public static final int SENDSTRING_INDEX = 4;


    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public int getPanel() {
        return panel;
    }

    public void setPanel(int panel) {
        this.panel = panel;
    }

    public int getColumn() {
        return column;
    }

    public void setColumn(int column) {
        this.column = column;
    }

    /**
     * String processor for ActionBarButton objects.
     * ATTN: does not set host!
     * @param line butfileLine with a leading part up to the first "y" and an <esc> trailing part.
     */


    public ActionBarButton(String line) {
        // The line must contain a "y"; without one, indexOf gives -1 and substring throws.
        // Example: "a;1;2;3y;Disp;Nm;x;Send<esc>" gives the position part "a;1;2;3".
        String metadata = line.substring(0, line.indexOf("y"));
        String[] metadataFields = metadata.split(";");
        // The field part starts at the "y" itself, so its element 0 always begins with "y". The -1
        // limit keeps trailing empty fields. In the example it splits into [y, Disp, Nm, x, Send].
        // The last "<esc>" must come after the "y", or substring throws.
        String[] proper = line.substring(line.indexOf("y"), line.lastIndexOf("<esc>")).split(";", -1);

        // The panel field is compared as text, and setPanel is never called here, so panel stays
        // 0. For panel "-1" the column field's number is stored as the row, and column stays 0.
        if (metadataFields[PANEL_INDEX].equalsIgnoreCase("-1")) {
            this.setRow(Integer.parseInt(metadataFields[COLUMN_INDEX]));
        } else {
            // In the example, panel "1" leads here, giving row 3 and column 2.
            try {
                this.setRow(Integer.parseInt(metadataFields[ROW_INDEX]));
                this.setColumn(Integer.parseInt(metadataFields[COLUMN_INDEX]));
            } catch (Exception e) {
                // Returning early leaves name, send string, display name and designation all null.
                Log.i(TAG, "ActionBarButton: index " + line);
                return;
            }
        }
        // Fields 1, 2 and 4 of the part after "y" are read, so it needs at least four ';'
        // separators. The example gives name "Nm", send string "Send" and display name "Disp".
        this.setName(proper[NAME_INDEX]);
        this.setSendString(proper[SENDSTRING_INDEX]);
        this.setDisplayName(proper[DISPLAY_NAME_INDEX]);
        // get and set the most appropriate designation of the button; an empty field counts as missing
        if (displayName != null && !displayName.isEmpty()) {
            this.setDesignation(proper[DISPLAY_NAME_INDEX]);
        } else if (this.getName() != null && !this.getName().isEmpty()) {
            this.setDesignation(this.getName());
        } else {
            // if neither display name, nor name exist, use the first field of the second part
            this.setDesignation(proper[0]);
        }
    }

    @Override
    public String toString() {
        return "ActionBarButton{" +
                "actionBarIndex=" + actionBarIndex +
                ", hostId=" + hostId +
                ", name='" + name + '\'' +
                ", displayName='" + displayName + '\'' +
                ", sendString='" + sendString + '\'' +
                ", visible=" + visible +
                ", rowId=" + rowId +
                '}';
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSendString() {
        return sendString;
    }

    public void setSendString(String sendString) {
        this.sendString = sendString;
    }

    public String toExportString() {
        String exportString = "";
        return exportString;
    }

    @Override
    public boolean isVisible() {
        // The result comes only from actionBarIndex, so a call to setVisible does not change it.
        return (actionBarIndex > 0);
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public int getActionBarIndex() {
        return actionBarIndex;
    }

    public void setActionBarIndex(int actionBarIndex) {
        this.actionBarIndex = actionBarIndex;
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

    public int getHostId() {
        return hostId;
    }

    public void setHostId(int hostId) {
        this.hostId = hostId;
    }

    // return the most appropriate designation
    @Override
    public String getDesignation() {
        // Falls back from display name to name to send string, passing over a null or empty one,
        // and returns null only when the send string is null too.
        String designation = this.getDisplayName();
        // Example: display name "", name "Ctrl" gives "Ctrl". If both are empty, the send string
        // is returned.
        if (designation == null || designation.isEmpty()) {
            designation = this.getName();
        }
        if (designation == null || designation.isEmpty()) {
            designation = this.getSendString();
        }
        return designation;
    }

    @Override
    public String getSending() {
        return "";
    }

    @Override
    public String getLongPress() {
        return "";
    }

    @Override
    public String getDefinition() {
        // The definition is the raw send string, with no fallback.
        return this.getSendString();
    }

    public int getIndex() {
        return 0;
    }

    public void setIndex(int index) {

    }

    /**
     * The host id comes from the caller instead of the cursor, so this also works for rows without
     * a host id column.
     */
    public ActionBarButton(Cursor cursor, int hostId) {
        this.hostId = hostId;
        this.name = cursor.getString(Database.INDEX_KEY);
        this.sendString = cursor.getString(Database.INDEX_SEND_STRING);
        this.setActionBarIndex(cursor.getInt(Database.INDEX_ACTION_BAR_INDEX));
        // An index of 1 or more marks the button visible. An index of 0 or below hides it, which
        // matches isVisible.
        this.visible = this.getActionBarIndex() > 0;
    }

    public ActionBarButton(Cursor cursor) {
        // Here the host id is read from the row's own column.
        this.hostId = cursor.getInt(Database.INDEX_VIRTUAL_KEYS_HOST_ID);
        this.name = cursor.getString(Database.INDEX_KEY);
        this.sendString = cursor.getString(Database.INDEX_SEND_STRING);
        this.setActionBarIndex(cursor.getInt(Database.INDEX_ACTION_BAR_INDEX));
        this.visible = this.getActionBarIndex() > 0;
    }
}
