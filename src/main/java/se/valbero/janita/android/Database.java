/*
 * Stores a terminal client's data in one SQLite database: host configurations, per-host autologin
 * prompt/reply rows, imported key/map/button file texts, an encoded password whose presence makes
 * isLocked true, and virtual keys. open() creates DatabaseHelper, which builds or upgrades the
 * schema to version 12, then loads the current host, charset, country and platform from the
 * default shared preferences; isLoaded, checkConfigFiles, getActionBarButtons and deleteValues
 * read those values. The "id" column of TABLE_DATA is the host id that autologin, virtual_keys and
 * table_files rows carry in their host_id columns. Virtual keys under host id 0, and autologin
 * rows keyed "temp_host", serve as working copies that other methods copy from, clear or move to a
 * real host. open() must run before any other instance method, and close() releases the handle.
 */
package se.valbero.janita.android;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import androidx.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import se.valbero.android.config.ActionBarButton;
import se.valbero.android.config.ButtonDatabase;
import se.valbero.janita.Debug;
import se.valbero.janita.virtualkey.VirtualKey;
import se.valbero.janita.virtualkey.VirtualKeyMap;

/**
 * Each instance wraps one SQLiteDatabase handle obtained in open(); until then db and
 * databaseHelper are null, so any query method throws a NullPointerException.
 */
public class Database {

    /**
     * Matches the 19 columns of CREATE_TABLE_AUTOMATIC_LOGIN: seven prompt/reply pairs, send_cr,
     * do_delay_reply, delay, host_id and mapfile_temp.
     */
    public static final int AUTOLOGIN_COLUMN_COUNT = 19;
    public static final String TABLE_SETTINGS = "table_settings";
    public static final String TABLE_MAPFILES = "table_mapfiles";
    public static final String COL_PASSWORD = "column_password";
    /**
     * Cursor positions in table_autologin, which lists the pairs in order: prompt n sits at 2(n-1)
     * and reply n at 2n-1, so PROMPT_4 is 6 and REPLY_4 is 7.
     */
    public static final int PROMPT_1 = 0;
    public static final int REPLY_1 = 1;
    public static final int PROMPT_2 = 2;
    public static final int REPLY_2 = 3;
    public static final int PROMPT_3 = 4;
    public static final int REPLY_3 = 5;
    public static final int PROMPT_4 = 6;
    public static final int REPLY_4 = 7;
    public static final int PROMPT_5 = 8;
    public static final int REPLY_5 = 9;
    public static final int PROMPT_6 = 10;
    public static final int REPLY_6 = 11;
    public static final int PROMPT_7 = 12;
    public static final int REPLY_7 = 13;
    /**
     * host_id is column 17 of the autologin table; MAP_FILE_ID has the same value, and
     * mapfile_temp is the last column at 18.
     */
    public static final int HOST_ID_AUTOLOGIN = 17;
    public static final int MAP_FILE_ID = 17;
    public static final int KEYMAP_TEMP_ID = 18;
    /**
     * The three settings that follow the fourteen prompt/reply columns, at positions 14, 15 and
     * 16; getHostConfiguration and getHosts read them by these indices.
     */
    public static final int SEND_CR_ID = 14;
    public static final int DELAYED_REPLY_ID = 15;
    public static final int DELAY_ID = 16;
    /**
     * Positions in the version 12 data table: description 0, host 1, user 2, pwd 3, time 4,
     * protocol 5, autologin 6, clean_screen 7, id 8, platform 9, terminal 10, charset 11,
     * row_count 12, column_count 13, font size 14, font color 15, background 16, keymap file id
     * 17, full_screen 18, country 19, then the wcf, key, map and button file columns at 20 to 23.
     */
    public static int PWD_ID = 3;
    public static int HOST_DATA_ID = 1;
    public static final int KEY_ID = 21;
    public static final int BUT_ID = 23;
    public static final int WCF_ID = 20;
    public static int PROTOCOL_ID = 5;
    public static int TIME_ID = 4;
    public static int AUTOLOGIN_ID = 6;
    public static int CLEAN_SCREEN_ID = 7;
    public static int HOST_CONFIGURATION_ID_ID = 8;
    public static int HOST_PLATFORM_ID = 9;
    public static final int COUNTRY_ID = 19;
    public static final int MAP_ID = 22;
    public static int CHARSET_ID = 11;
    public static int TERMINAL_ID = 10;
    public static int USER_ID = 2;
    public static int ROWS_ID = 12;
    public static int COLUMNS_ID = 13;
    public static int FONT_SIZE_ID = 14;
    public static int FONT_COLOR_ID = 15;
    public static int BACKGROUND_COLOR_ID = 16;
    public static int FULL_SCREEN_ID = 18;
    /**
     * Column names shared by several CREATE statements; host_id is text in table_autologin but
     * integer in table_files and virtual_keys, so a value compared there as a String argument
     * still has to hold the number as text.
     */
    public static String COL_HOST_ID = "host_id";
    public static String COL_USER = "user";
    public static String COL_PWD = "pwd";
    public static String COL_TIME = "time";
    public static String COL_TIME_SSH = "time_ssh";
    public static String COL_TIME_TELNET = "time_telnet";
    public static String COL_DESCRIPTION = "description";
    public static String COL_PROTOCOL = "protocol";
    public static String COL_AUTOLOGIN = "autologin";
    public static String COL_CLEAN_SCREEN = "clean_screen";
    public static String TABLE_AUTOLOGIN = "table_autologin";
    public static String COL_HOST = "host";
    public static String COL_PROMPT_1 = "prompt1";
    public static String COL_REPLY_1 = "reply1";
    public static String COL_PROMPT_2 = "prompt2";
    public static String COL_REPLY_2 = "reply2";
    public static String COL_PROMPT_3 = "prompt3";
    public static String COL_REPLY_3 = "reply3";
    public static String COL_PROMPT_4 = "prompt4";
    public static String COL_REPLY_4 = "reply4";
    public static String COL_PROMPT_5 = "prompt5";
    public static String COL_REPLY_5 = "reply5";
    public static String COL_PROMPT_6 = "prompt6";
    public static String COL_REPLY_6 = "reply6";
    public static String COL_PROMPT_7 = "prompt7";
    public static String COL_REPLY_7 = "reply7";
    public static String COL_SEND_CR = "send_cr";
    public static String COL_DELAYED_REPLY = "do_delay_reply";
    public static String COL_DELAY = "delay";
    public static String COL_TERMINAL = "terminal";
    public static String COL_ROWS = "rows";
    public static String COL_COLUMNS = "columns";
    public static String COL_FONT_SIZE = "fontsize";
    public static String COL_FONT_COLOR = "font_color";
    public static String COL_BACKGROUND_COLOR = "background_color";
    public static String COL_ROW_COUNT = "row_count";
    public static String COL_COLUMN_COUNT = "column_count";
    public static String COL_FULL_SCREEN = "full_screen";
    public static String COL_CHARSET = "charset";
    /**
     * This literal is the column name that every CREATE_TABLE_DATA_* statement writes. Queries
     * must use it exactly as spelled, or they will not match tables that already exist.
     */
    public static String COL_HOST_PLATFORM = "platfrom";
    public static final String COL_KEY_FILE = "column_key_file";
    public static final String COL_WCF_FILE = "column_wcf_file";
    /**
     * "id" is the integer autoincrement primary key of both the data and mapfiles tables. In
     * SQLite it is the rowid, so an insert into either table returns this id.
     */
    public static String COL_HOST_CONFIGURATION_ID = "id";
    public static final String COL_MAP_FILE = "column_map_file";
    public static final String COL_BUT_FILE = "column_but_file";
    public static final String COL_MAPFILE = "column_mapfile";
    public static final String COL_COUNTRY = "column_ascii_country";
    public static final String COL_KEYMAP_FILE_ID = "column_button_file_id";
    public static String COL_KEYMAP_TEMP = "mapfile_temp";
    /**
     * Positions of host, user, pwd, ssh time and telnet time in the version 9 data rows; the
     * version 9 branch of onUpgrade reads these positions with literal indices 0 to 4.
     */
    public static final int VER9_HOST_ID = 0;
    public static final int VER9_USER_ID = 1;
    public static final int VER9_PWD_ID = 2;
    public static final int VER9_TIME_SSH_ID = 3;
    public static final int VER9_TIME_TELNET_ID = 4;
    /**
     * Positions of host_id and the autoincrement key in the version 11 virtual_keys layout
     * (CREATE_TABLE_VIRTUAL_KEYS). The version 12 layout has no key column at position 5.
     */
    public static final int INDEX_VIRTUAL_KEYS_HOST_ID = 4;
    public static final int INDEX_VIRTUAL_KEY_ID = 5;
    /**
     * Written as the host_id of an autologin row to mark a working copy. updateAutologinValues
     * replaces that row and clearTableTemp deletes it.
     */
    public static final String TEMP_HOST_ID = "temp_host";
    public static String TAG = "DatabaseTag";
    public static String TABLE_DATA = "data";

    public static String CREATE_TABLE_DATA_10 = "create table " + TABLE_DATA + " (" +
            COL_DESCRIPTION + " text, " +
            COL_HOST + " text, " +
            COL_USER + " text, " +
            COL_PWD + " text, " +
            COL_TIME + " long," +
            COL_PROTOCOL + " text, " +
            COL_AUTOLOGIN + " boolean, " +
            COL_CLEAN_SCREEN + " boolean," +
            COL_HOST_CONFIGURATION_ID+" integer primary key autoincrement," +
            COL_HOST_PLATFORM + " text," +
            COL_TERMINAL + " text," +
            COL_CHARSET + " text," +
            COL_ROWS + " text," +
            COL_COLUMNS + " text," +
            COL_FONT_SIZE + " text," +
            COL_FONT_COLOR+ " text,"+
            COL_BACKGROUND_COLOR+" text,"
            +COL_KEYMAP_FILE_ID +" integer,"
            +COL_FULL_SCREEN+" boolean);";

    /**
     * Version 11 layout: the version 10 columns plus country as a twentieth column. The 11-to-12
     * upgrade relies on this column order.
     */
    public static String CREATE_TABLE_DATA_11 = "create table " + TABLE_DATA + " (" +
            COL_DESCRIPTION + " text, " +
            COL_HOST + " text, " +
            COL_USER + " text, " +
            COL_PWD + " text, " +
            COL_TIME + " long," +
            COL_PROTOCOL + " text, " +
            COL_AUTOLOGIN + " boolean, " +
            COL_CLEAN_SCREEN + " boolean," +
            COL_HOST_CONFIGURATION_ID+" integer primary key autoincrement," +
            COL_HOST_PLATFORM + " text," +
            COL_TERMINAL + " text," +
            COL_CHARSET + " text," +
            COL_ROWS + " text," +
            COL_COLUMNS + " text," +
            COL_FONT_SIZE + " text," +
            COL_FONT_COLOR+ " text,"+
            COL_BACKGROUND_COLOR+" text,"
            + COL_KEYMAP_FILE_ID +" integer,"
            + COL_FULL_SCREEN+" boolean,"
            + COL_COUNTRY + " integer);";

    /**
     * Version 12 layout: rows and columns are renamed row_count and column_count, and four
     * file-name columns follow country, giving 24 columns. onCreate, deleteAll and runSql(null)
     * create this layout.
     */
    public static String CREATE_TABLE_DATA_12 = "create table " + TABLE_DATA + " (" +
            COL_DESCRIPTION + " text, " +
            COL_HOST + " text, " +
            COL_USER + " text, " +
            COL_PWD + " text, " +
            COL_TIME + " long," +
            COL_PROTOCOL + " text, " +
            COL_AUTOLOGIN + " boolean, " +
            COL_CLEAN_SCREEN + " boolean," +
            COL_HOST_CONFIGURATION_ID+" integer primary key autoincrement," +
            COL_HOST_PLATFORM + " text," +
            COL_TERMINAL + " text," +
            COL_CHARSET + " text," +
            COL_ROW_COUNT + " text," +
            COL_COLUMN_COUNT + " text," +
            COL_FONT_SIZE + " text," +
            COL_FONT_COLOR+ " text,"+
            COL_BACKGROUND_COLOR+" text,"
            + COL_KEYMAP_FILE_ID +" integer,"
            + COL_FULL_SCREEN+" boolean,"
            + COL_COUNTRY + " integer,"
            + COL_WCF_FILE + " text,"
            + COL_KEY_FILE + " text,"
            + COL_MAP_FILE + " text,"
            + COL_BUT_FILE + " text);";

