/*
 * Keeps virtual key definitions in one SQLite table with one row per key, tagged by a host id:
 * rows with host id 0 form a temporary working set that the editing methods change, and other ids
 * hold a host's stored keys. A typical cycle calls open(), copies a host's rows into set 0 with
 * copyKeysToTemp, edits set 0 (insert, update, move, remove), then storeKeys replaces the host's
 * rows with set 0. The current host id and terminal type come from shared preferences when the
 * object is built; getDefaultButtons uses the terminal type to build a key map from resource
 * arrays. The nested helper creates the table and, on any upgrade, drops every table and recreates
 * it.
 */
package se.valbero.android.config;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import androidx.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import se.valbero.janita.Debug;
import se.valbero.janita.android.AnitaAndroid;
import se.valbero.janita.android.HostConfiguration;
import se.valbero.janita.android.R;
import se.valbero.janita.emulator.Emulator;
import se.valbero.janita.virtualkey.VirtualKey;
import se.valbero.janita.virtualkey.VirtualKeyMap;

/**
 * Every method that touches db needs open() to have run first, since db and helper are only
 * assigned there.
 */
public class ButtonDatabase {

    public static String KEY_LOGIN_ID = "login_id";

    /**
     * Passed to SQLiteOpenHelper; raising it makes open() run onUpgrade, which drops all stored
     * keys.
     */
    public static int VERSION = 2;
    private static String TAG = "Button_Database_Tag";
    private static boolean debug = true;
    private final Context context;
    private DatabaseHelper helper;

    /* table names */

    public static String TABLE_ACTIONBAR_BUTTONS = "actionbar_buttons";
    public static String TABLE_KEYBOARD_MAPPINGS = "keyboard_mappings";
    public static String TABLE_TERMINAL_KEYS = "terminal_keys";

    public static String TABLE_VIRTUAL_KEYS = "virtual_keys";

    /* column names */
    public static String KEY_VIRTUAL_KEYS_HOST_ID = "host_id";

    /* column indices */
    public static final int INDEX_VIRTUAL_KEYS_HOST_ID = 4;

    /**
     * The INDEX_ constants follow the column order in CREATE_TABLE_VIRTUAL_KEYS (key 0, name 1,
     * send string 2, action bar index 3, host id 4, id 5), so they hold only for select * or
     * null-projection queries.
     */
    public static String KEY_NAME = "name";
    /* indices */
    public static int INDEX_NAME = 1;

    public static String KEY_ACTION_BAR_INDEX = "action_bar_index";
    public static int INDEX_ACTION_BAR_INDEX = 3;

    public static String KEY_KEY = "key_key";
    public static int INDEX_KEY = 0;

    /**
     * The string value is the column name in existing databases, so it must stay exactly as
     * written for queries to match the created table.
     */
    public static final String KEY_VIRTUAL_KEY_ID = "virutal_key_id";
    public static final int INDEX_VIRTUAL_KEY_ID = 5;

    public static final int MAX_COUNT_ACTION_BAR_BUTTONS = 25;
    public static String KEY_SENDSTRING = "send_string";
    public static int INDEX_SEND_STRING = 2;

    public static String KEY_TERMINAL_KEYS = "terminal_type";
    public static String KEY_TX = "tx";
    public static String KEY_MODIFIERS = "modifiers";

    private static String DATABASE = "buttons_database";

    /**
     * Only the id column is constrained, so the same name can appear several times for one host;
     * the methods that rebuild a set delete the old host-0 rows first to avoid duplicates.
     */
    public static String CREATE_TABLE_VIRTUAL_KEYS = "create table " + TABLE_VIRTUAL_KEYS + "(" +
            KEY_KEY + " text, " + KEY_NAME + " text, " + KEY_SENDSTRING + " text," +
            KEY_ACTION_BAR_INDEX + " integer, " + KEY_VIRTUAL_KEYS_HOST_ID +
            " integer, " + KEY_VIRTUAL_KEY_ID + " integer primary key autoincrement);";
    private SQLiteDatabase db;
    /**
     * Set 0 is the temporary working set, so this default means no stored host until preferences
     * give one.
     */
    private int currentHost = 0;
    private int currentTerminalType = HostConfiguration.DEFAULT_TERMINAL;

