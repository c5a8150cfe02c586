package se.valbero.android.config;

import android.util.Log;

/**
 * Parses one butfile line. The text is split into two blocks at the first "y". The first block holds
 * ';'-separated position fields, and the second holds the name fields.
 */
public class ActionActionBarButtonListItem2 {
    private int actionBarIndex;
    private String name;
    private String displayName;
    private String designation;
    private String sendstring;
    private int panel;
    private int row;
    private int column;
    private String butfileLine;
    private int positionIndex; // (panel * 1000) + (row * 100) + column

    /**
     * Indices that share a value address different arrays. PANEL, COLUMN and ROW index the first
     * block, while DISPLAY_NAME, NAME and SENDSTRING index the second.
     */
    public static final int PANEL_INDEX = 1;
    public static final int DISPLAY_NAME_INDEX = 1;
    public static final int NAME_INDEX = 2;
    public static final int COLUMN_INDEX= 2;
    public static final int ROW_INDEX = 3;
    public static final int SENDSTRING_INDEX = 4;

    public static final String TAG = "ActionBarButton2TAG";


    public int getActionBarButtonIndex() {
        return 0;
    }

    public String getDesignation() {
        return designation;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public String getSendstring() {
        return sendstring;
    }

    public void setSendstring(String sendstring) {
        this.sendstring = sendstring;
    }

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        Log.i(TAG, "setRow: " + row);
        this.row = row;
    }

    public int getPanel() {
        return panel;
    }

    public void setPanel(int panel) {
        Log.i(TAG, "setPanel: " + panel);
        this.panel = panel;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public int getColumn() {
        return column;
    }

    public void setColumn(int column) {
        Log.i(TAG, "setColumn: " + column);
        this.column = column;
    }

    public int getActionBarIndex() {
        return actionBarIndex;
    }

    public void setActionBarIndex(int actionBarIndex) {
        String designation = this.getDesignation();
        Log.i(TAG, "setActionBarIndex: name " + designation + " index " + actionBarIndex);
        this.actionBarIndex = actionBarIndex;
    }

    public String getButfileLine() {
        return butfileLine;
    }

    public void setButfileLine(String butfileLine) {
        this.butfileLine = butfileLine;
    }

    public int getPositionIndex() {
        return positionIndex;
    }

    public void setPositionIndex(int positionIndex) {
        this.positionIndex = positionIndex;
    }

    @Override
    public String toString() {
        return "ActionActionBarButtonListItem2{" +
                "actionBarIndex=" + actionBarIndex +
                ", name='" + name + '\'' +
                ", displayName='" + displayName + '\'' +
                ", designation='" + designation + '\'' +
                ", sendstring='" + sendstring + '\'' +
                ", panel=" + panel +
                ", row=" + row +
                ", column=" + column +
                ", positionIndex=" + positionIndex +
                '}';
    }

    public ActionActionBarButtonListItem2(String line) {
        setButfileLine(line);
        // Every "<esc>\" sequence is removed before splitting, so the escape text never reaches
        // the field arrays.
        // Only the first "y" ends the position block; names and send strings may hold a "y".
        String[] blocks = line.replace("<esc>\\", "").split("y", 2);
        // the rebuilt remainder is not used further
        for (int i = 2; i < blocks.length; i++) {
            String rest = blocks[i] + "y";
        }
        // parse block one
        String[] metadata = blocks[0].split(";");
        try {
            setPanel(Integer.parseInt(metadata[PANEL_INDEX]));
            // A negative panel marks an action bar button. Its column field becomes the action bar
            // index, and row, column and positionIndex stay 0.
            if (getPanel() < 0) {
                setActionBarIndex(Integer.parseInt(metadata[COLUMN_INDEX]));
            } else {
                setRow(Integer.parseInt(metadata[ROW_INDEX]));
                setColumn(Integer.parseInt(metadata[COLUMN_INDEX]));
                // Example: panel 2, row 3, column 4 gives 2304. Values stay distinct only while
                // row is below 10 and column is below 100.
                setPositionIndex(((getPanel() * 1000) + (getRow() * 100) + getColumn()));
            }
        } catch (Exception e) {
            Log.i(TAG, "ActionBarButton: index " + line);
            return;
        }
        // parse block two
        String[] names = blocks[1].split(";", -1);
        setName(names[NAME_INDEX]);
        setSendstring(names[SENDSTRING_INDEX]);
        setDisplayName(names[DISPLAY_NAME_INDEX]);
        // get and set the most appropriate designation of the button; an empty field counts as missing
        if (displayName != null && !displayName.isEmpty()) {
            this.setDesignation(names[DISPLAY_NAME_INDEX]);
            return;
        }
        if (this.getName() != null && !this.getName().isEmpty()) {
            this.setDesignation(this.getName());
            return;
        }
        // if neither display name, nor name exist, use the first block as designation
        this.setDesignation(blocks[0]);
    }
}