    /**
     * host_id is a text primary key, so each host id has at most one autologin row;
     * upsertAutologin depends on this for its replace-on-conflict write.
     */
    public static String CREATE_TABLE_AUTOMATIC_LOGIN = "create table "+TABLE_AUTOLOGIN+ "( "
            + COL_PROMPT_1 + " text, "
            + COL_REPLY_1 + " text, "
            + COL_PROMPT_2 + " text, "
            + COL_REPLY_2 + " text, "
            + COL_PROMPT_3 + " text, "
            + COL_REPLY_3 + " text, "
            + COL_PROMPT_4 + " text, "
            + COL_REPLY_4 + " text, "
            + COL_PROMPT_5 + " text, "
            + COL_REPLY_5 + " text, "
            + COL_PROMPT_6 + " text, "
            + COL_REPLY_6 + " text, "
            + COL_PROMPT_7 + " text, "
            + COL_REPLY_7 + " text, "
            + COL_SEND_CR+" text, "
            + COL_DELAYED_REPLY+" text, "
            + COL_DELAY+" text, "
            + COL_HOST_ID+" text primary key, "
            + COL_KEYMAP_TEMP+" text)";
    /**
     * id autoincrements for ordinary rows, but insertImportedButtonFileToTemp writes an explicit
     * id of 0 to hold the single temporary entry that getTempKeymap reads.
     */
    public static String CREATE_TABLE_MAPFILES="create table "+TABLE_MAPFILES+"( "
            +COL_HOST_CONFIGURATION_ID+" integer primary key autoincrement, "+
            COL_HOST_ID + " text, "
            + COL_MAPFILE + " text); ";
    /**
     * Single text column holding the encoded password. getPassword and isLocked look only at the
     * first row returned.
     */
    public static String CREATE_TABLE_SETTINGS = "create table "+ TABLE_SETTINGS +"( "+ COL_PASSWORD+ " text)";
    /**
     * Denna tabell ersätter nya COL_WCF_FILE, COL_KEY_FILE och CO_MAP_FILE_FILE
     * nya, importerade filer lagrs här tillsammans med ett nyckelid som hämtas ur
     * konfigurationsdatat.
     */
    public static final String COL_TEXT = "file_content";
    public static final String TABLE_FILES = "table_files";
    public static final String COL_FILENAME = "column_filename";
    /**
     * Rows are keyed by (host_id, filename), where host_id is the value of Enums.FileType.getKeyId
     * for the host. Inserting the same pair twice fails, and insertImportedFiles handles that case
     * with an update.
     */
    public static String CREATE_TABLE_FILES =
    "create table "+ TABLE_FILES + "( "+
        COL_HOST_ID + " integer, "+
        COL_FILENAME + " text, "+
        COL_TEXT + " text, "+
        "primary key(" +COL_HOST_ID + "," + COL_FILENAME + "))";

    /**
     * Cursor positions in the same order as AUTOLOGIN_KEYS. getAutologinValues uses the array
     * length, 19, to read every column of a row.
     */
    static final int[] AUTOLOGIN_IDS = {PROMPT_1, REPLY_1, PROMPT_2, REPLY_2, PROMPT_3, REPLY_3, PROMPT_4,
        REPLY_4, PROMPT_5, REPLY_5, PROMPT_6, REPLY_6, PROMPT_7, REPLY_7, SEND_CR_ID, DELAYED_REPLY_ID, DELAY_ID,
        HOST_ID_AUTOLOGIN, KEYMAP_TEMP_ID};
    /**
     * Column names in table order. upsertAutologin pairs entry i with entry i of
     * R.array.autologin_keys, so the two arrays must keep the same order for at least their first
     * 17 entries.
     */
    public static final String[] AUTOLOGIN_KEYS={"prompt1", "reply1", "prompt2", "reply2", "prompt3", "reply3", "prompt4", "reply4",
            "prompt5", "reply5", "prompt6", "reply6", "prompt7", "reply7", COL_SEND_CR,COL_DELAYED_REPLY, COL_DELAY, COL_HOST_ID, COL_KEYMAP_TEMP};
    public static String TABLE_VIRTUAL_KEYS = "virtual_keys";
    public static String KEY_NAME = "name";
    public static String KEY_KEY = "key_key";
    public static String KEY_SENDSTRING = "send_string";
    public static String KEY_ACTION_BAR_INDEX = "action_bar_index";
    public static String KEY_VIRTUAL_KEYS_HOST_ID = "host_id";
    public static final String KEY_VIRTUAL_KEY_ID = "virutal_key_id";

    /**
     * Version 11 virtual_keys layout with an autoincrement id. The 10-to-11 upgrade recreates this
     * layout and reinserts the saved rows into it.
     */
    public static String CREATE_TABLE_VIRTUAL_KEYS =
            "create table "+ TABLE_VIRTUAL_KEYS+"(" +
            KEY_KEY+" text, "+
            KEY_NAME+" text, "+
            KEY_SENDSTRING+" text,"+
            KEY_ACTION_BAR_INDEX+" integer, "+
            KEY_VIRTUAL_KEYS_HOST_ID +" integer, "+
            KEY_VIRTUAL_KEY_ID +" integer primary key autoincrement);";

    /**
     * Version passed to SQLiteOpenHelper. A stored database with a lower version triggers
     * onUpgrade, which handles only the old/new pairs it checks explicitly.
     */
    private static int VERSION = 12;

    /**
     * Version 12 layout: the primary key (key_key, host_id) allows one row per key per host. A
     * duplicate insert makes db.insert return -1, which insertVirtualKeys and insertVirtualKey do
     * not count as success.
     */
    public static final String CREATE_TABLE_VIRTUAL_KEYS_12 =
            "CREATE TABLE virtual_keys (key_key TEXT, name TEXT, send_string TEXT, action_bar_index INTEGER, " +
                    "host_id INTEGER, primary key(key_key, host_id));";
    public static boolean debug=false;

    /**
     * Positions of key, name, send string and action-bar index in a virtual_keys row.
     * copyKeysToTemp and getActionBarButtons read rows by these positions.
     */
    public static int INDEX_NAME=1;
    public static int INDEX_KEY=0;
    public static int INDEX_SEND_STRING=2;
    public static int INDEX_ACTION_BAR_INDEX=3;
    public static int DESCRIPTION_ID=0;

    private final Context context;

    private DatabaseHelper databaseHelper;
    private SQLiteDatabase db;

    String tag="kontroll hostconfig";
    /**
     * Snapshot of the current host settings taken by setCurrentValues during open().
     * currentTerminalType is set only by its initializer in this class, and checkConfigFiles and
     * getDefaultFiles branch on it and on currentPlatform.
     */
    private int currentHost=0;
    private int currentTerminalType=HostConfiguration.DEFAULT_TERMINAL;
    private int currentPlatform=10;
    private int currentCountry=0;
    private String currentCharset="3";

    /**
     * Only stores the context; no database is opened here.
     */
    public Database(Context context){
        this.context=context;
    }

    /**
     * getWritableDatabase creates the file or runs onCreate/onUpgrade on first use, and may throw
     * SQLException. The method returns this so a caller can write new Database(context).open().
     */
    public Database open() throws SQLException {
        databaseHelper=new DatabaseHelper(context);
        db=databaseHelper.getWritableDatabase();
        setCurrentValues();

        return this;
    }

    /**
     * Removes every settings row, which makes isLocked return false afterwards.
     */
    public void deletePassword() {

        db.delete(TABLE_SETTINGS, null, null);

    }

    /**
     * A null password clears the settings table and returns the number of rows deleted. Otherwise
     * the text is encoded and inserted as a new row, and the method returns its rowid, or 0 when
     * the insert throws. Earlier rows are not removed here, so call deletePassword first to keep a
     * single stored password.
     */
    public long storePassword(String password) {


        if (password==null){
            return db.delete(TABLE_SETTINGS, null, null);
        }
        // encryptString takes a char array, so the String is copied into one of exactly its
        // length.
        char[] toEncrypt =new char[password.length()];
        password.getChars(0, password.length(), toEncrypt, 0);
        password =encryptString(toEncrypt);

        ContentValues cv=new ContentValues();

        cv.put(COL_PASSWORD, password);
        try {
            return db.insertOrThrow(TABLE_SETTINGS, null, cv);
        } catch (SQLException e) {
            Log.i(TAG, "storePassword: e "+e.getMessage());
            return 0;
        }
    }

    /**
     * For each Enums.FileType, reads the app-private file named ft.getName() and joins its lines
     * with '\n', adding one after every line including the last. It stores the text in table_files
     * under getKeyId(hostId) and that name, then deletes the file. Types with no such file are
     * skipped. cv is reused across iterations, but each pass overwrites all three of its keys.
     */
    public void insertImportedFiles(Context c, int hostId) {
        ContentValues cv=new ContentValues(4);
        for (Enums.FileType ft : Enums.FileType.values()) {
            FileInputStream fis;
            try {
                fis = c.openFileInput(ft.getName());
            } catch (FileNotFoundException e) {
                continue;
            }
            InputStreamReader ir=new InputStreamReader(fis, StandardCharsets.UTF_8);
            StringBuilder sb=new StringBuilder();

            // On a successful read, try-with-resources closes the reader and the stream under it.
            // After a read error the catch closes ir instead, and whatever lines were read so far
            // stay in sb and are still stored.
            try(
                    BufferedReader reader=new BufferedReader(ir);
            ){
                String text=reader.readLine();
                while(text!=null){
                    sb.append(text);
                    sb.append('\n');
                    text=reader.readLine();
                }
            }catch (Exception e){
                try ( InputStreamReader reader=ir){
                } catch (IOException ioException) {
                    // closing failed, nothing more to do
                }
            }
            cv.put(COL_HOST_ID, ft.getKeyId(hostId));
            cv.put(COL_FILENAME, ft.getName());
            cv.put(COL_TEXT, sb.toString());
            // temp filen används inte mer
            File file = new File(c.getFilesDir()+"/"+ft.getName());
            file.delete();
            Log.i(TAG, "deleted temp file "+ft.getName());
            // insertOrThrow throws when the (host_id, filename) pair already exists. The fallback
            // update then rewrites every row whose host_id equals the key id, whatever its
            // filename, and a failure of the update is rethrown as a RuntimeException.
            try {
                db.insertOrThrow(TABLE_FILES, null, cv);
                Log.i(TAG, "inserted file "+ft.getName());
            } catch (SQLException e) {
                try {
                    db.update(TABLE_FILES,
                            cv,
                            COL_HOST_ID +"=?",
                            new String[]{String.valueOf(ft.getKeyId(hostId))});
                    Log.i(TAG, "updated file "+ft.getName());
                } catch (Exception e1) {
                    Log.i(TAG, Log.getStackTraceString(e1));
                    throw new RuntimeException(e1)  ;
                }
                Log.i(TAG, "storePassword: e "+e.getMessage());
            }
        }
    }

    /**
     * Compares against the decoded stored value. When nothing is stored, getPassword returns null
     * and the result is false; a null argument throws a NullPointerException.
     */
    public boolean checkPassword(String password) {
        return password.equals(getPassword());
    }