    /**
     * Reads preferences only; the database is not opened until open() is called.
     */
    public ButtonDatabase(Context context) {
        this.context = context;
        setCurrentValues();
        Log.i(TAG, "Constructor version: " + VERSION);
    }

    private void setCurrentValues() {
        SharedPreferences prefsPrivate = PreferenceManager.getDefaultSharedPreferences(context);
        currentHost = prefsPrivate.getInt(context.getString(R.string.current_host_id), 0);
        // The terminal type is stored as a string preference, so a value that is not an integer
        // makes parseInt throw NumberFormatException here.
        currentTerminalType = Integer.parseInt(prefsPrivate.getString(
                context.getString(R.string.current_host_terminal),
                String.valueOf( HostConfiguration.DEFAULT_TERMINAL))
        );
        String platform = prefsPrivate.getString(context.getString(R.string.current_host_platform), HostConfiguration.DEFAULT_PLATFORM.toString());
        for (AnitaAndroid.HostEnvironment f : AnitaAndroid.HostEnvironment.values()) {
            if (f.equals(platform))
                break;
        }
    }

    /**
     * getWritableDatabase runs onCreate on first use or onUpgrade when the stored version is older
     * than VERSION, so a schema change happens here. Returns this for chaining.
     */
    public ButtonDatabase open() throws SQLException {
        helper = new DatabaseHelper(context);
        db = helper.getWritableDatabase();
        return this;
    }

    public void close() {
        SQLiteDatabase tmpdb = helper.getReadableDatabase();
        if (tmpdb != null)
            if (tmpdb.isOpen())
                tmpdb.close();
    }

    /**
     * delete(String table, String whereClause, String[] whereArgs): A null value for the where clause will delete all
     * rows.
     */
    public void deleteAll() {
        // Removes rows of every host id, stored sets included, not just the temporary set 0.
        db.delete(TABLE_VIRTUAL_KEYS, null, null);
    }

    /**
     * returns count of all rows in table
     */
    public int getCount() {
        Cursor cu;
        // Counts rows of all host ids, not only the current host.
        cu = db.rawQuery("select count(*) from " + TABLE_VIRTUAL_KEYS, null);
        cu.moveToFirst();
        int count = cu.getInt(0);
        cu.close();
        return count;
    }

    public void deleteValues(String table) {
        // The table name is concatenated into the SQL, so it must be a table that has the host_id
        // column.
        db.execSQL("delete from " + table + " where " + KEY_VIRTUAL_KEYS_HOST_ID + " = 0;");
    }

    public long deleteTempValues() {
        // Returns the number of deleted rows, as reported by SQLiteDatabase.delete.
        return db.delete(TABLE_VIRTUAL_KEYS, KEY_VIRTUAL_KEYS_HOST_ID + " = 0", null);
    }

