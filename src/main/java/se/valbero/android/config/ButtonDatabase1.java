/*
 * Keeps virtual keys in one SQLite table, a row per key with its name, send string, action bar
 * position and host id. Most queries are limited to currentHost, which the constructor reads once
 * from the default shared preferences. open must run before any other database call, since it
 * creates the helper and the handle they all use. checkConfigFiles fills a host's rows from
 * string-array resources picked by terminal type, and the read methods turn rows into
 * VirtualKeyMap, ActionBarButton or ActionBarButtonListItem objects. The move, update and remove
 * methods change rows, where a position above 0 marks a key as shown on the action bar.
 */
package se.valbero.android.config;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import se.valbero.janita.Debug;
import se.valbero.janita.android.AnitaAndroid;
import se.valbero.janita.android.Database;
import se.valbero.janita.android.R;
import se.valbero.janita.emulator.Emulator;
import se.valbero.janita.virtualkey.TerminalKey;
import se.valbero.janita.virtualkey.VirtualKey;
import se.valbero.janita.virtualkey.VirtualKeyMap;

public class ButtonDatabase1 {
    private static String TAG = "Button_Database1_Tag";
    /**
     * Used by the create statement and every query; onCreate runs only for a new database file, so
     * a changed name would point queries at a table existing files lack.
     */
    public static String TABLE_VIRTUAL_KEYS = "virtul_keys"; // listan med keys