    /**
     * Takes column 0 of the first settings row and decodes it. Returns null when the table is
     * empty or the stored value is NULL.
     */
    public String getPassword() {

        Cursor cursor=db.query(TABLE_SETTINGS, null,null,null,null,null,null);
        String s=null;
        if (cursor.moveToFirst()) {
            s = cursor.getString(0);
        }
        cursor.close();
        if (s==null){
            return s;
        }else {
            return decryptString(s);
        }
    }

    /**
     * Locked means at least one settings row exists. The delete in the else branch runs on a table
     * that has no rows, so it removes nothing.
     */
    public boolean isLocked() {
        Cursor cursor=db.query(TABLE_SETTINGS, null,null,null,null,null,null);
        boolean locked;
        if (cursor.moveToFirst()) { //lcoked is true if password exist
            locked=true;
        }else{
            locked=false;
            db.delete(TABLE_SETTINGS, null,null);
        }
        cursor.close();
        return locked;
    }

    /**
     * Each input char i is XORed with ~(i+94) and split into two nibbles, each written as 0x60 |
     * (nibble+1); since + binds tighter than |, every output char lies in 'a'..'p'. Input char i
     * lands in output positions 2len-2i-2 (high nibble) and 2len-2i-1 (low nibble), so the order
     * is reversed. Example: "A" (0x41) XOR ~94 gives low nibble 0x0 and high nibble 0xE, which
     * encode as 'a' and 'o', so the result is "oa".
     */
    private String encryptString(char[]  toEncrypt) {
        char encrypted;
        int len = toEncrypt.length;
        char[] result=new char[toEncrypt.length*2];
        int i = 0;
        while (i != len) {
            encrypted = (char) ((toEncrypt[i] ^ ~(i + 94)));
            result[len * 2 - (2 * i +1)] = (char) (0x60 | (0xF & encrypted) + 1);
            result[len * 2 - (2 * i +2)] = (char) (0x60 | (0xF & (encrypted >> 4)) + 1);
            // A NUL input char ends encoding after its own pair is written. Slots not yet written
            // stay '\0', and the result keeps its full length of twice the input length.
            if (toEncrypt[i] == 0) {
                break;
            }
            ++i;
        }
        return new String(result);
    }

    /**
     * Reverses encryptString. Pairs are read from the end, each char minus 1 is masked to a
     * nibble, and the byte is XORed with i+94, inverted and masked to 0xFF. Example: "oa" gives
     * high nibble 0xE and low nibble 0x0; the byte 0xE0 XOR 94, inverted, yields 0x41 'A'. The
     * encoded chars are ASCII, so getBytes yields one byte per char. Only the low byte of each
     * original char comes back.
     */
    private String decryptString(String toDecode) {
        int shiftLeft, shiftRight;
        int len = toDecode.length() ;
        byte[] b=toDecode.getBytes();

        char[] decrypted = new char[len / 2];
        int i = 0;
        len = len>>1;
        while (i != len) {
            shiftLeft = (0xF & (b[len * 2 - (2 * i + 2)] - 1)) << 4;
            shiftRight = (0xF & (b[len * 2 - (2 * i + 1)] - 1));
            // The (byte) cast sign-extends before the XOR and ~, and the final 0xFF mask leaves a
            // value from 0 to 255. A decoded NUL stops the loop, and the remaining slots stay
            // '\0'.
            decrypted[i] = (char) (0xFF & ~((byte) (shiftLeft | shiftRight) ^ (i + 94)));
            if (decrypted[i] == 0) {
                break;
            }
            ++i;

        }
        return new String(decrypted);
    }

    /**
     * Looks up a mapfiles row by its id column and returns its file name, or null when there is no
     * row.
     */
    public String getMapFile(int id) {


        Cursor cursor=db.query(TABLE_MAPFILES,
                new String[]{COL_MAPFILE},
                COL_HOST_CONFIGURATION_ID +" = ?",
                new String[]{String.valueOf(id)},
                null,
                null,
                null,
                null);
        String mapfile=null;
        if (cursor.moveToFirst()) {//kollar om det finns ett mapfile
            mapfile=cursor.getString(0);
        }
        cursor.close();
        return mapfile;
    }
    /**
     * Reads the id 0 row that insertImportedButtonFileToTemp writes; returns null if none exists.
     */
    public String getTempKeymap() {


        Cursor cursor=db.query(TABLE_MAPFILES,
                new String[]{COL_MAPFILE},
                COL_HOST_CONFIGURATION_ID +" = ?",
                new String[]{"0"},
                null,
                null,
                null);
        String mapfile=null;
        if (cursor.moveToFirst()) {//kollar om det finns ett mapfile
            mapfile=cursor.getString(0);
        }
        cursor.close();
        return mapfile;
    }

    /**
     * Returns the handle set by open(), which is null before open() and unusable after close().
     */
    public SQLiteDatabase getDb() {
        return db;
    }

    /**
     * A hostId of 0 empties the whole data table and leaves autologin rows untouched. Any other id
     * deletes the autologin rows for that id or "temp_host", then the data rows whose id matches
     * either argument. The result is the sum of both delete counts. An exception is logged and the
     * count reached so far is returned.
     */
    public long deleteHostConfiguration(int hostId) {
        long result=0;
        try {
            if (hostId==0){
                result=db.delete(TABLE_DATA, null, null);
            }else {
                String whereClause = COL_HOST_CONFIGURATION_ID + "=? OR " + Database.COL_HOST_CONFIGURATION_ID + "=?";
                result = db.delete(Database.TABLE_AUTOLOGIN, Database.COL_HOST_ID + "=? OR " + Database.COL_HOST_ID + "=?",
                        new String[]{String.valueOf(hostId), Database.TEMP_HOST_ID});
                result += db.delete(Database.TABLE_DATA, whereClause, new String[]{String.valueOf(hostId), Database.TEMP_HOST_ID});
            }
        }catch (Exception e){
            Log.i(TAG, "deleteHostConfiguration: "+ Log.getStackTraceString(e));
        }
        return result;
    }

    /**
     * Builds one autologin row from shared preferences: fourteen strings, the send-CR and
     * delayed-reply flags, and the delay in milliseconds, all stored as text. insertWithOnConflict
     * with CONFLICT_REPLACE replaces an existing row for the same host_id, so mapfile_temp, which
     * is not set here, becomes NULL in the new row. Returns the rowid, or -1 on failure.
     */
    public long upsertAutologin(int host_id) {
        Log.i(tag, "upsertAutologin: hostId "+host_id);
        // writes autologin contentValues to the db.
        SharedPreferences sharedPreferences=PreferenceManager.getDefaultSharedPreferences(context);
        ContentValues cv=new ContentValues();
        int index=0;
        String[] keys=context.getResources().getStringArray(R.array.autologin_keys);
        while (index < 14){
            cv.put(Database.AUTOLOGIN_KEYS[index],
                    sharedPreferences.getString(keys[index], ""));
            ++index;
        }
        // SharedPreferences.getBoolean throws ClassCastException when the key holds a String. The
        // catch then stores that string instead, defaulting to "false", and both paths leave index
        // at 15.
        try{
            cv.put(Database.AUTOLOGIN_KEYS[index], String.valueOf(sharedPreferences.getBoolean(keys[index], false)));
            ++index;
        }catch (Exception e){
            Log.i(TAG, "upsertAutologin: tar bort casting boolean-> String");
            cv.put(Database.AUTOLOGIN_KEYS[index],
                    sharedPreferences.getString(keys[index], "false"));
            ++index;
        }
        cv.put(Database.AUTOLOGIN_KEYS[index],
                String.valueOf(sharedPreferences.getBoolean(keys[index], false)));
        ++index;
        cv.put(Database.AUTOLOGIN_KEYS[index],
                String.valueOf(sharedPreferences.getLong(keys[index], 0)));
        // index has reached 16, the delay slot, and is not advanced further. host_id is set
        // explicitly from the argument, so R.array.autologin_keys needs only 17 entries.
        cv.put(Database.COL_HOST_ID, String.valueOf(host_id));

        return getDb().insertWithOnConflict(
                TABLE_AUTOLOGIN,
                null,
                cv,
                SQLiteDatabase.CONFLICT_REPLACE);
    }