    /**
     * Replaces the temporary set with the given items inside one transaction; the item name fills
     * both the key and name columns, and every row gets host id 0.
     */
    public long insertActionBarButtons(List<ActionBarButtonListItem2> values) {
        if (debug) Log.i(TAG, "insertData");
        db.beginTransaction();
        long count = 0;
        try {
            deleteValues(TABLE_VIRTUAL_KEYS);
            for (ActionBarButtonListItem2 val : values) {
                ContentValues init = new ContentValues();
                init.put(KEY_KEY, val.getName());
                init.put(KEY_NAME, val.getName());
                init.put(KEY_SENDSTRING, val.getValue());
                init.put(KEY_ACTION_BAR_INDEX, val.getActionBarIndex());
                init.put(KEY_VIRTUAL_KEYS_HOST_ID, 0);
                db.insert(TABLE_VIRTUAL_KEYS, null, init);
                count++;
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {

        } finally {
            db.endTransaction();
        }

        return count;
    }

    /**
     * Moves position of first listview compared to the second one in db
     */
    public int moveActionBarButton(int position, int dir) {
        Log.i(TAG, "moveActionBarButton: ");
        if (dir == 0) return 0;
        Cursor cu;
        int count = 0;

        int firstIndex = 0;
        int secondRowId = 0;
        int secondPosition = 0;

        cu = db
                .query(TABLE_VIRTUAL_KEYS, new String[]{"max(" + KEY_ACTION_BAR_INDEX + ")"}, KEY_VIRTUAL_KEYS_HOST_ID + "=?",
                        new String[]{"0"}, null, null, null);
        if (cu.moveToFirst()) {
            count = cu.getInt(0);
        }
        // Zero means no temporary button has a positive action bar index, so there is nothing to
        // move.
        if (count == 0) return 0;

        firstIndex = position;
        secondPosition = firstIndex + dir;

        // Index 0 marks keys that are not on the action bar, so a move up from position 1 stops
        // here, as does a move past the highest index.
        if (secondPosition == 0) return 0;
        if (secondPosition > count) return 0;

        // The row id of the target position's row, read before the first update moves a row there.
        cu = db
                .query(TABLE_VIRTUAL_KEYS, new String[]{"ROWID"}, KEY_ACTION_BAR_INDEX + "=? and " + KEY_VIRTUAL_KEYS_HOST_ID + "=?",
                        new String[]{String.valueOf(secondPosition), "0"}, null, null, null);
        if (cu.moveToFirst()) {
            secondRowId = cu.getInt(0);
        }
        ContentValues values = null;
        int ret = 0;
        try {
            db.beginTransaction();
            values = new ContentValues();
            values.put(KEY_ACTION_BAR_INDEX, secondPosition);
            ret = db.update(TABLE_VIRTUAL_KEYS, values, KEY_ACTION_BAR_INDEX + " = ? and " + KEY_VIRTUAL_KEYS_HOST_ID + "=?", new String[]{String
                    .valueOf(position), "0"});
            values.put(KEY_ACTION_BAR_INDEX, position);
            // Matching by row id rather than by index is needed because after the first update two
            // rows share secondPosition. If no row was at the target, secondRowId stays 0 and this
            // update changes nothing, since SQLite row ids start at 1.
            ret += db.update(TABLE_VIRTUAL_KEYS, values, "ROWID = ?", new String[]{String.valueOf(secondRowId)});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        return ret;
    }

    /**
     * Insert currently active button to temporary db. Make sure to delete all previous values for the current host id.
     *
     * @param listOfButtons buttons to store with host id 0
     */
    public void leavingActivitySaving(List<ActionBarButtonListItem2> listOfButtons) {
        long i = db.delete(TABLE_VIRTUAL_KEYS, KEY_VIRTUAL_KEYS_HOST_ID + " =0", null);
        Log.i(TAG, "leavingActivitySaving: delete " + i);
        ContentValues values = new ContentValues();
        for (ActionBarButtonListItem2 item : listOfButtons) {
            values.clear();
            values.put(KEY_KEY, item.getName());
            values.put(KEY_NAME, item.getName());
            values.put(KEY_SENDSTRING, item.getValue());
            values.put(KEY_ACTION_BAR_INDEX, item.getActionBarIndex());
            values.put(KEY_VIRTUAL_KEYS_HOST_ID, 0);
            try {
                // insertOrThrow lets a failing row be logged and skipped while later items are
                // still inserted; there is no transaction, so the earlier delete stays in effect.
                db.insertOrThrow(TABLE_VIRTUAL_KEYS, null, values);
            } catch (SQLException e) {
                Log.i(TAG, "leavingActivitySaving: e " + Log.getStackTraceString(e));
            }
        }
        // i here is still the delete count from the start of the method.
        Log.i(TAG, "leavingActivitySaving: insert " + i);
    }

    // TESTMETOD
    public void showActionBarButtons() {
        // Reads rows of all host ids whose action bar index is positive, in index order; the
        // INDEX_ constants are valid because the query selects every column.
        Cursor cu = db.rawQuery("select * from " + TABLE_VIRTUAL_KEYS + " where " + KEY_ACTION_BAR_INDEX + " > 0 " +
                "order by " + KEY_ACTION_BAR_INDEX, null);
        while (cu.moveToNext()) {
            Log.i(TAG,
                    cu.getString(INDEX_NAME) + " " + cu.getInt(INDEX_ACTION_BAR_INDEX) + " " + cu.getString(
                            INDEX_SEND_STRING));
        }
        System.out.println("====================");
    }

    /**
     * Updates send string and action bar index of the temporary key with the given name.
     *
     * @param vk key to update
     * @return number of updated rows
     */
    public int updateVirtualKey(VirtualKey vk) {
        Log.i(TAG, "updateVirtualKey(VirtualKey vk): host id " + currentHost);
        int ret = 0;
        ContentValues values = new ContentValues();
        values.put(KEY_SENDSTRING, vk.getValue());
        values.put(KEY_ACTION_BAR_INDEX, vk.getActionBarIndex());
        // Matches the name column against vk.getKey(), which works for rows written by
        // insertVirtualKey, where both columns get the key.
        ret += db.update(TABLE_VIRTUAL_KEYS, values, KEY_NAME + " = ? and " + KEY_VIRTUAL_KEYS_HOST_ID + " =?",
                new String[]{vk.getKey(), String.valueOf(0)});
        return ret;
    }

    public long insertVirtualKey(VirtualKey vk) {
        if (debug) Log.i(TAG, "insertVirtualKey " + vk);
        ContentValues values = new ContentValues();
        values.put(KEY_NAME, vk.getKey());
        values.put(KEY_KEY, vk.getKey());
        values.put(KEY_SENDSTRING, vk.getValue());
        values.put(KEY_ACTION_BAR_INDEX, vk.getActionBarIndex());
        values.put(KEY_VIRTUAL_KEYS_HOST_ID, 0);
        long i = db.insert(TABLE_VIRTUAL_KEYS, null, values);
        // insert returns the new row id or -1 on failure, mapped here to 1 or 0.
        return i > 0 ? 1 : 0;
    }

    /**
     * Copy currently active keys to temporary table.
     *
     * @param currentHost id of current host
     */
    public void copyKeysToTemp(int currentHost) {
        // Reads columns by position 0 to 3, which relies on the table's column order.
        Cursor cu = db.query(TABLE_VIRTUAL_KEYS, null, KEY_VIRTUAL_KEYS_HOST_ID + " =?",
                new String[]{String.valueOf(currentHost)}, null, null, null);
        ContentValues values = new ContentValues();
        while (cu.moveToNext()) {
            values.clear();
            values.put(KEY_KEY, cu.getString(0));
            values.put(KEY_NAME, cu.getString(1));
            values.put(KEY_SENDSTRING, cu.getString(2));
            values.put(KEY_ACTION_BAR_INDEX, cu.getString(3));
            // Existing host-0 rows are kept, so running this twice for the same host leaves each
            // key in set 0 twice.
            values.put(KEY_VIRTUAL_KEYS_HOST_ID, 0);
            db.insert(TABLE_VIRTUAL_KEYS, null, values);
        }
    }

    /**
     * Copy keys to permanent table. Delete old values first, then move the temporary keys to the host.
     *
     * @param currentHost id of current host
     */
    public void storeKeys(int currentHost) {
        // Deleting first keeps the host's old keys from mixing with the new ones; the update then
        // moves every host-0 row to the host, which leaves set 0 empty. Example: host 5 with old
        // rows A, B and temp rows C, D ends with only C, D under host 5.
        db.delete(TABLE_VIRTUAL_KEYS, KEY_VIRTUAL_KEYS_HOST_ID + " =?", new String[]{String.valueOf(currentHost)});
        ContentValues values = new ContentValues();
        values.put(KEY_VIRTUAL_KEYS_HOST_ID, currentHost);
        db.update(TABLE_VIRTUAL_KEYS, values, KEY_VIRTUAL_KEYS_HOST_ID + " =0", null);
    }

    /**
     * Takes every temporary key off the action bar by setting its index to 0; the keys remain in
     * the table. Returns the number of rows changed.
     */
    public int removeAllActionBarButtons() {
        Log.i(TAG, "removeAllActionBarButtons: ");
        int ret = 0;
        ContentValues values = new ContentValues();
        values.put(KEY_ACTION_BAR_INDEX, "0");
        ret += db.update(TABLE_VIRTUAL_KEYS, values, KEY_ACTION_BAR_INDEX + " > 0 and " +
                KEY_VIRTUAL_KEYS_HOST_ID + "=?", new String[]{String.valueOf(0)});
        return ret;
    }

    /**
     * whereCol and targetCol are concatenated into the SQL as column names, so they should be KEY_
     * constants; only whereVal and value are bound as arguments. Affects host-0 rows only.
     */
    public int updateVirtualKey(String whereCol, String whereVal, String targetCol, String value) {
        int ret = 0;
        ContentValues values = new ContentValues();
        values.put(targetCol, value);
        ret += db.update(TABLE_VIRTUAL_KEYS, values, whereCol + " = ? and " + KEY_VIRTUAL_KEYS_HOST_ID + "=?",
                new String[]{whereVal, String.valueOf(0)});
        return ret;
    }

    public int insertVirtualKeys(int currentHost, Map<String, VirtualKey> values) {
        // Clears the temporary set 0, while the rows are inserted under currentHost, so rows
        // already stored for a nonzero currentHost stay alongside the new ones.
        db.delete(TABLE_VIRTUAL_KEYS, KEY_VIRTUAL_KEYS_HOST_ID + " = 0", null);
        int count = 0;
        for (String s : values.keySet()) {
            VirtualKey vk = values.get(s);
            ContentValues initValues = new ContentValues();
            initValues.put(KEY_KEY, vk.getKey());
            initValues.put(KEY_NAME, vk.getName());
            initValues.put(KEY_SENDSTRING, vk.getValue());
            initValues.put(KEY_ACTION_BAR_INDEX, vk.getActionBarIndex());
            initValues.put(KEY_VIRTUAL_KEYS_HOST_ID, currentHost);
            // Counts only inserts that produced a row id, since failed inserts return -1.
            if (db.insert(TABLE_VIRTUAL_KEYS, null, initValues) > 0)
                count++;
        }
        return count;
    }

    public int removeVirtualKey(String key) {
        Log.i(TAG, "removeVirtualKey: ");
        int ret = 0;
        // Deletes by the name column within set 0 and returns the number of rows removed.
        ret += db.delete(TABLE_VIRTUAL_KEYS, KEY_NAME + " = ? and " + KEY_VIRTUAL_KEYS_HOST_ID + "=?",
                new String[]{key, String.valueOf(0)});
        return ret;
    }

    public SQLiteDatabase getDb() {
        // Null until open() has been called.
        return db;
    }

    public boolean isLoaded() {
        Log.i(TAG, "isLoaded: kollar id " + currentHost);
        // Uses the host id read from preferences in the constructor; it is not reread. The
        // placeholder rows that onCreate adds for earlier hosts make this return true for those
        // ids.
        Cursor cu = db.rawQuery("select count(*) from " + TABLE_VIRTUAL_KEYS + " where " + KEY_VIRTUAL_KEYS_HOST_ID + " = " + currentHost, null);
        if (cu.moveToFirst()) {
            return cu.getInt(0) > 0;
        }
        return false;
    }

    public List<ActionBarButton> getActionBarButtons(int hostId) {
        Log.i(TAG, "getActionBarButtons: current host " + currentHost);
        int count = 0;
        // Rows come out in ascending index order, so keys with index 0 come before action bar
        // keys.
        Cursor cu = db.rawQuery("select * from " + TABLE_VIRTUAL_KEYS + " where " + KEY_VIRTUAL_KEYS_HOST_ID + " = " + hostId + " " +
                "order by " + KEY_ACTION_BAR_INDEX, null);
        List<ActionBarButton> listToReturn = new ArrayList<>();
        while (cu.moveToNext()) {
            if (cu.getInt(INDEX_ACTION_BAR_INDEX) > 0) {
                // Positive-index rows are inserted at the front in order, others are appended.
                // Example: cursor order A(0), B(0), C(1), D(2) builds [A], [A,B], [C,A,B],
                // [C,D,A,B], so action bar buttons lead in index order.
                listToReturn.add(count, new ActionBarButton(cu));
                count++;
            } else {
                listToReturn.add(new ActionBarButton(cu));
            }
        }
        return listToReturn;
    }

    /**
     * Gets action bar buttons for the current user(host).
     *
     * @return List of ActionBarButtons
     */
    public List<ActionBarButton> getActionBarButtons() {
        return getActionBarButtons(currentHost);
    }

    public VirtualKeyMap getDefaultButtons() {
        // check which arrays to use.
        int keys = R.array.Wtdec_key;
        int map = R.array.Wtdec_map;
        int buttons = 0;

        // Terminal types 3, 4, 6 and 8 pick their own resource arrays. Any other type takes the
        // DEC key and map arrays and no buttons.
        switch (currentTerminalType) {
            case Emulator.TE_TM220:
                keys = R.array.Wtdec_key;
                map = R.array.Wtdectm2_map;
                buttons = R.array.Wtdectm2_but;
                if (Debug.AnitaAndroid) {
                    Log.i(TAG, "sätter Wtdec_key, Wtdectm2_map");
                }
                break;

            case Emulator.TE_SCO:
            case Emulator.TE_ANSI:
                keys = R.array.Wtsco_key;
                map = R.array.Wtsco_map;
                buttons = R.array.Wtatt_but;
                if (Debug.AnitaAndroid) {
                    Log.i(TAG, "sätter Wtsco_key, Wtsco_map");
                }
                break;

            case Emulator.TE_WYSE60_PC:
                keys = R.array.Wtwyse_key;
                map = R.array.Wtwyse_map;
                buttons = R.array.Wtwyse_but;
                if (Debug.AnitaAndroid) {
                    Log.i(TAG, "sätter Wtwyse_key, Wtwyse_map");
                }
                break;
        }

        Resources resources = context.getResources();

        // The key array seeds the map; each later button entry either reshapes one of its keys or
        // adds a new one.
        String[] arr = resources.getStringArray(keys);
        VirtualKeyMap ret = new VirtualKeyMap(arr);
        resources.getStringArray(map);

        // fyll med actionbar knappar
        if (buttons > 0) {
            String[] b = resources.getStringArray(buttons);
            int index = 0;
            for (String s : b) {
                // Each entry is split on ';' or the literal text <esc>, and fields 12 and 15 are
                // read, so each entry needs at least 16 fields or an
                // ArrayIndexOutOfBoundsException is thrown.
                String[] arrayOfStrings = s.split(";|<esc>");
                VirtualKey key = ret.get(arrayOfStrings[15]);
                if (key != null) {
                    Log.i(TAG, "checkConfigFiles: vk " + key);
                    arrayOfStrings[12].equals(arrayOfStrings[15]);
                    key.setName(arrayOfStrings[12]);
                    key.setKey(arrayOfStrings[12].toString());
                    key.setHostId(currentHost);
                    // index grows once per entry, so action bar positions follow the array order
                    // starting at 1.
                    key.setActionBarIndex(++index);
                } else {
                    key = new VirtualKey(arrayOfStrings, ++index);
                    if (ret.get(arrayOfStrings[15]) != null) {
                        key.setValue(key.getValue());
                    }
                    // New keys are stored under their own key value.
                    ret.put(key.getKey(), key);
                }
            }
        }
        return ret;

    }

    public VirtualKeyMap getVirtualKeys(int hostId) {
        Cursor cursor = db.query(TABLE_VIRTUAL_KEYS, null, KEY_VIRTUAL_KEYS_HOST_ID + " =?",
                new String[]{String.valueOf(hostId)}, null, null, null);
        // The map reads everything it needs from the cursor during construction, since the cursor
        // is closed straight after.
        VirtualKeyMap ret = new VirtualKeyMap(cursor);
        cursor.close();
        return ret;
    }

    /**
     * Does nothing.
     */
    public void defaultButtonsToTemp() {

    }

    /**
     * Does nothing.
     */
    public void storeAutologin(int hostId) {

    }

    /**
     * onCreate and onUpgrade run inside getWritableDatabase during open(); cv and cu are reused
     * across calls to these methods.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        ContentValues cv;
        Cursor cu;
        Context context;

        DatabaseHelper(Context context) {
            super(context, DATABASE, null, VERSION);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.e(TAG, "ButtonDatabase.DatabaseHelper.onCreate() version " + VERSION);
            db.execSQL(CREATE_TABLE_VIRTUAL_KEYS);

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // The stored count is the number of hosts from an earlier install; each gets one
            // placeholder row in the new table.
            int previousHostCount = prefs.getInt(context.getString(R.string.previous_version_hostcount), 0);
            if (cv == null) {
                cv = new ContentValues();
            }
            // Example: a count of 3 inserts three rows with host ids 1, 2 and 3 and every other
            // column null; cv is reused and only its host id changes.
            for (int i = 1; i <= previousHostCount; i++) {
                // set hostid to hostcount in virtual_keys table
                cv.put(KEY_VIRTUAL_KEYS_HOST_ID, i);
                db.insert(TABLE_VIRTUAL_KEYS, null, cv);
            }
            SharedPreferences.Editor editor = prefs.edit();
            // Resetting the count to 0 keeps a later onCreate, such as the one run by onUpgrade,
            // from adding the placeholders again.
            editor.putInt(context.getString(R.string.previous_version_hostcount), 0);
            editor.commit();
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int old, int newer) {
            // Only the step from 2 to 3 reads terminal_keys, and it must do so before the drops
            // below remove that table.
            if (old == 2 && newer == 3) {
                Log.i(TAG, "Upgrading database from version " + old + " to " + newer + ", which will destroy all old " +
                        "data");
                cv = new ContentValues();
                cu = db.query(TABLE_TERMINAL_KEYS, null, null, null, null, null, null);
                while (cu.moveToNext()) {
                    cv.put(KEY_VIRTUAL_KEY_ID, cu.getInt(0));
                    cv.put(KEY_SENDSTRING, cu.getString(2));
                    cv.put(KEY_ACTION_BAR_INDEX, cu.getString(2));
                    cv.put(KEY_KEY, cu.getString(1));
                }
                cu.close();
            }
            // Runs for every upgrade, so all stored keys are lost and the table is rebuilt empty
            // by onCreate.
            db.execSQL("drop table if exists " + TABLE_VIRTUAL_KEYS);
            db.execSQL("drop table if exists " + TABLE_TERMINAL_KEYS);
            db.execSQL("drop table if exists " + TABLE_ACTIONBAR_BUTTONS);
            db.execSQL("drop table if exists " + TABLE_KEYBOARD_MAPPINGS);
            onCreate(db);

        }
    }

}