    /**
     * Replaced in the constructor by the stored hostid preference, or 10 if none is stored; it is
     * not reread afterwards, so a preference change reaches only instances built later.
     */
    private int currentHost = 4;
    /**
     * Counts rows of every host, not only currentHost; count(*) always returns one row, so
     * moveToFirst finds it.
     */
    public int getCount() {
        Log.i(TAG, "getCount: " );
        Cursor cursor = db.rawQuery("select count(*) from " +TABLE_VIRTUAL_KEYS,null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }
    /**
     * Deletes currentHost's rows from the named table; the logged counts before and after cover
     * the whole virtual key table across all hosts.
     */
    public void deleteValues(String DBTable) {
        Log.i(TAG, "deleteValues: fhost " + currentHost);
        Cursor cursor = db.rawQuery("select count(*) from " +TABLE_VIRTUAL_KEYS,null);
        while (cursor.moveToNext()) {
            Log.i(TAG, "deleteValues:före " + cursor.getInt(0) );
        }
        cursor.close();
        db.execSQL("delete from " + DBTable + " where " + KEY_VIRTUAL_KEYS_HOST_ID +
        " = "+
        currentHost + ";");
        cursor = db.rawQuery("select count(*) from " +TABLE_VIRTUAL_KEYS,null);
        while (cursor.moveToNext()) {
            Log.i(TAG, "deleteValues:efter " + cursor.getInt(0) );
        }
        cursor.close();
    }
    /**
     * The delete and all inserts share one transaction, so a thrown exception also rolls back the
     * delete. The new rows belong to currentHost. The count is the number of items passed in, not
     * the number of rows stored.
     */
    public long insertActionBarButtons(List<ActionBarButtonListItem> actionBarButtonstList) {
        if (debug) {
            Log.i(TAG, "insertData");
        }
        long count = 0;
        db.beginTransaction();
        try {
            deleteValues(TABLE_VIRTUAL_KEYS);
            // Only name, send string and position are copied, not the item's rowId, so SQLite
            // assigns new ROWIDs and row ids held by earlier lists no longer match any row.
            for (ActionBarButtonListItem actionBarButton : actionBarButtonstList) {
                ContentValues values = new ContentValues();
                values.put(KEY_VIRTUAL_KEYS_HOST_ID, currentHost);
                values.put(KEY_NAME,actionBarButton.getName());
                values.put(KEY_SENDSTRING,actionBarButton.getValue());
                values.put(KEY_ACTION_BAR_INDEX, actionBarButton.getActionBarIndex());
                db.insert(TABLE_VIRTUAL_KEYS,null,values);
                count++;
            }
            db.setTransactionSuccessful();
        } catch (Exception exception) {
        } finally {
            db.endTransaction();
        }
        return count;
    }
    /**
     * Swaps currentHost's row at actionBarIndex with its row at actionBarIndex + offset and returns
     * the number of rows updated (2 for a normal swap). Nothing changes, and 0 is returned, when
     * the offset is 0, the host's largest position is 0, the target is 0, or the target is past
     * the host's largest position. Example: position 2 with offset +1 moves the row at 2 to 3,
     * then sets the former row at 3 back to 2. Other hosts' rows are left alone.
     */
    public int moveActionBarButton(int actionBarIndex, int offset) {
        Log.i(TAG, "moveActionBarButton: ");
        if (offset == 0) {
            return 0;
        }
        int maxId = 0;
        Cursor cursor = db.rawQuery("select max(" + KEY_ACTION_BAR_INDEX + ") " + "from " + TABLE_VIRTUAL_KEYS + " where " + KEY_VIRTUAL_KEYS_HOST_ID + " = ?", new String[]{String.valueOf(currentHost)});
        if (cursor.moveToFirst()) {
            maxId = cursor.getInt(0);
        }
        if (maxId == 0) {
            return 0;
        }
        if (actionBarIndex + offset == 0) {
            return 0;
        }
        if (actionBarIndex + offset > maxId) {
            return 0;
        }
        // The target row's id is read before any update, because after the first update two rows
        // share the target position and could no longer be told apart.
        cursor = db.rawQuery("select " + KEY_ID + " from " + TABLE_VIRTUAL_KEYS + " where " + KEY_ACTION_BAR_INDEX + "= " + (actionBarIndex + offset) + " and " + KEY_VIRTUAL_KEYS_HOST_ID + " = ?", new String[]{String.valueOf(currentHost)});

        // Stays 0 when no row sits at the target; auto-assigned ROWIDs start at 1, so the second
        // update then matches nothing and adds 0 to the count.
        int actionBarIdToUpdate = 0;
        if (cursor.moveToFirst()) {
            actionBarIdToUpdate = cursor.getInt(0);
        }
        int count = 0;
        try {
            db.beginTransaction();
            ContentValues values = new ContentValues();
            values.put(KEY_ACTION_BAR_INDEX, actionBarIndex+offset);
            // Every row of this host at the old position takes the target position.
            count = db.update(TABLE_VIRTUAL_KEYS, values, KEY_ACTION_BAR_INDEX + " = ? and " + KEY_VIRTUAL_KEYS_HOST_ID + " = ?", new String[]{String.valueOf(actionBarIndex), String.valueOf(currentHost)});
            // Reusing values replaces the position entry, so this update writes only the old
            // position onto the row found above.
            values.put(KEY_ACTION_BAR_INDEX, actionBarIndex);
            count += db.update(TABLE_VIRTUAL_KEYS,values,KEY_ID + " = ?",new String[]{String.valueOf(actionBarIdToUpdate)});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return count;
    }

    /**
     * show buttons where actionBarIndex > 0, order by actionBarIndex
     * name
     * actionBarIndex
     * send_string
     */
    public void showActionBarButtons() {
        Cursor cursor = db.rawQuery("select * from " + TABLE_VIRTUAL_KEYS + " where " + KEY_ACTION_BAR_INDEX +
                " > 0 order by " + KEY_ACTION_BAR_INDEX,null);
        while (cursor.moveToNext()) {
            Log.i(TAG, cursor.getString(INDEX_NAME) +
            " " +
            cursor.getInt(INDEX_ACTION_BAR_INDEX) + " " + cursor.getString(INDEX_SEND_STRING));
        }
        System.out.println("====================");
    }
    /**
     * Updates the row with that name of the current host.
     */
    public int updateVirtualKey(VirtualKey virtualKey) {
        Log.i(TAG, "updateVirtualKey(VirtualKey vk): host id "+ currentHost);
        // The key's getKey value is matched against the name column, and send string and position
        // are overwritten; when no row matches, nothing is inserted and 0 is returned.
        ContentValues values = new ContentValues();
        values.put(KEY_SENDSTRING, virtualKey.getValue());
        values.put(KEY_ACTION_BAR_INDEX, virtualKey.getActionBarIndex());
        return db.update(TABLE_VIRTUAL_KEYS,values,KEY_NAME + " = ? and " + KEY_VIRTUAL_KEYS_HOST_ID + "=?",new String[]{virtualKey.getKey(), String.valueOf(currentHost)});
    }
    /**
     * Adds a row for currentHost without looking for an existing row of the same name, so calling
     * it twice with one key gives two rows.
     */
    public long insertVirtualKey(VirtualKey virtualKey) {
        if (debug) {
            Log.i(TAG, "insertVirtualKey " + virtualKey);
        }
        ContentValues values = new ContentValues();
        values.put(KEY_NAME,virtualKey.getKey());
        values.put(KEY_SENDSTRING,virtualKey.getValue());
        values.put(KEY_ACTION_BAR_INDEX,virtualKey.getActionBarIndex());
        values.put(KEY_VIRTUAL_KEYS_HOST_ID, currentHost);
        // SQLiteDatabase.insert returns -1 on failure, so the result is 1 for a stored row and 0
        // otherwise.
        return(db.insert(TABLE_VIRTUAL_KEYS,null,values)) > 0 ? 1 : 0;
    }
    /**
     * Takes every shown button of currentHost off the action bar and returns how many rows
     * changed.
     */
    public int removeAllActionBarButtons() {
        Log.i(TAG, "removeAllActionBarButtons: ");
        ContentValues values = new ContentValues();
        // The string "0" lands as integer 0 through the column's integer affinity, so the rows
        // fail the > 0 test the read methods use.
        values.put(KEY_ACTION_BAR_INDEX,"0");
        String whereClause = KEY_ACTION_BAR_INDEX + " > 0 and "+
                KEY_VIRTUAL_KEYS_HOST_ID + "=?";
        String[] whereArgs = new String[]{String.valueOf(currentHost)};
        return db.update(TABLE_VIRTUAL_KEYS,values,whereClause,whereArgs);
    }

    /**
     * updateName and column are placed in the SQL text as column names, while whereValue and value
     * are bound as arguments. Example: ("name", "F1", "send_string", "x") sets send_string to x on
     * currentHost's rows named F1.
     */
    public int updateVirtualKey(String updateName,
                                String whereValue,
                                String column,
                                String value) {
        Log.i(TAG, "updateVirtualKey: host id "+ currentHost);
        ContentValues values = new ContentValues();
        values.put(column,value);
        String whereClause = updateName + " = ? and "+KEY_VIRTUAL_KEYS_HOST_ID + "=?";
        String[] whereArgs = new String[]{whereValue,String.valueOf(currentHost)};
        return db.update(TABLE_VIRTUAL_KEYS,values,whereClause,whereArgs);
    }

    /**
     * Replaces currentHost's rows with one row per map value, inserted in the map's iteration
     * order, and returns how many inserts returned a row id above 0; every row gets currentHost as
     * its host id.
     */
    public int insertVirtualKeys(int host_id,Map<String, VirtualKey>keyMap) {
        int antal=0;
        if (debug) {
            Log.i(TAG, "insertVirtualKeys antal: " + keyMap.size());
        }
        // Unlike insertActionBarButtons, the delete and inserts run outside a transaction, so an
        // insert that fails leaves the host with only the rows written so far.
        deleteValues(TABLE_VIRTUAL_KEYS);
        for (String key : keyMap.keySet()) {
            VirtualKey virtualKey = keyMap.get(key);
            ContentValues values = new ContentValues();
            values.put(KEY_NAME, virtualKey.getKey());
            values.put(KEY_SENDSTRING, virtualKey.getValue());
            values.put(KEY_ACTION_BAR_INDEX, virtualKey.getActionBarIndex());
            values.put(KEY_VIRTUAL_KEYS_HOST_ID, currentHost);
            long rad = db.insert(TABLE_VIRTUAL_KEYS, null, values);
            if (rad > 0) antal++;
        }
        return antal;
    }

    public int removeVirtualKey(String virtualKeyName) {
        Log.i(TAG, "removeVirtualKey: ");
        String sql = KEY_NAME + " = ? and " + KEY_VIRTUAL_KEYS_HOST_ID + "=?";
        String[] args = new String[]{virtualKeyName, String.valueOf(currentHost)};
        return db.delete(TABLE_VIRTUAL_KEYS, sql, args);
    }

    /**
     * Writes one row per map entry into the terminal keys table, each with login id 1, and returns
     * how many inserts succeeded; no host id is stored.
     */
    public  long insertTerminalKeys(Map<String, TerminalKey> map) {
        long antal=0;
        Log.e(TAG,"insertTermionalKeys");
        for (String key : map.keySet()) {
            TerminalKey terminalKey = map.get(key);
            ContentValues values = new ContentValues();
            values.put(KEY_LOGIN_ID, 1);
            values.put(KEY_NAME, terminalKey.getName());
            values.put(KEY_SENDSTRING, terminalKey.getSendstring());
            long rad =(db.insert(TABLE_TERMINAL_KEYS,null,values));
            if (rad > 0) antal++;
        }
        return antal;

    }

    /**
     * Only reads the host id; the database stays unopened until open is called.
     */
    public ButtonDatabase1(Context context) {
        this.context = context;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        currentHost = sp.getInt("hostid",10);
        Log.i(TAG, "version " + VERSION);

    }
    /**
     * True when currentHost has at least one row; checkConfigFiles uses it to skip reloading.
     */
    public boolean isLoaded() {
        String sql = "select count(*) from "+ TABLE_VIRTUAL_KEYS + " where " + KEY_VIRTUAL_KEYS_HOST_ID + " = " +
        currentHost;
        Cursor cursor = db.rawQuery(sql,null);
        if (cursor.moveToFirst()) {
            int i = cursor.getInt(0);
            if (i>0) return true;
        }
        return false;
    }
    /**
     * getWritableDatabase creates the file through onCreate, or rebuilds it through onUpgrade when
     * VERSION has risen. Returning this allows new ButtonDatabase1(context).open().
     */
    public ButtonDatabase1 open() throws SQLException {
        helper = new DatabaseHelper(context);
        db = helper.getWritableDatabase();
        return this;
    }
    /**
     * If loadHost is true and the host already has rows, nothing is reloaded. Otherwise the host's
     * rows are rebuilt from resource arrays chosen by terminal type and, for types 1, 2 and 10, by
     * environment. Types other than 4, 6 and 8 use the Wtdec key array, and types that pick no map
     * use the Wtdec map array and get no buttons.
     */
    public void checkConfigFiles(AnitaAndroid.HostEnvironment hostEnvironment, int terminalType,boolean loadHost) {
        // isLoaded runs its count query here for the log and again in the test below.
        Log.i(TAG, "checkConfigFiles: " + isLoaded());
        if (loadHost && isLoaded()) {
            return;
        }
        // pick key, map and button resource arrays for the terminal type
        int keys = R.array.Wtdec_key;
        int map = R.array.Wtdec_map;
        int but = 0;
        // The VT320 branch below picks the same arrays by environment as this one: Linux and SCO
        // have their own map and buttons, and any other environment gets the dec set.
        if (terminalType == Emulator.TE_VT100 ||
                terminalType ==  Emulator.TE_VT220) {
            switch (hostEnvironment) {

                case LINUX:
                    if (Debug.AnitaAndroid) {
                        Log.i(TAG, "sätt Wtdec_key, Wtdeclin_map");
                    }
                    map = R.array.Wtdeclin_map;
                    but = R.array.Wtdeclin_but;
                    break;
                case SCO:
                    if (Debug.AnitaAndroid)
                    {
                        Log.i(TAG, "sätter Wtdec_key, Wtdecsco_map");
                    }
                    map = R.array.Wtdecsco_map;
                    but = R.array.Wtdecsco_but;
                    break;
                default:
                    if (Debug.AnitaAndroid)
                    {
                        Log.i(TAG, "sätter Wtdec_key, Wtdecdec_map");
                    }
                    map = R.array.Wtdecdec_map;
                    but = R.array.Wtdecdec_but;
            }
        } else if (terminalType == Emulator.TE_TM220) {
            if (Debug.AnitaAndroid) {
                Log.i(TAG, "sätter Wtdec_key, Wtdectm2_map");
            }
            map = R.array.Wtdectm2_map;
            but = R.array.Wtdectm2_but;
        } else if (terminalType == Emulator.TE_SCO ||
                terminalType == Emulator.TE_ANSI) {
            keys = R.array.Wtsco_key;
            map = R.array.Wtsco_map;
            but = R.array.Wtatt_but;
            if (Debug.AnitaAndroid) {
                Log.i(TAG, "sätter Wtsco_key, Wtsco_map");
            }
        } else if (terminalType == Emulator.TE_WYSE60_PC) {
            if (Debug.AnitaAndroid) {
                Log.i(TAG, "sätter Wtwyse_key, Wtwyse_map");
            }
            keys = R.array.Wtwyse_key;
            map = R.array.Wtwyse_map;
            but = R.array.Wtwyse_but;
        } else if (terminalType == Emulator.TE_VT320)
        {
            switch (hostEnvironment) {

                case LINUX:
                    if (Debug.AnitaAndroid) {
                        Log.i(TAG, "sätt Wtdec_key, Wtdeclin_map");
                    }
                    map = R.array.Wtdeclin_map;
                    but = R.array.Wtdeclin_but;
                    break;
                case SCO:
                    if (Debug.AnitaAndroid)
                    {
                        Log.i(TAG, "sätter Wtdec_key, Wtdecsco_map");
                    }
                    map = R.array.Wtdecsco_map;
                    but = R.array.Wtdecsco_but;
                    break;
                default:
                    if (Debug.AnitaAndroid)
                    {
                        Log.i(TAG, "sätter Wtdec_key, Wtdecdec_map");
                    }
                    map = R.array.Wtdecdec_map;
                    but = R.array.Wtdecdec_but;
            }
        }
        String[] keyArray = context.getResources().getStringArray(keys);
        String [] mapArray = context.getResources().getStringArray(map);
        VirtualKeyMap virtualKeyMap = new VirtualKeyMap(null, keyArray, mapArray);
        // Resource ids from R are nonzero, so but left at 0 means no button array was chosen and
        // no positions are set here.
        if (but > 0) {
            String [] butArray = context.getResources().getStringArray(but);
            int nr = 0;
            for (String actionBarButton : butArray) {
                // Each entry needs a "y" followed by at least five ';'-separated fields, otherwise
                // the indexing throws ArrayIndexOutOfBoundsException; only the text between the
                // first and second "y" is used.
                String [] actionBarParsed = actionBarButton.split("y");
                String [] args = actionBarParsed[1].split(";");
                for (String actionBarElement : args) {
                    Log.i(TAG, "checkConfigFiles: s " + actionBarElement);
                }
                // The key name is the fifth field up to its first '<'; buttons whose key is not in
                // the map are skipped.
                VirtualKey virtualKey = virtualKeyMap.get(args[4].split("<")[0]);
                String first =args[4].split("<")[0];
                for (String i: butArray) {
                    Log.i(TAG, "checkConfigFiles: second " + i);
                }
                Log.i(TAG, "checkConfigFiles: second " + args[4].split("<")[0]);
                // nr grows only for found keys, so found buttons get positions 1, 2, 3 in array
                // order with no gaps; a key named twice keeps the later number, leaving the
                // earlier one unused.
                if (virtualKey != null) {
                    nr++;
                    virtualKey.setActionBarIndex(nr);
                }

            }
        }
        // Stores every key in the map, whether or not it received a button position above.
        insertVirtualKeys(currentHost, virtualKeyMap);
    }
    /**
     * Must follow open, since helper is null until then; getReadableDatabase hands back the
     * helper's handle while it is still open.
     */
    public void close() {
        SQLiteDatabase db = helper.getReadableDatabase();
        if (db != null &&
            db.isOpen() ) {
            db.close();
        }
    }



    private static class DatabaseHelper extends SQLiteOpenHelper {
        Cursor cursor;

        DatabaseHelper(Context context) {
            super(context,DATABASE,null,VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.e(TAG,"ButtonDatabase.DatabaseHelper.onCreate()");
            db.execSQL(CREATE_TABLE_VIRTUAL_KEYS);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("Database","Upgrading database from version " + oldVersion + " to "
            + newVersion + ", which will destroy all old data");
            // All hosts' keys are lost on upgrade; isLoaded then returns false, so the next
            // checkConfigFiles call with loadHost set rebuilds the current host from resources.
            db.execSQL("drop table if exists " + TABLE_VIRTUAL_KEYS);
            db.execSQL(CREATE_TABLE_VIRTUAL_KEYS);
        }
    }


    /**
     * Reads rows of every host ordered by position. Rows with a position above 0 are inserted at
     * the front in order and the others are appended. Example: cursor order 0 a, 0 b, 1 c, 2 d
     * builds [a], [a, b], [c, a, b], then [c, d, a, b], so shown buttons come first by position,
     * then the rest.
     */
    public List<ActionBarButtonListItem> getActionBarButtonsList() {
        Cursor cursor = db.rawQuery("select " + READ_COLUMNS + " from " + TABLE_VIRTUAL_KEYS + ""
        + " order by " + KEY_ACTION_BAR_INDEX,null);
        List<ActionBarButtonListItem> actionBarButtons = new ArrayList<>();
        int nr = 0;
        while(cursor.moveToNext()) {
            if (cursor.getInt(Database.INDEX_ACTION_BAR_INDEX) > 0) {
                actionBarButtons.add(nr,new ActionBarButtonListItem(cursor));
                nr++;
            }
            else {
                actionBarButtons.add(new ActionBarButtonListItem(cursor));
            }
        }
        return actionBarButtons;
    }
    /**
     * Same ordering as getActionBarButtonsList, but limited to currentHost and built as
     * ActionBarButton objects.
     */
    public List<ActionBarButton> getActionBarButtons() {
        Log.i(TAG, "getActionBarButtons: ");
        Cursor cursor = db.rawQuery("select " + READ_COLUMNS + " from " + TABLE_VIRTUAL_KEYS + " where " +
                KEY_VIRTUAL_KEYS_HOST_ID + " = " + currentHost +
                " order by " + KEY_ACTION_BAR_INDEX,null);
        List<ActionBarButton> actionBarButtons = new ArrayList<>();

        int loopIndex = 0;
        while(cursor.moveToNext()) {
            if(cursor.getInt(Database.INDEX_ACTION_BAR_INDEX) > 0) {
                actionBarButtons.add(loopIndex, new ActionBarButton(cursor));
                loopIndex++;
            } else {
                actionBarButtons.add(new ActionBarButton(cursor));
            }
        }
        return actionBarButtons;
    }
    /**
     * The cursor is handed to VirtualKeyMap still open, with its columns in READ_COLUMNS order.
     */
    public VirtualKeyMap getVirtualKeys() {
        Log.i(TAG, "getVirtualKeys: " );
        VirtualKeyMap virtualKeyMap;
        Cursor cursor = db.rawQuery("select " + READ_COLUMNS + " from " + TABLE_VIRTUAL_KEYS + " where "+KEY_VIRTUAL_KEYS_HOST_ID+" = "+
                        currentHost
                ,null);
        virtualKeyMap = new VirtualKeyMap(cursor);
        return virtualKeyMap;

    }

    /**
     * Null until open has run.
     */
    public SQLiteDatabase getDb() {
        return db;
    }

    private Context context;
    private DatabaseHelper helper;
    private SQLiteDatabase db;
    private static boolean debug = true;

    private static String DATABASE = "buttons_database";

    public static String KEY_TERMINAL_KEYS = "terminal_type";
    public static String KEY_NAME ="name";
    public static String KEY_SENDSTRING = "send_string";
    public static String TABLE_TERMINAL_KEYS = "terminal_keys";
    public static String TABLE_ENVIRONMENT = "environment_table";
    public static String KEY_ACTION_BAR_INDEX = "action_bar_index";
    public static String TABLE_KEYBOARD_MAPPINGS = "keyboard_mappings";
    /**
     * SQLite's implicit rowid, used by moveActionBarButton to update a single row and returned
     * last by READ_COLUMNS.
     */
    public static String KEY_ID = "ROWID";
    public static String TABLE_ACTIONBAR_BUTTONS = "actionbar_buttons";
    public static String KEY_LOGIN_ID = "login_id";
    public static String KEY_TX = "tx";
    public static String KEY_MODIFIERS = "modifiers";
    public static String KEY_VIRTUAL_KEYS_HOST_ID = "host_id";

    /**
     * The column order must match the INDEX_ constants below, because showActionBarButtons reads
     * rows with "select *".
     */
    public static String CREATE_TABLE_VIRTUAL_KEYS =
            "create table " + TABLE_VIRTUAL_KEYS + "(" +
                    KEY_NAME + " text, " +
                    KEY_SENDSTRING + " text," +
                    KEY_ACTION_BAR_INDEX + " integer, " +
                    KEY_VIRTUAL_KEYS_HOST_ID + " integer" +
                    ");";

    /**
     * Positions in the table itself, for select * reads; the READ_COLUMNS queries use Database's
     * INDEX_ constants instead.
     */
    public static int INDEX_NAME = 0;
    public static int INDEX_SEND_STRING = 1;
    public static int INDEX_ACTION_BAR_INDEX = 2;
    public static final int INDEX_VIRTUAL_KEYS_HOST_ID = 3;

    /**
     * The columns that getActionBarButtonsList, getActionBarButtons and getVirtualKeys select.
     * ActionBarButtonListItem, ActionBarButton and VirtualKeyMap read them by the positions of
     * Database's INDEX_ constants: key, name, send string, action bar index, host id and row id.
     * This table has no key column, so the name stands in for it.
     */
    public static String READ_COLUMNS = KEY_NAME + ", " + KEY_NAME + ", " + KEY_SENDSTRING + ", " +
            KEY_ACTION_BAR_INDEX + ", " + KEY_VIRTUAL_KEYS_HOST_ID + ", " + KEY_ID;



    /**
     * Raising it makes the helper call onUpgrade on the next open, which drops every stored key.
     */
    public static int VERSION = 6;
    public static final int MAX_COUNT_ACTION_BAR_BUTTONS = 24;


}