    /**
     * @param hostConfiguration
     * @return the id of the inserted hostconfiguration.
     */
    public long insertHostConfiguration(HostConfiguration hostConfiguration) {
        // Copies the configuration's fields into a new data row, stamping time with the current
        // milliseconds. getConfigFiles entries 1, 3 and 2 go to the key, button and map columns.
        // id is left out, so SQLite assigns it, and the rowid that insertOrThrow returns is that
        // new id. Returns 0 when the insert throws.
        Log.i(tag, "insertHostConfiguration: "+hostConfiguration.getId());
        ContentValues cv=new ContentValues();

        hostConfiguration.getSnippets();
        boolean autologin=hostConfiguration.isAutoLogin();

        cv.put(Database.COL_DESCRIPTION, hostConfiguration.getDescription());
        cv.put(Database.COL_HOST, hostConfiguration.getHost());
        cv.put(Database.COL_USER, hostConfiguration.getUser());
        cv.put(Database.COL_PWD, hostConfiguration.getPassword());
        cv.put(Database.COL_AUTOLOGIN, autologin);
        cv.put(Database.COL_TIME, System.currentTimeMillis());
        cv.put(Database.COL_PROTOCOL, hostConfiguration.getProtocol().toString());
        cv.put(Database.COL_CLEAN_SCREEN, hostConfiguration.isCleanScreen());
        cv.put(Database.COL_TERMINAL, hostConfiguration.getTerminal());
        cv.put(Database.COL_CHARSET, hostConfiguration.getCharset());
        cv.put(Database.COL_ROW_COUNT, hostConfiguration.getRows());
        cv.put(Database.COL_COLUMN_COUNT, hostConfiguration.getColumns());
        cv.put(Database.COL_BACKGROUND_COLOR, hostConfiguration.getBackgroundColor());
        cv.put(Database.COL_FONT_COLOR, hostConfiguration.getFontColor());
        cv.put(Database.COL_FONT_SIZE, hostConfiguration.getFontSize());
        cv.put(Database.COL_HOST_PLATFORM, hostConfiguration.getPlatform());
        cv.put(Database.COL_FULL_SCREEN, hostConfiguration.isFullScreen());
        cv.put(Database.COL_COUNTRY, hostConfiguration.getCountry());
        cv.put(Database.COL_COUNTRY, hostConfiguration.getCountry());
        cv.put(Database.COL_KEY_FILE, hostConfiguration.getConfigFiles()[1]);
        cv.put(Database.COL_BUT_FILE, hostConfiguration.getConfigFiles()[3]);
        cv.put(Database.COL_MAP_FILE, hostConfiguration.getConfigFiles()[2]);

        long result=0;
        try {
            result=db.insertOrThrow(TABLE_DATA,null, cv);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        Cursor cursor=db.query(TABLE_DATA, null, null, null, null, null, null);
        if (cursor.moveToNext()){
            cursor.getInt(HOST_CONFIGURATION_ID_ID);
        }

        cursor.close();
        cv.clear();

        return result;
    }

    /**
     * Builds an alert with the system warning icon and one button that only dismisses it; the
     * context must be able to host a dialog.
     */
    private void showMessage(String text, boolean exit) {
        AlertDialog.Builder builder= new AlertDialog.Builder(context);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setMessage(text);
        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.show();
    }

    /**
     * generateContentValues supplies the id, which becomes the WHERE argument and is removed from
     * the values so the primary key is not rewritten. The row is then re-read through
     * getHostConfiguration, which returns null when no row has that id.
     */
    public HostConfiguration updateHostConfiguration(HostConfiguration host) {
        Log.i(tag, "updateHostConfiguration: "+host.getId());
        ContentValues cv=host.generateContentValues();

        String hostKeyID=String.valueOf(cv.get(Database.COL_HOST_CONFIGURATION_ID));
        cv.remove(Database.COL_HOST_CONFIGURATION_ID);

        db.update(TABLE_DATA, cv, COL_HOST_CONFIGURATION_ID +" = ?", new String[]{hostKeyID});
        cv.clear();
        return getHostConfiguration(hostKeyID);
    }

    /**
     * Only tests whether a first row exists, so the result is 1 for any non-empty autologin table
     * and 0 otherwise.
     */
    public int getAutoLoginRowCount() {
        int rowCount=0;
        Cursor cursor=getDb().rawQuery("select host_id from "+Database.TABLE_AUTOLOGIN,null);
        if (cursor.moveToNext()){
            int id=cursor.getInt(0);
            Log.i(TAG, "getAutoLoginRowCount: id "+id);
            rowCount=1;
        }
        cursor.close();
        return rowCount;
    }

    /**
     * valueList must hold at least 19 values in AUTOLOGIN_KEYS order, with host_id at index 17.
     * The result adds the deleted row count to the new rowid, or to -1 on failure. Example: one
     * old temp row removed and a new rowid of 5 gives 6.
     */
    public long updateAutologinValues(List<String> valueList) {
        /**
         * Denna metod tar bort pre-existerande autologin objekt från tabell temp(host-id)
         * sparar sedan nuvarande autologin-objekt till tabell temp (host_id).
         */
        ContentValues cv=new ContentValues();
        int index=0;
        while (index < Database.AUTOLOGIN_KEYS.length){
            cv.put(Database.AUTOLOGIN_KEYS[index], valueList.get(index));
            ++index;
        }

        long from_table=db.delete(Database.TABLE_AUTOLOGIN, Database.COL_HOST_ID +" = ?", new String[]{Database.TEMP_HOST_ID});

        long to_table=db.insert(Database.TABLE_AUTOLOGIN, null, cv);

        return from_table+to_table;
    }

    /**
     * For each autologin row, logs the host_id at column 17, then columns 0 to 17, which omits
     * mapfile_temp.
     */
    public void printAutologin(){
        Cursor cursor=db.query(TABLE_AUTOLOGIN, null, null, null, null, null, null, null);
        Log.i(TAG, "printAutologin: printar autologin");
        while(cursor.moveToNext()){
            Log.i(TAG, "printAutologin: host "+cursor.getString(HOST_ID_AUTOLOGIN));
            for(int i=0;i<18;++i){
                Log.i(TAG, "\t: "+cursor.getString(i));
            }
            Log.i(TAG, "saveAutloLogin: =======================");
        }

    }

    /**
     * Takes values in pairs for prompt1/reply1 through prompt7/reply7, so prompt n comes from
     * index 2(n-1) and reply n from 2n-1. Indices 14 to 16 then fill send_cr, do_delay_reply and
     * delay. The list needs at least 17 entries.
     */
    private ContentValues createAutologinContentValues(String hostId, List<String> autologinValues) {
        /**
         * autologinValues.contains 0..13 promt and replies 7 promts and 7 replies, 14 -autologinSendCR
         * 15-autologinDelay, 16-autologinMillis
         */
        int promt=1;
        ContentValues autoLoginValues=new ContentValues();
        int index=0;
        while (promt <= 7){
            autoLoginValues.put("prompt"+promt,autologinValues.get(index));
            ++index;
            autoLoginValues.put("reply"+promt,autologinValues.get(index));
            ++index;
            ++promt;
        }
        autoLoginValues.put(Database.COL_SEND_CR,autologinValues.get(index));
        ++index;
        autoLoginValues.put(Database.COL_DELAYED_REPLY,autologinValues.get(index));
        ++index;
        autoLoginValues.put(Database.COL_DELAY,autologinValues.get(index));
        autoLoginValues.put(Database.COL_HOST_ID, String.valueOf((hostId)));
        return autoLoginValues;
    }

    /**
     * Deleting id 0 first keeps the explicit id-0 insert from conflicting. The insert returns
     * rowid 0 on success, so the sum equals the number of rows deleted: 0 on the first import, 1
     * when an earlier entry was replaced, and one less than that when the insert fails with -1.
     */
    public long insertImportedButtonFileToTemp(String fileName) {
        /**
         * denna metod sparar i table_mapfiles med id = 0
         * Tas anv'nds vid import av buttonfile.
         */
        long ok =0;

        ContentValues cvValues=new ContentValues();
        cvValues.put(COL_MAPFILE,fileName);
        cvValues.put(COL_HOST_CONFIGURATION_ID,0);
        ok +=db.delete(TABLE_MAPFILES, COL_HOST_CONFIGURATION_ID +" = ?", new String[]{"0"});

        ok+=db.insert(TABLE_MAPFILES, null, cvValues);

        return ok;
    }

    /**
     * Returns the number of temp_host rows deleted, or 0 when the delete throws SQLException.
     */
    public long clearTableTemp() {
        /**
         * tar bort temp (hostid temp_host)
         * @ id.
         */
        try {
            return db.delete(TABLE_AUTOLOGIN, COL_HOST_ID + " = ?", new String[]{TEMP_HOST_ID});
        } catch (SQLException e) {
            Log.e(TAG, "clearTableTemp: ", e);
            return 0;
        }
    }

    /**
     * Returns the 19 columns of the matching row, with NULLs turned into empty strings, so index
     * 17 holds the host id itself. host_id is the primary key, so at most one row matches. Returns
     * null instead of an empty list when none does.
     */
    public List<String> getAutologinValues(String id) {
        /**
         * Returnerar en lista med host(@ id) autologinvärden.
         * 0..13 promts and replies, 14.. autologinSendCR, 15..autologinDelay, 16..autologinMillis
         */
        Cursor cursor=db.query(TABLE_AUTOLOGIN, null, COL_HOST_ID +" = ?",new String[]{String.valueOf(id)},null,null,null);
        List<String>autologinValues=new ArrayList<>();
        String value;

        while(cursor.moveToNext()){
            for(int i=0;i<AUTOLOGIN_IDS.length;++i) {
                if ((value = cursor.getString(i)) == null) {
                    value = "";
                }
                autologinValues.add(value);
            }
        }
        if (autologinValues.size()==0){
            return null;
        }

        return autologinValues;
    }

    /**
     * close database and databasehelper
     */
    public void close() {
        databaseHelper.close();
    }

    /**
     * Returns hosts whose clean_screen flag equals 1, keyed by id read as a string. TreeMap orders
     * those keys as strings, so "10" sorts before "2".
     */
    public Map<String, String> getStartScreenHosts() {
        Cursor cursor = db.query(TABLE_DATA, new String[]{COL_HOST_CONFIGURATION_ID, COL_DESCRIPTION},
                COL_CLEAN_SCREEN + " = ?", new String[]{"1"}, null, null, null);
        Map<String, String> map=new TreeMap<>();
        while(cursor.moveToNext()){
            map.put(cursor.getString(0), cursor.getString(1));
        }
        return map;
    }


    /**
     * column is concatenated into the WHERE clause and must be a real column name, while item is
     * bound as an argument. Returns true when at least one row was deleted.
     */
    public boolean deleteItem(String table, String column, String item) {
        return db.delete(table, column + "=?", new String[]{String.valueOf(item)}) > 0;
    }

    /**
     * A null sql drops and recreates the data, autologin and mapfiles tables as empty version 12
     * tables, leaves the settings, virtual key and file tables alone, and returns null. Otherwise
     * sql runs with no bound arguments and the caller owns the returned cursor.
     */
    public Cursor runSql(String sql, String[] arguments) {
        if (sql==null){
            db.execSQL("drop table if exists "+TABLE_DATA);
            db.execSQL("drop table if exists "+TABLE_AUTOLOGIN);
            db.execSQL("drop table if exists "+TABLE_MAPFILES);
            db.execSQL(CREATE_TABLE_AUTOMATIC_LOGIN);
            db.execSQL(CREATE_TABLE_DATA_12);
            db.execSQL(CREATE_TABLE_MAPFILES);
            return null;
        }
        return db.rawQuery(sql,null);
    }

    /**
     * Removes all rows but keeps the table and its layout.
     */
    public void deleteAll(String table) {
        db.delete(table, null, null);
    }

    /**
     * Writes the first five columns of each data row to standard output.
     */
    public void showData() {
        Cursor cursor=db.query(TABLE_DATA, null,null,null,null,null,null);
        while (cursor.moveToNext()){
            System.out.println(cursor.getString(0)+ " "+
                            cursor.getString(1)+" "+
                            cursor.getString(2)+" "+
                            cursor.getLong(3)+" "+
                            cursor.getLong(4));
        }
    }

    /**
     * Every column of every data row in table order; the caller must close the cursor.
     */
    public Cursor getValues() {
        if (debug){
            Log.i(TAG, "getValues ");
        }
        return db.rawQuery("select * from data", null);
    }

    /**
     * Distinct host names, most recently used first by the time column; the caller closes the
     * cursor.
     */
    public Cursor getTelnetValues() {
        if (debug){
            Log.i(TAG, "getValues ");
        }
        return db.query(true, TABLE_DATA, new String[]{COL_HOST}, null,null,null,null,COL_TIME +" DESC",null);

    }
    public Cursor getValuesOrig() {
        if (debug){
            Log.i(TAG, "getValues ");
        }
        return db.query(TABLE_DATA, null, null, null, null, null, COL_TIME_SSH+" DESC", null);

    }

    public Cursor getTelnetValuesOrig() {
        if (debug){
            Log.i(TAG, "getValues ");
        }
        return db.query(true, TABLE_DATA, new String[]{COL_HOST}, null,null,null,null,COL_TIME_TELNET +" DESC",null);

    }

    /**
     * Descriptions in the table's natural order, NULLs included.
     */
    public List<String> getHostDescriptiona() {
        List<String>descriptions=new ArrayList<>();
        Cursor cursor=db.query(TABLE_DATA,new String[]{COL_DESCRIPTION}, null, null, null, null, null);
        while (cursor.moveToNext()){
            descriptions.add(cursor.getString(0));
        }
        return descriptions;
    }

    public int autoLoginFromPreferences(int id, ContentValues cv) {
        PreferenceManager.getDefaultSharedPreferences(context);
        return 0;
    }

    /**
     * Copies the host's autologin row into the current_host_* preferences. Column i of the first
     * fourteen goes to current_host_autofield_(i+1), so reply2 at column 3 becomes autofield_4.
     * Flags parse with Boolean.valueOf, so any text but "true" gives false. A NULL or non-numeric
     * delay throws in Long.valueOf, which skips the commit. Returns 14 after a full copy and 0
     * when no row exists.
     */
    public int autoLoginToPreferences(int id) {
        int index=0;
        try {
            SharedPreferences.Editor sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context).edit();
            Cursor cursor = db.query(TABLE_AUTOLOGIN, null, Database.COL_HOST_ID + " = ?", new String[]{String.valueOf(id)}, null, null, null, null);
            if (cursor.moveToNext()) {
                while (index < 14){
                    sharedPreferences.putString("current_host_autofield_"+(index+1), cursor.getString(index));
                    ++index;
                }
                sharedPreferences.putBoolean(context.getString(R.string.current_host_autologin_cr_boolean), Boolean.valueOf(cursor.getString(14)));
                sharedPreferences.putBoolean(context.getString(R.string.current_host_delay_boolean), Boolean.valueOf(cursor.getString(15)));
                sharedPreferences.putLong(context.getString(R.string.current_host_autologin_millis_long), Long.valueOf(cursor.getString(16)));
            }
            cursor.close();
            sharedPreferences.commit();
        } catch (Exception e) {
            Log.i(TAG, "autoLoginToPreferences: "+Log.getStackTraceString(e));
        }
        return index;
    }

    /**
     * Builds the configuration from the data row whose id matches, and returns null when none
     * does. The autologin row with the same id string, if present, supplies seventeen snippet
     * values. host_id and mapfile_temp are not passed on.
     */
    public HostConfiguration getHostConfiguration(String id){
        Log.i(tag, "getHostConfiguration:(String id) "+id);
        HostConfiguration hostConfiguration= null;
        Cursor cursor=db.query(TABLE_DATA, null, COL_HOST_CONFIGURATION_ID +" = ?", new String[]{id}, null, null,null,null);
        if (cursor.moveToNext()){
            hostConfiguration=new HostConfiguration(context, cursor);
        }
        cursor.close();
        /**
         * Get Autologin values and assign values to host configuration
         */
        if (hostConfiguration==null){
            if (debug) {
                Log.i(TAG, "getHostConfiguration: hostconf null id: " + id);
            }
            return null;
        }
        cursor=db.query(TABLE_AUTOLOGIN, null, COL_HOST_ID + " = ?",new String[]{id}, null, null, null, null);
        if (cursor.moveToNext()){
            ContentValues snippetsContentValues =new ContentValues();
            snippetsContentValues.put(Database.COL_PROMPT_1, cursor.getString(Database.PROMPT_1));
            snippetsContentValues.put(Database.COL_PROMPT_2, cursor.getString(Database.PROMPT_2));
            snippetsContentValues.put(Database.COL_PROMPT_3, cursor.getString(Database.PROMPT_3));
            snippetsContentValues.put(Database.COL_PROMPT_4, cursor.getString(Database.PROMPT_4));
            snippetsContentValues.put(Database.COL_PROMPT_5, cursor.getString(Database.PROMPT_5));
            snippetsContentValues.put(Database.COL_PROMPT_6, cursor.getString(Database.PROMPT_6));
            snippetsContentValues.put(Database.COL_PROMPT_7, cursor.getString(Database.PROMPT_7));
            snippetsContentValues.put(Database.COL_REPLY_1, cursor.getString(Database.REPLY_1));
            snippetsContentValues.put(Database.COL_REPLY_2, cursor.getString(Database.REPLY_2));
            snippetsContentValues.put(Database.COL_REPLY_3, cursor.getString(Database.REPLY_3));
            snippetsContentValues.put(Database.COL_REPLY_4, cursor.getString(Database.REPLY_4));
            snippetsContentValues.put(Database.COL_REPLY_5, cursor.getString(Database.REPLY_5));
            snippetsContentValues.put(Database.COL_REPLY_6, cursor.getString(Database.REPLY_6));
            snippetsContentValues.put(Database.COL_REPLY_7, cursor.getString(Database.REPLY_7));
            snippetsContentValues.put(Database.COL_SEND_CR, cursor.getString(Database.SEND_CR_ID));
            snippetsContentValues.put(Database.COL_DELAYED_REPLY, cursor.getString(Database.DELAYED_REPLY_ID));
            snippetsContentValues.put(Database.COL_DELAY, cursor.getString(Database.DELAY_ID));
            hostConfiguration.setSnippets(snippetsContentValues);
        }
        cursor.close();
        return hostConfiguration;
    }

    /**
     * Hämtar konfiguratzionsdata och autologin värden
     * @return en lista med alla konfigurationsobjkt.
     */
    public List<HostConfiguration>getHosts() {
        // Reads every data row into configurations and closes that cursor before querying
        // autologin rows one host at a time. Configurations without an autologin row keep whatever
        // snippets their constructor gave them.
        Log.i(tag, "getHosts: ");
        List<HostConfiguration>configurations=new ArrayList<>();
        Cursor configurationCursor=this.db.query(TABLE_DATA, null, null, null, null, null, null, null);
        Cursor autologinCursor;
        while(configurationCursor.moveToNext()){
            HostConfiguration configuration;
            configuration=new HostConfiguration(context, configurationCursor);
            configurations.add(configuration);
        }
        configurationCursor.close();
        for (HostConfiguration configuration: configurations){
            try {
                autologinCursor=db.query(TABLE_AUTOLOGIN, null, COL_HOST_ID +" = ?",
                        new String[]{String.valueOf(configuration.getId())},
                        null, null, COL_HOST_ID, null);
            }catch (Exception e){
                Log.i(TAG, "getHosts: "+Log.getStackTraceString(e));
                autologinCursor=null;
            }
            if (autologinCursor.moveToNext()){
                ContentValues cv=new ContentValues();
                cv.put(Database.COL_PROMPT_1, autologinCursor.getString(Database.PROMPT_1));
                cv.put(Database.COL_PROMPT_2, autologinCursor.getString(Database.PROMPT_2));
                cv.put(Database.COL_PROMPT_3, autologinCursor.getString(Database.PROMPT_3));
                cv.put(Database.COL_PROMPT_4, autologinCursor.getString(Database.PROMPT_4));
                cv.put(Database.COL_PROMPT_5, autologinCursor.getString(Database.PROMPT_5));
                cv.put(Database.COL_PROMPT_6, autologinCursor.getString(Database.PROMPT_6));
                cv.put(Database.COL_PROMPT_7, autologinCursor.getString(Database.PROMPT_7));
                cv.put(Database.COL_REPLY_1, autologinCursor.getString(Database.REPLY_1));
                cv.put(Database.COL_REPLY_2, autologinCursor.getString(Database.REPLY_2));
                cv.put(Database.COL_REPLY_3, autologinCursor.getString(Database.REPLY_3));
                cv.put(Database.COL_REPLY_4, autologinCursor.getString(Database.REPLY_4));
                cv.put(Database.COL_REPLY_5, autologinCursor.getString(Database.REPLY_5));
                cv.put(Database.COL_REPLY_6, autologinCursor.getString(Database.REPLY_6));
                cv.put(Database.COL_REPLY_7, autologinCursor.getString(Database.REPLY_7));
                cv.put(Database.COL_SEND_CR, autologinCursor.getString(Database.SEND_CR_ID));
                cv.put(Database.COL_DELAYED_REPLY, autologinCursor.getString(Database.DELAYED_REPLY_ID));
                cv.put(Database.COL_DELAY, autologinCursor.getString(Database.DELAY_ID));
                configuration.setSnippets(cv);
            }
            autologinCursor.close();
        }
        return configurations;
    }


    /**
     * host is written only when non-null, while user and pwd are always written, even as null. If
     * no row has the given id, a new row is inserted and SQLite assigns its id, not
     * hostConfigurationId. The result is false only when that fallback insert returns -1.
     */
    public boolean updateValues(String hostConfigurationId, String host, String user, String pwd) {
        if (debug){
            Log.i(TAG, "updateValues "+host);
        }
        ContentValues cv=new ContentValues();
        if (host!=null){
                cv.put(COL_HOST,host);
        }
        cv.put(COL_USER, user);
        cv.put(COL_TIME, System.currentTimeMillis());
        cv.put(COL_PWD, pwd);

        long rows=0;
        try {
            rows=db.update(TABLE_DATA, cv, COL_HOST_CONFIGURATION_ID +" = ?", new String[]{hostConfigurationId});
            if (rows<1){
                rows=db.insert(TABLE_DATA, null, cv);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return rows>-1;
    }

    /**
     * Drops and recreates all six tables with their version 12 layouts, in order. A SQLException
     * is logged and the remaining statements are skipped, which can leave some tables missing.
     */
    public void deleteAll() {
        try {
            db.execSQL("drop table if exists data");
            db.execSQL(CREATE_TABLE_DATA_12);
            Log.i(TAG, "Database.deleteAll: version skapat data");
            db.execSQL("drop table if exists " + TABLE_AUTOLOGIN);
            db.execSQL(CREATE_TABLE_AUTOMATIC_LOGIN);
            db.execSQL("drop table if exists " + TABLE_MAPFILES);
            db.execSQL(CREATE_TABLE_MAPFILES);
            db.execSQL("drop table if exists " + TABLE_SETTINGS);
            db.execSQL(CREATE_TABLE_SETTINGS);
            db.execSQL("drop table if exists " + TABLE_VIRTUAL_KEYS);
            db.execSQL(CREATE_TABLE_VIRTUAL_KEYS_12);
            db.execSQL("drop table if exists " + TABLE_FILES);
            db.execSQL(CREATE_TABLE_FILES);
        } catch (SQLException e) {
            Log.e(TAG, "deleteAll: "+Log.getStackTraceString(e));
        }
    }

    public void describeTable(String tableName) {
        Cursor cursor=db.rawQuery("PRAGMA table_info("+tableName+")", null);
        while (cursor.moveToNext()){
            Log.i(TAG, cursor.getString(1)+"\t"+cursor.getString(2));
        }
    }

    /**
     * True when at least one virtual key is stored for currentHost, the host id read from
     * preferences during open().
     */
    public boolean isLoaded() {
        Log.i(TAG, "isLoaded: kollar id "+currentHost);
        boolean result;
        Cursor cursor=db.rawQuery("select count(*) from "+TABLE_VIRTUAL_KEYS+" where "+ KEY_VIRTUAL_KEYS_HOST_ID +" = "+currentHost,null);
        result=cursor.moveToFirst() && cursor.getInt(0)> 0;
        return result;
    }

    /**
     * uppdaterar ett virtual key i databasen.
     */
    public int updateVirtualKey(String keyColumn , String keyValue, String columnIndex, String value) {
        // columnIndex holds the name of the single column to change and keyColumn the column
        // matched against keyValue. Only rows of host 0 are updated, and the method returns the
        // number of rows changed.
        ContentValues values=new ContentValues();
        values.put(columnIndex, value);
        int i=db.update(
                "virtual_keys",
                values,
                keyColumn+" = ? and "+KEY_VIRTUAL_KEYS_HOST_ID+"=?",
                new String[]{keyValue, String.valueOf(0)});
        return i;
    }

    /**
     * Updates the send string and action-bar index of the key matching vk.getKey() under host 0,
     * whatever currentHost is, and returns the number of rows changed.
     */
    public int updateVirtualKey(VirtualKey vk) {
        Log.i(TAG, "updateVirtualKey(VirtualKey vk): host id "+currentHost);
        ContentValues values = new ContentValues();
        values.put(KEY_SENDSTRING, vk.getValue());
        values.put(KEY_ACTION_BAR_INDEX, vk.getActionBarIndex());
        int i = db.update(
                "virtual_keys",
                values,
                KEY_KEY + " = ? and "+KEY_VIRTUAL_KEYS_HOST_ID+" =?",
                new String[]{vk.getKey(), String.valueOf(0)});
        return i;
    }

    /**
     * Uses the key as both key_key and name and stores the row under host 0. Returns 1 for a
     * positive rowid, and 0 otherwise, including when the (key, host) pair already exists.
     */
    public long insertVirtualKey(VirtualKey vk) {
        if (debug){
            Log.i(TAG, "insertVirtualKey "+vk);
        }
        long id;
        ContentValues values=new ContentValues();
        values.put(KEY_NAME, vk.getKey());
        values.put(KEY_KEY, vk.getKey());
        values.put(KEY_SENDSTRING,vk.getValue());
        values.put(KEY_ACTION_BAR_INDEX, vk.getActionBarIndex());
        values.put(KEY_VIRTUAL_KEYS_HOST_ID, 0);
        id=db.insert("virtual_keys",null,values);
        if (id>0){
            return 1;
        }
        return 0;
    }

    /**
     * Matches on the name column, which insertVirtualKey fills with the key, and only within host
     * 0.
     */
    public int removeVirtualKey(String virtual_key) {
        Log.i(TAG, "removeVirtualKey: ");
        return db.delete("virtual_keys", KEY_NAME+" = ? and "+KEY_VIRTUAL_KEYS_HOST_ID+"=?", new String[]{virtual_key, String.valueOf(0)});
    }

    /**
     * Reads the current host id, charset and country from preferences. The platform is stored as a
     * string and parsed, defaulting to 10, so a non-numeric value makes open() throw
     * NumberFormatException. The terminal preference is only logged.
     */
    private void setCurrentValues() {
        SharedPreferences sharedPreferences=PreferenceManager.getDefaultSharedPreferences(context);
        currentHost=sharedPreferences.getInt(context.getString(R.string.current_host_id), 0);
        Log.i(TAG, "setCurrentValues: "+currentHost);

        Log.i(TAG, "setCurrentValues: "+sharedPreferences.getString(context.getString(R.string.current_host_terminal), "kalle"));
        this.currentCharset=sharedPreferences.getString(context.getString(R.string.current_host_charset), "3");
        this.currentCountry=sharedPreferences.getInt(context.getString(R.string.current_host_country), 0);
        this.currentPlatform=Integer.parseInt(
                sharedPreferences.getString(
                        context.getString(R.string.current_host_platform),
                        String.valueOf(10)));
    }

    /**
     * Writes the country to the data row with id hostId. The queries around the update only log,
     * and result is the number of rows changed.
     */
    public void updateCountry(int country, int hostId) {
        Log.i(TAG, "updateCountry: id "+country);
        Cursor cursor=db.query(TABLE_DATA,new String[]{COL_COUNTRY},
                COL_HOST_CONFIGURATION_ID +" =?",
                new String[]{String.valueOf(hostId)},
                null,null,null,null);
        if (cursor.moveToFirst()){
            Log.i(TAG, "updateCountry: befintlig "+cursor.getInt(0));
        }else {
            Log.i(TAG, "updateConty: tomt");
        }
        ContentValues cv=new ContentValues();
        cv.put(COL_COUNTRY, country);
        long result=db.update(TABLE_DATA, cv, COL_HOST_CONFIGURATION_ID +" =?",new String[]{String.valueOf(hostId)});
        cursor=db.query(TABLE_DATA,new String[]{COL_COUNTRY},
                COL_HOST_CONFIGURATION_ID +" =?",
                new String[]{"0"},
                null,null,null,null);
        if (cursor.moveToFirst()){
            Log.i(TAG, "updateCountry: efter befintlig "+cursor.getInt(0));
        }
        Log.i(TAG, "updateCountry: result "+result);
    }

    /**
     * Clears every host-0 key, then inserts each map value under hostId. Existing rows for a
     * non-zero hostId are not removed, so keys already stored there fail to insert and are not
     * counted. Example: 40 keys with 3 already present returns 37.
     */
    public int insertVirtualKeys(int hostId, Map<String, VirtualKey> virtualKeyMap) {
        db.delete(TABLE_VIRTUAL_KEYS, KEY_VIRTUAL_KEYS_HOST_ID+" = 0",null);
        int result=0;
        VirtualKey vk;
        for (String key:virtualKeyMap.keySet()){
            vk=virtualKeyMap.get(key);
            ContentValues values=new ContentValues();
            values.put(KEY_KEY,vk.getKey());
            values.put(KEY_NAME,vk.getName());
            values.put(KEY_SENDSTRING,vk.getValue());
            values.put(KEY_ACTION_BAR_INDEX,vk.getActionBarIndex());
            values.put(KEY_VIRTUAL_KEYS_HOST_ID,hostId);
            long i=db.insert(TABLE_VIRTUAL_KEYS,null,values);
            if (i>0){
                ++result;
            }
        }
        return result;
    }

    /**
     * The array has one slot per FileType, indexed by getId(). A slot stays null when no
     * table_files row has that type's key id.
     */
    public String[]getImportedFiles(int hostId){
        String[]fileContent=new String[Enums.FileType.values().length];
        Cursor c;
        for(Enums.FileType ft: Enums.FileType.values()){
            c=db.query(TABLE_FILES, new String[]{COL_TEXT}, COL_HOST_ID+"=?", new String[]{String.valueOf(ft.getKeyId(hostId))},null,null,null);
            if (c.moveToNext()){
                fileContent[ft.getId()]=c.getString(0);
            }
            c.close();
        }
        return fileContent;
    }

    /**
     * With temporary set, returns early when keys are already stored for currentHost. Otherwise
     * picks key, map and button resource arrays from currentTerminalType and currentPlatform,
     * builds a VirtualKeyMap from the key array, merges in the button rows, and writes the result
     * through insertVirtualKeys.
     */
    public void checkConfigFiles(boolean temporary, int hostId) {
        if (temporary) {
            if (isLoaded()) {
                return;
            }
        }
        Debug.AnitaAndroid=true;
        String[] virtualKeys;
        String[] buttons;
        int keyFileId = R.array.Wtdec_key;
        int buttonFileId;
        int mapFileId;

        // terminal types 1, 2 and 10 use the dec key file, map and button files depend on the platform
        if (currentTerminalType == 1 || currentTerminalType == 2 || currentTerminalType == 10) {
            // Within the DEC terminal types, platform 10 selects the Wtdeclin files, platform 1
            // the Wtdecsco files, and any other value the Wtdecdec files.
            if (currentPlatform == 10) {
                if (Debug.AnitaAndroid) {Log.i(TAG, "sätt Wtdec_key, Wtdeclin_map");
                }
                mapFileId = R.array.Wtdeclin_map;
                buttonFileId = R.array.Wtdeclin_but;
            } else if (currentPlatform == 1) {
                if (Debug.AnitaAndroid) {Log.i(TAG, "sätter Wtdec_key, Wtdecsco_map");
                }
                mapFileId = R.array.Wtdecsco_map;
                buttonFileId = R.array.Wtdecsco_but;
            } else {
                if (Debug.AnitaAndroid) {Log.i(TAG, "sätter Wtdec_key, Wtdecdec_map");
                }
                mapFileId = R.array.Wtdecdec_map;
                buttonFileId = R.array.Wtdecdec_but;
            }

        } else if (currentTerminalType == 3) {
            if (Debug.AnitaAndroid) {Log.i(TAG, "sätter Wtdec_key, Wtdectm2_map");}
            keyFileId = R.array.Wtdec_key;
            mapFileId = R.array.Wtdectm2_map;
            buttonFileId = R.array.Wtdectm2_but;
        } else if (
                currentTerminalType == 4 ||
                        currentTerminalType == 6
        ) {
            if (Debug.AnitaAndroid) {
                Log.i(TAG, "sätter Wtsco_key, Wtsco_map");
            }
            keyFileId = R.array.Wtsco_key;
            mapFileId = R.array.Wtsco_map;
            buttonFileId = R.array.Wtatt_but;
        } else if (currentTerminalType == 8) {
            if (Debug.AnitaAndroid) {Log.i(TAG, "sätter Wtwyse_key, Wtwyse_map");}
            keyFileId = R.array.Wtwyse_key;
            mapFileId = R.array.Wtwyse_map;
            buttonFileId = R.array.Wtwyse_but;
        } else {
            keyFileId = 0;
            mapFileId = 0;
            buttonFileId = 0;
        }
        Log.i(TAG, "????????????????????????????????????????"+R.array.Wtdec_key);
        virtualKeys = context.getResources().getStringArray(keyFileId);

        Cursor cursor=db.query(TABLE_FILES, new String[]{},COL_HOST_ID+"=?",
                new String[]{String.valueOf(Enums.FileType.BUT.getKeyId(hostId))},null,null,null);
        if (cursor.moveToNext()){
            String buttonFileString=cursor.getString(0);
            if (buttonFileString!=null) {
                buttons = buttonFileString.split("\n");
            }else {
                buttons=null;
            }
        }else {
            buttons=null;
        }
        if (buttons==null) {
            context.getResources().getStringArray(mapFileId);
        }
        VirtualKeyMap virtualKeyMap = new VirtualKeyMap(virtualKeys);
        // Generated resource ids are positive, so this skips only the branch that set the id to 0.
        // Each button row is split on ';' or the literal "<esc>", so "a;b<esc>c" yields
        // ["a","b","c"]. A row needs at least 16 fields, because field 15 finds an existing key
        // and field 12 supplies its name and key.
        if (buttonFileId > 0) {
            String[] buttonRows = context.getResources().getStringArray(buttonFileId);
            int rowCount = 0;
            for (String row : buttonRows) {
                String[] rowData = row.split(";|<esc>");
                VirtualKey vk = virtualKeyMap.get(rowData[15]);
                if (vk != null) {
                    vk.setName(rowData[12]);
                    vk.setKey(rowData[12]);
                    vk.setHostId(currentHost);
                    // rowCount increments for every row, so the action-bar index is the 1-based
                    // position in the button array: the third row gets 3, whether or not its key
                    // already existed.
                    vk.setActionBarIndex(++rowCount);
                } else {
                    // A button whose key is not in the map becomes a new VirtualKey built from the
                    // whole row and is stored under its own key.
                    vk = new VirtualKey(rowData, ++rowCount);
                    if (virtualKeyMap.get(rowData[15]) != null) {
                        vk.setValue(vk.getValue());
                    }
                    virtualKeyMap.put(vk.getKey(), vk);
                }
            }
        }
        // A negative hostId means the current host from preferences is used instead.
        if (hostId >= 0) {
            insertVirtualKeys(hostId, virtualKeyMap);
        }else{
            insertVirtualKeys(currentHost, virtualKeyMap);
        }
    }

    /**
     * Hämtar lagrade default konfigurationfiler
     */
    public int[] getDefaultFiles(int hostId, int keyFileId) {
        // Holds four resource ids indexed by FileType.getId(). Only the KEY, MAP and BUT slots are
        // written, and all stay 0 for terminal types other than 1, 2, 3, 4, 6, 8 and 10. The
        // selection mirrors checkConfigFiles, so the two tables must change together.
        int[]files=new int[4];

        if (currentTerminalType == 1 || currentTerminalType == 2 || currentTerminalType == 10) {
            files[Enums.FileType.KEY.getId()]=R.array.Wtdec_key;
            if (currentPlatform == 10) {
                if (Debug.AnitaAndroid) {Log.i(TAG, "sätt Wtdec_key, Wtdeclin_map");
                }
                files[Enums.FileType.MAP.getId()]=R.array.Wtdeclin_map;
                files[Enums.FileType.BUT.getId()]=R.array.Wtdeclin_but;
            } else if (currentPlatform == 1) {
                if (Debug.AnitaAndroid) {Log.i(TAG, "sätter Wtdec_key, Wtdecsco_map");
                }
                files[Enums.FileType.MAP.getId()]=R.array.Wtdecsco_map;
                files[Enums.FileType.BUT.getId()]=R.array.Wtdecsco_but;
            } else {
                if (Debug.AnitaAndroid) {Log.i(TAG, "sätter Wtdec_key, Wtdecdec_map");
                }
                files[Enums.FileType.MAP.getId()]=R.array.Wtdecdec_map;
                files[Enums.FileType.BUT.getId()]=R.array.Wtdecdec_but;
            }

        } else if (currentTerminalType == 3) {
            if (Debug.AnitaAndroid) {Log.i(TAG, "sätter Wtdec_key, Wtdectm2_map");}
            files[Enums.FileType.KEY.getId()]=R.array.Wtdec_key;
            files[Enums.FileType.MAP.getId()]=R.array.Wtdectm2_map;
            files[Enums.FileType.BUT.getId()]=R.array.Wtdectm2_but;
        } else if (
                currentTerminalType == 4 ||
                        currentTerminalType == 6
        ) {
            if (Debug.AnitaAndroid) {
                Log.i(TAG, "sätter Wtsco_key, Wtsco_map");
            }
            files[Enums.FileType.KEY.getId()]=R.array.Wtsco_key;
            files[Enums.FileType.MAP.getId()]=R.array.Wtsco_map;
            files[Enums.FileType.BUT.getId()]=R.array.Wtatt_but;
        } else if (currentTerminalType == 8) {
            if (Debug.AnitaAndroid) {Log.i(TAG, "sätter Wtwyse_key, Wtwyse_map");}
            files[Enums.FileType.KEY.getId()]=R.array.Wtwyse_key;
            files[Enums.FileType.MAP.getId()]=R.array.Wtwyse_map;
            files[Enums.FileType.BUT.getId()]=R.array.Wtwyse_but;
        }
        return files;
    }

    /**
     * Deletes the host-0 working copy of the virtual keys and returns how many rows were removed.
     */
    public long deleteTemporaryVirtualKeys() {
        return db.delete(TABLE_VIRTUAL_KEYS, KEY_VIRTUAL_KEYS_HOST_ID+" = 0", null);
    }

    /**
     * Deleting the host's existing keys first keeps the update, which moves every host-0 row to
     * hostId, from hitting the (key_key, host_id) primary key. With hostId 0 the delete empties
     * the working copy and the update changes nothing.
     */
    public void storeVirtualKeys(int hostId) {
        db.delete(TABLE_VIRTUAL_KEYS, KEY_VIRTUAL_KEYS_HOST_ID+" =?",new String[]{String.valueOf(hostId)});
        ContentValues values=new ContentValues();
        values.put(KEY_VIRTUAL_KEYS_HOST_ID, hostId);
        db.update(TABLE_VIRTUAL_KEYS, values, KEY_VIRTUAL_KEYS_HOST_ID+" =0", null);
    }

    /**
     * The table name is concatenated and must name a table with a host_id column; the rows of
     * currentHost are deleted.
     */
    public void deleteValues(String tablevirtual_keys) {
        db.execSQL("delete from "+tablevirtual_keys+" where "+ KEY_VIRTUAL_KEYS_HOST_ID+" = "+currentHost+";");
    }

    /**
     * Copies each key row of hosId into host 0, reading columns 0 to 3 in version 12 order. A key
     * already present under host 0 fails to insert and is logged as -1, so calling
     * deleteTemporaryVirtualKeys first gives a complete copy.
     */
    public void copyKeysToTemp(int hosId) {
        Cursor cursor=db.query(TABLE_VIRTUAL_KEYS,null,KEY_VIRTUAL_KEYS_HOST_ID +" =?",new String[]{String.valueOf(hosId)},null,null,null);
        ContentValues values=new ContentValues();
        while (cursor.moveToNext()){
            values.clear();
            values.put(KEY_KEY, cursor.getString(0));
            values.put(KEY_NAME, cursor.getString(1));
            values.put(KEY_SENDSTRING, cursor.getString(2));
            values.put(KEY_ACTION_BAR_INDEX, cursor.getString(3));
            values.put(KEY_VIRTUAL_KEYS_HOST_ID, 0);
            long i=db.insert(TABLE_VIRTUAL_KEYS, null, values);
            Log.i(TAG, "copyKeys "+i);
        }
    }

    /**
     * Sets the action-bar index to 0 for every host-0 key that had a positive index and returns
     * how many changed.
     */
    public int removeAllActionBarButtons() {
        Log.i(TAG, "removeAllActionBarButtons: ");
        ContentValues values=new ContentValues();
        values.put(KEY_ACTION_BAR_INDEX, "0");
        return db.update("virtual_keys", values, KEY_ACTION_BAR_INDEX+" > 0 and "+KEY_VIRTUAL_KEYS_HOST_ID+"=?", new String[]{String.valueOf(0)});
    }

    /**
     * The cursor is closed as soon as the VirtualKeyMap constructor returns, so that constructor
     * must read every row it needs.
     */
    public VirtualKeyMap getVirtualKeys(int hostId) {
        Cursor cursor=db.query(TABLE_VIRTUAL_KEYS, null, KEY_VIRTUAL_KEYS_HOST_ID +" =?", new String[]{String.valueOf(hostId)}, null, null, null);
        VirtualKeyMap vkm=new VirtualKeyMap(cursor);
        cursor.close();
        return vkm;
    }

    /**
     * Uses the host id read from preferences in open().
     */
    public List<ActionBarButton> getActionBarButtons() {
        return getActionBarButtons(currentHost);
    }

    /**
     * The query orders rows by action-bar index. Positive indices are inserted at a growing front
     * position, and the rest are appended, so buttons end up first in ascending order with
     * unplaced keys after them. Example: indices 0, 0, 2, 5 give [b2, b5, z1, z2].
     */
    public List<ActionBarButton> getActionBarButtons(int host) {
        Log.i(TAG, "getActionBarButtons: current host "+currentHost);
        Cursor cursor= db.rawQuery("select * from " + TABLE_VIRTUAL_KEYS + " where " + KEY_VIRTUAL_KEYS_HOST_ID
                + " = " + host + " order by " + KEY_ACTION_BAR_INDEX, null);
        List<ActionBarButton>buttons=new ArrayList<>();
        int index=0;
        while (cursor.moveToNext()){
            if (cursor.getInt(INDEX_ACTION_BAR_INDEX)>0){
                buttons.add(index, new ActionBarButton(cursor, host));
                ++index;
            }else {
                buttons.add(new ActionBarButton(cursor, host));
            }
        }
            return buttons;
    }

    /**
     * Opens the database file named "data" at VERSION. The fields hold rows read from old tables
     * during onUpgrade until the tables have been rebuilt.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        int counter=0;
        int oldVersion;
        int newVersion;
        List<VirtualKey>virtualKeyList_12;
        Map<String,String> oldHosts=new HashMap<>();
        Context context;
        List<HostConfiguration>hostList;
        String mapfile;
        List<ContentValues>virtualKeysContentValues;
        List<ContentValues>ver10values;
        int hostCount;

        DatabaseHelper(Context context) {

            super(context, "data", null, VERSION);
            this.context=context;
        }

        /**
         * Runs on a fresh install and creates all six tables with their version 12 layouts.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i(TAG, "oncreate currentversion "+VERSION);

            db.execSQL(CREATE_TABLE_AUTOMATIC_LOGIN);
            db.execSQL(CREATE_TABLE_FILES);
            db.execSQL(CREATE_TABLE_MAPFILES);
            Log.i(TAG, "skapat "+CREATE_TABLE_FILES);
            db.execSQL(CREATE_TABLE_SETTINGS);

            db.execSQL(CREATE_TABLE_VIRTUAL_KEYS_12);
            db.execSQL(CREATE_TABLE_DATA_12);
        }

        /**
         * Handles three cases: 10 to 11 or later saves every table in memory, then drops,
         * recreates and refills them; 9 to 11 or later rebuilds hosts from old rows and
         * preferences; 11 to 12 copies tables in place. Any other version pair changes nothing.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            this.oldVersion=oldVersion;
            this.newVersion=newVersion;
            Cursor cursor;
            Log.i(TAG,"onUpgrade: old "+oldVersion+" new "+newVersion);

            // Reads the version 10 data columns by position. Flags stored as "1" become booleans,
            // rows and columns move into row_count and column_count, and country starts at 0.
            if (this.oldVersion==10&&this.newVersion>=11) {
                cursor=db.query(TABLE_DATA,null,null,null,null,null,null);
                ver10values=new ArrayList<>();
                while (cursor.moveToNext()){
                    ContentValues values=new ContentValues();
                    values.put(COL_DESCRIPTION,cursor.getString(0));
                    values.put(COL_HOST,cursor.getString(1));
                    values.put(COL_USER,cursor.getString(2));
                    values.put(COL_PWD,cursor.getString(3));
                    values.put(COL_TIME,cursor.getLong(4));
                    values.put(COL_PROTOCOL,cursor.getString(5));
                    values.put(COL_AUTOLOGIN,cursor.getString(6).equals("1"));
                    values.put(COL_CLEAN_SCREEN,cursor.getString(7).equals("1"));
                    values.put(COL_HOST_CONFIGURATION_ID,cursor.getInt(8));
                    values.put(COL_HOST_PLATFORM,cursor.getString(9));
                    values.put(COL_TERMINAL,cursor.getString(10));
                    values.put(COL_CHARSET,cursor.getString(11));
                    values.put(COL_ROW_COUNT,cursor.getString(12));
                    values.put(COL_COLUMN_COUNT,cursor.getString(13));
                    values.put(COL_FONT_SIZE,cursor.getString(14));
                    values.put(COL_FONT_COLOR,cursor.getString(15));
                    values.put(COL_BACKGROUND_COLOR,cursor.getString(16));
                    values.put(COL_KEYMAP_FILE_ID,cursor.getInt(17));
                    values.put(COL_FULL_SCREEN,cursor.getString(18).equals("1"));
                    values.put(COL_COUNTRY,0);
                    ver10values.add(values);
                }
                cursor.close();

                cursor=db.query(TABLE_AUTOLOGIN,null,null,null,null,null,null);
                List<ContentValues>autologinValues=new ArrayList<>();
                while (cursor.moveToNext()){
                    ContentValues values=new ContentValues();
                    values.put(COL_PROMPT_1, cursor.getString(0));
                    values.put(COL_REPLY_1, cursor.getString(1));
                    values.put(COL_PROMPT_2, cursor.getString(2));
                    values.put(COL_REPLY_2, cursor.getString(3));
                    values.put(COL_PROMPT_3, cursor.getString(4));
                    values.put(COL_REPLY_3, cursor.getString(5));
                    values.put(COL_PROMPT_4, cursor.getString(6));
                    values.put(COL_REPLY_4, cursor.getString(7));
                    values.put(COL_PROMPT_5, cursor.getString(8));
                    values.put(COL_REPLY_5, cursor.getString(9));
                    values.put(COL_PROMPT_6, cursor.getString(10));
                    values.put(COL_REPLY_6, cursor.getString(11));
                    values.put(COL_PROMPT_7, cursor.getString(12));
                    values.put(COL_REPLY_7, cursor.getString(13));
                    values.put(COL_SEND_CR, cursor.getString(14));
                    values.put(COL_DELAYED_REPLY, cursor.getString(15));
                    values.put(COL_DELAY, cursor.getString(16));
                    values.put(COL_HOST_ID,cursor.getString(17));
                    values.put(COL_KEYMAP_TEMP,cursor.getString(18));
                    autologinValues.add(values);
                }
                cursor.close();

                // Saves all six version 11 columns, including the key id, so the recreated version
                // 11 virtual_keys table gets the same rows back.
                cursor =db.query(TABLE_VIRTUAL_KEYS, null, null, null, null, null, null);
                List<ContentValues>virtualKeysContentValues=new ArrayList<>();
                while (cursor.moveToNext()){
                    ContentValues cv=new ContentValues();
                    cv.put(KEY_KEY, cursor.getString(0));
                    cv.put(KEY_NAME, cursor.getString(1));
                    cv.put(KEY_SENDSTRING, cursor.getString(2));
                    cv.put(KEY_ACTION_BAR_INDEX, cursor.getInt(3));
                    cv.put(KEY_VIRTUAL_KEYS_HOST_ID, cursor.getInt(4));
                    cv.put(KEY_VIRTUAL_KEY_ID, cursor.getInt(5));
                    virtualKeysContentValues.add(cv);
                }
                cursor.close();

                cursor=db.query(TABLE_SETTINGS,null,null,null,null,null,null);
                List<ContentValues>passwordList=new ArrayList<>();
                ContentValues passwordContentValues;
                while(cursor.moveToNext()){
                    passwordContentValues=new ContentValues();
                    passwordContentValues.put(COL_PASSWORD, cursor.getString(0));
                    passwordList.add(passwordContentValues);
                }
                cursor.close();

                cursor=db.query(TABLE_MAPFILES,null,null,null,null,null,null);
                List<ContentValues> mapfileList=new ArrayList<>();
                ContentValues cv;
                while (cursor.moveToNext()){
                    cv=new ContentValues();
                    cv.put(COL_HOST_CONFIGURATION_ID,cursor.getString(0));
                    cv.put(COL_HOST_ID, cursor.getString(1));
                    cv.put(COL_MAPFILE,cursor.getString(2));
                    mapfileList.add(cv);
                }
                cursor.close();

                // Every table has already been buffered into a list, so dropping them now loses no
                // rows. table_files is created new, with no rows to restore.
                db.execSQL("DROP TABLE IF EXISTS "+TABLE_DATA);
                db.execSQL("DROP TABLE IF EXISTS "+TABLE_SETTINGS);
                db.execSQL("DROP TABLE IF EXISTS "+TABLE_MAPFILES);
                db.execSQL("DROP TABLE IF EXISTS "+TABLE_AUTOLOGIN);
                db.execSQL("DROP TABLE IF EXISTS "+TABLE_VIRTUAL_KEYS);

                db.execSQL(CREATE_TABLE_DATA_12);
                db.execSQL(CREATE_TABLE_AUTOMATIC_LOGIN);
                db.execSQL(CREATE_TABLE_MAPFILES);
                db.execSQL(CREATE_TABLE_SETTINGS);
                db.execSQL(CREATE_TABLE_VIRTUAL_KEYS);
                db.execSQL(CREATE_TABLE_FILES);

                // The saved rows keep their id values, so autologin and virtual key rows still
                // point to the same hosts.
                for (ContentValues contentValues:ver10values){
                    db.insert(TABLE_DATA,null,contentValues);
                }

                for (ContentValues values:autologinValues){
                    db.insert(TABLE_AUTOLOGIN,null,values);
                }

                for (ContentValues values:mapfileList){
                    db.insert(TABLE_MAPFILES,null,values);
                }

                for (ContentValues values:passwordList){
                    db.insert(TABLE_SETTINGS,null,values);
                }

                for (ContentValues values:virtualKeysContentValues){
                    db.insert(TABLE_VIRTUAL_KEYS,null,values);
                }
            }else {
                //adaptera gammal-sql, skapa nygamla views från button db, skapa ny-sql rulla över ifrån gammalt.
                if (this.oldVersion == 9 && this.newVersion >= 11) {
                    // Version 9 rows give host 0, user 1, pwd 2, ssh time 3 and telnet time 4. A
                    // non-zero telnet time adds the host to a TreeMap, which removes duplicates,
                    // and a zero ssh time skips the SSH entry, so one host can produce both kinds
                    // of configuration.
                    cursor = db.query(TABLE_DATA, null, null, null, null, null, null, null);
                    hostList = new ArrayList<>();
                    String host, user, pwd;
                    List<Values> v = new ArrayList<>();
                    Map<String, String> telnetHosts = new TreeMap<>();
                    while (cursor.moveToNext()) {
                        host = cursor.getString(0);
                        if (cursor.getLong(4) > 0) {
                            telnetHosts.put(host, "telnet");
                        }
                        if (cursor.getLong(3) == 0) {
                            continue;
                        }
                        user = cursor.getString(1);
                        pwd = cursor.getString(2);
                        // anta att ver 8 använenden bara acceptera ssh
                        v.add(new Values(host, user, pwd, "SSH"));
                    }
                    AnitaAndroid.HostEnvironment env = AnitaAndroid.HostEnvironment.DEC;
                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                    String hostPlatform = sharedPreferences.getString("host_platform", "DEC");
                    for (AnitaAndroid.HostEnvironment he : AnitaAndroid.HostEnvironment.values()) {
                        Log.i(TAG, "onUpgrade: he " + he);
                        Log.i(TAG, "onUpgrade: env  " + hostPlatform);
                        if (he.toString().equalsIgnoreCase(hostPlatform)) {
                            Log.i(TAG, "onUpgrade: breakar" + he);
                            env = he;
                            break;
                        }
                    }
                    String mode = sharedPreferences.getString("mode", "SSH");
                    Enums.Protocol protocol = Enums.Protocol.SSH;
                    for (Enums.Protocol m : Enums.Protocol.values()) {
                        if (m.name().equalsIgnoreCase(mode)) {
                            protocol = m;
                            break;
                        }
                    }
                    String terminal = sharedPreferences.getString("terminal", "2");
                    int te = 2;
                    if (terminal != null && terminal.length() > 0) {
                        te = Integer.parseInt(terminal);
                    }
                    String rows = sharedPreferences.getString("rows", "25");
                    int row = 25;
                    if (rows != null && rows.length() > 0) {
                        row = Integer.parseInt(rows);
                    }
                    String columns = sharedPreferences.getString("columns", "80");
                    String charset = sharedPreferences.getString("charset", "2");
                    String fontcolor = sharedPreferences.getString("fontcolor", "7");
                    String fontsize = sharedPreferences.getString("fontsize", "12");
                    String bgcolor = sharedPreferences.getString("bgcolor", "2");
                    // These values, read with the defaults given, apply to every migrated host,
                    // SSH and Telnet alike.
                    boolean full_screen = sharedPreferences.getBoolean(context.getString(R.string.full_screen_key), true);

                    hostList = new ArrayList<>();
                    HostConfiguration hostConfiguration;
                    for (Values values : v) {
                        hostConfiguration = new HostConfiguration(context);
                        hostConfiguration.setHost(values.host);
                        hostConfiguration.setUser(values.user);
                        hostConfiguration.setPassword(values.pwd);
                        hostConfiguration.setProtocol(Enums.Protocol.SSH);
                        hostConfiguration.setCharset(charset);
                        hostConfiguration.setFullScreen(full_screen);
                        hostConfiguration.setTerminal(terminal);
                        hostConfiguration.setRows(rows);
                        hostConfiguration.setColumns(columns);
                        hostConfiguration.setFontColor(fontcolor);
                        hostConfiguration.setFontSize(fontsize);
                        hostConfiguration.setBackgroundColor(bgcolor);
                        // The description takes the form host/user protocol, for example
                        // "host1/user1 SSH".
                        hostConfiguration.setDescription(values.host + "/" + values.user + " " + values.protocol);

                        hostList.add(hostConfiguration);
                    }
                    for (String h : telnetHosts.keySet()) {
                        hostConfiguration = new HostConfiguration(context);
                        hostConfiguration.setHost(h);
                        hostConfiguration.setUser(null);
                        hostConfiguration.setPassword(null);
                        hostConfiguration.setProtocol(Enums.Protocol.TELNET);
                        hostConfiguration.setCharset(charset);
                        hostConfiguration.setFullScreen(full_screen);
                        hostConfiguration.setTerminal(terminal);
                        hostConfiguration.setRows(rows);
                        hostConfiguration.setColumns(columns);
                        hostConfiguration.setFontColor(fontcolor);
                        hostConfiguration.setFontSize(fontsize);
                        hostConfiguration.setBackgroundColor(bgcolor);
                        // Telnet hosts get no user or password and a description such as
                        // "host1/Telnet".
                        hostConfiguration.setDescription(h + "/Telnet");

                        hostList.add(hostConfiguration);
                    }
                    ContentValues cv;
                    try {
                        // Reads old key rows from the separate ButtonDatabase. A SQLException
                        // there is logged and does not stop the upgrade. The keyboard_mappings and
                        // terminal_keys queries only log their rows.
                        ButtonDatabase buttonDatabase = new ButtonDatabase(context).open();

                        virtualKeysContentValues = new ArrayList<>();
                        cursor = buttonDatabase.getDb().
                                query(
                                        "virtul_keys",
                                        null,
                                        null,
                                        null,
                                        null,
                                        null,
                                        null
                                );
                        while (cursor.moveToNext()) {
                            cv = new ContentValues();
                            cv.put(ButtonDatabase.KEY_NAME, cursor.getInt(0));
                            cv.put(ButtonDatabase.KEY_SENDSTRING, cursor.getString(1));
                            cv.put(ButtonDatabase.KEY_ACTION_BAR_INDEX, cursor.getInt(2));
                            cv.put(ButtonDatabase.KEY_KEY, cursor.getString(0));
                            virtualKeysContentValues.add(cv);
                        }
                        cursor.close();

                        cursor = buttonDatabase.getDb().
                                query(
                                        "keyboard_mappings",
                                        null,
                                        null,
                                        null,
                                        null,
                                        null,
                                        null);
                        Log.i(TAG, "onUpgrade: kollar om finns i keyboard_mappings ");
                        while (cursor.moveToNext()) {
                            Log.i(TAG, "onUpgrade: " + cursor.getString(1));
                        }
                        cursor = buttonDatabase.getDb().
                                query(
                                        "terminal_keys",
                                        null,
                                        null,
                                        null,
                                        null,
                                        null,
                                        null
                                );
                        Log.i(TAG, "onUpgrade: kollar om finns i terminal_keys ");
                        while (cursor.moveToNext()) {
                            Log.i(TAG, "onUpgrade: " + cursor.getString(1));
                        }
                        Log.i(TAG, "onUpgrade: stängerr cursor");
                        buttonDatabase.close();

                    } catch (SQLException e) {
                        Log.i(TAG, "onUpgrade: e " + Log.getStackTraceString(e));
                    }
                    mapfile = sharedPreferences.getString("mapfile", null);
                    Log.i(TAG, "onUpgrade: kollar prefs mapfile " + (mapfile != null));

                    db.execSQL("DROP TABLE IF EXISTS " + TABLE_DATA);
                    db.execSQL("DROP TABLE IF EXISTS table_settings");
                    db.execSQL("DROP TABLE IF EXISTS table_mapfiles");
                    db.execSQL("DROP TABLE IF EXISTS " + TABLE_AUTOLOGIN);

                    // onCreate recreates the dropped tables with their version 12 layouts before
                    // the migrated hosts are inserted.
                    onCreate(db);
                    for (HostConfiguration h : hostList) {
                        ContentValues values = h.generateContentValues();
                        // The id is removed so SQLite assigns new ids in list order, SSH hosts
                        // first and then Telnet hosts sorted by name.
                        values.remove(COL_HOST_CONFIGURATION_ID);
                        db.insert(TABLE_DATA, null, values);
                    }
                }
                if (this.oldVersion == 11 && this.newVersion == 12) {
                    Log.i(TAG, "updating creating table files");
                    // INSERT OR IGNORE keeps the first row for each (key_key, host_id) pair and
                    // skips later duplicates that the new primary key would reject. The old
                    // autoincrement id column is not copied.
                    db.execSQL(CREATE_TABLE_FILES);
                    db.execSQL("ALTER TABLE " + TABLE_VIRTUAL_KEYS + " RENAME TO virtual_keys_11");
                    db.execSQL(CREATE_TABLE_VIRTUAL_KEYS_12);
                    db.execSQL("INSERT OR IGNORE INTO " + TABLE_VIRTUAL_KEYS + " SELECT key_key, name, send_string, action_bar_index, host_id FROM virtual_keys_11");
                    db.execSQL("DROP TABLE virtual_keys_11");
                    // rows and columns become row_count and column_count, the four file columns are added
                    db.execSQL("ALTER TABLE " + TABLE_DATA + " RENAME TO data_11");
                    db.execSQL(CREATE_TABLE_DATA_12);
                    // SELECT * relies on data_11 keeping its 20 columns in the order of the first
                    // 20 version 12 columns; the four NULLs fill the file columns to reach 24.
                    db.execSQL("INSERT INTO " + TABLE_DATA + " SELECT *, NULL, NULL, NULL, NULL FROM data_11");
                    db.execSQL("DROP TABLE data_11");
                }
            }
        }

        private void from10to11() {
        }

        /**
         * Holds one version 9 SSH entry. Its protocol string appears only in the generated
         * description.
         */
        static class Values{
            String host;
            String user;
            String pwd;
            long time;
            String protocol;

            public Values( String host, String user, String pwd, String protocol) {
                this.protocol=protocol;
                this.host = host;
                this.user = user;
                this.pwd = pwd;
                this.time = time;
            }

            @Override
            public String toString() {
                return "Values{" +
                        "host='" + host + '\'' +
                        ", user='" + user + '\'' +
                        ", pwd='" + pwd + '\'' +
                        ", time=" + time +
                        '}';
            }

        }
    }
}
