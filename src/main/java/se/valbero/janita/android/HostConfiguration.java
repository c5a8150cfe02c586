/*
 * Holds one host's connection and terminal settings and moves them between three stores:
 * hosts-table rows (the cursor constructor and generateContentValues), the default shared
 * preferences (the two setPreferences overloads), and the autologin table
 * (setAutoLoginFromDatabase and saveAutoLogin). Every method that opens the database or reads
 * resources or preferences uses the context field, so the context must be set first, either
 * through a context-taking constructor or through setContext. Config file texts live in one array
 * indexed by each Enums.FileType id, and every whole-array store goes through setConfigFiles,
 * which rewrites key-file lines. Terminal settings such as rows, colours and charset are kept as
 * numeric strings.
 */
package se.valbero.janita.android;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.Log;

import androidx.preference.PreferenceManager;

import java.util.List;

/**
 * Object representation of the hosts table and host configuration in general.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class HostConfiguration {
    
    private String description;
    private int id = 0;
    private String host;
    // Starts at Integer.MAX_VALUE, the same value as DEFAULT_MAPPINGS; the full-row cursor
    // constructor overwrites it from column 17.
    private int buttonFileId = Integer.MAX_VALUE;
    // One slot per Enums.FileType value, addressed by the type's id; generateContentValues and
    // toInfoString use slots 1, 2 and 3 directly, and setPreferences() builds a four-slot array in
    // the same layout.
    private String[] configFiles = new String[Enums.FileType.values().length];
    private Enums.Protocol protocol = Enums.Protocol.SSH;
    private String user;
    private String password;
    private boolean autoLogin = false;
    private boolean cleanScreen = true;

    private int keyFileId;
    private int mapFileId;
    // Kept as the decimal text of a platform id; the context constructor parses it back with
    // Integer.parseInt.
    private String platform = String.valueOf(DEFAULT_PLATFORM.getId());
    private String terminal = String.valueOf(DEFAULT_TERMINAL);
    private String charset = DEFAULT_CHARSET;
    private int country = DEFAULT_COUNTRY;
    private String rows = "25";
    private String columns = "80";
    private String fontSize = "12";
    private String fontColor = "3";
    private String backgroundColor = "2";
    private int wcfFileId;
    private boolean fullScreen = true; // Default is full screen
    // Autologin snippet columns; setPreferences(Editor) reads them through getSnippets from the
    // matching host returned by Database.getHosts.
    private ContentValues snippets;
    // Left null by the no-argument constructor, and then every database and preference method
    // fails until setContext is called.
    private Context context;
    private ContentValues autoLoginValues;
    private long time;

    public static final String CHARSET_ASCII_SEVEN_BIT = "1";

    public static final int DEFAULT_COUNTRY = 0;
    public static final String DEFAULT_CHARSET = "3";
    public static final int DEFAULT_TERMINAL = Enums.Terminal.DecVT220.getId();

    public static final int DEFAULT_MAPPINGS = Integer.MAX_VALUE;

    public static final Enums.Platform DEFAULT_PLATFORM = Enums.Platform.LINUX;

    public static final AnitaAndroid.HostEnvironment DEFAULT_HOST_ENVIRONMENT = AnitaAndroid.HostEnvironment.LINUX;
    // Fallback platform when loading from preferences, whereas the platform field starts from
    // DEFAULT_PLATFORM's id.
    public static final int DEFAULT_PLATFORM_ = 10;
    private static final String anitasignature = "[AniTa]";
    static String TAG = "HostConfigurationTAG";

    // Builds a hosts-table row from the fields, including the id; the two flags become 1 or 0,
    // which is what the cursor constructor tests for when reading them back.
    public ContentValues generateContentValues() {
        ContentValues v = new ContentValues();
        v.put(Database.COL_HOST_CONFIGURATION_ID, getId());
        v.put(Database.COL_DESCRIPTION, getDescription());
        v.put(Database.COL_HOST, getHost());
        v.put(Database.COL_USER, getUser());
        v.put(Database.COL_PWD, getPassword());
        Log.i(TAG, "generateContentValues: " + getUser());
        // The cursor constructor restores this text with Enums.Protocol.valueOf, so it must match
        // an enum constant's name.
        v.put(Database.COL_PROTOCOL, getProtocol().toString());
        v.put(Database.COL_AUTOLOGIN, isAutoLogin() ? 1 : 0);
        v.put(Database.COL_CLEAN_SCREEN, isCleanScreen() ? 1 : 0);
        v.put(Database.COL_TIME, getTime());

        v.put(Database.COL_HOST_PLATFORM, getPlatform().toString());
        v.put(Database.COL_TERMINAL, getTerminal());
        v.put(Database.COL_CHARSET, getCharset());
        v.put(Database.COL_ROW_COUNT, getRows());
        v.put(Database.COL_COLUMN_COUNT, getColumns());
        v.put(Database.COL_FONT_COLOR, getFontColor());
        v.put(Database.COL_FONT_SIZE, getFontSize());
        v.put(Database.COL_BACKGROUND_COLOR, getBackgroundColor());
        v.put(Database.COL_FULL_SCREEN, isFullScreen());
        // These five columns are named by literal strings, not Database constants; null config
        // file slots are stored as SQL NULL.
        v.put("column_button_file_id", getButtonFileId());
        v.put("column_ascii_country", getCountry());
        // Slot 1 is the key file, 3 the button file and 2 the map file, the same slots getKeyFile,
        // getButFile and getMapFile read by FileType id.
        v.put("column_key_file", getConfigFiles()[1]);
        v.put("column_but_file", getConfigFiles()[3]);
        v.put("column_map_file", getConfigFiles()[2]);
        return v;
    }

    // Returns a multi-line dump of the fields for logging; it opens the database, so the context
    // must be set.
    public String toInfoString() {
        Database db = new Database(context).open();
        Cursor c = null;
        // Queries the whole autologin table, every host's rows, with no selection.
        c = db.getDb().query(Database.TABLE_AUTOLOGIN, null, null, null, null, null, null);
        StringBuilder sb = new StringBuilder();
        while (c.moveToNext()) {
            // Pairs column i of each row with AUTOLOGIN_KEYS[i] by position, so the key array must
            // follow the table's column order.
            for (int i = 0; i < Database.AUTOLOGIN_KEYS.length; i++) {
                sb.append(Database.AUTOLOGIN_KEYS[i]).append("=").append(c.getString(i)).append("\n");
            }
        }
        db.close();
        return "HostConfiguration{" +
                "description='" + description + '\'' +
                ", id=" + id +
                ", host='" + getHost() + '\'' +
                ", user='" + user + '\'' +
                ", port=" + getPort() +
                ", password='" + password + '\'' +
                ",\nprotocol=" + protocol +
                ",\nautoLogin=" + autoLogin +
                ", time=" + time +
                ", cleanScreen=" + cleanScreen +
                ", platform=" + platform +
                ",\nterminal='" + terminal + '\'' +
                ", charset='" + charset + '\'' +
                ", rows='" + rows + '\'' +
                ", columns='" + columns + '\'' +
                ", fontsize='" + fontSize + '\'' +
                ",\nfontColor='" + fontColor + '\'' +
                ", backgroundColor='" + backgroundColor + '\'' +
                ", fullScreen=" + fullScreen +
                ",\nAUTOLOGIN:\n" + snippets +
                ",\nimportedMapFileId=" + getButtonFileId() +
                ",\nautoLoginValues=" + autoLoginValues +
                ",\ncountry=" + country +
                ",\nkeyfile=" + getConfigFiles()[1].length() +
                ",\nmapfile=" + getConfigFiles()[2].length() +
                ",\nbutfile=" + getConfigFiles()[3].length()
                + "}";
    }

    @Override
    public String toString() {
        // Returns the description alone, which is null when none was set.
        return getDescription();
    }

    /**
     * Construct a host configuration from the columns of a database row
     *
     * @param c    Context
     * @param curs Cursor to the row
     */
    public HostConfiguration(Context c, Cursor curs) {
        // Accepts two row shapes: a five-column row carrying only host, user, password and time
        // (column 4 is not read; every other field keeps its initializer value and id stays 0), or
        // a full hosts row read by the Database column constants.
        this.context = c;
        if (curs.getColumnCount() == 5) {
            host = curs.getString(0);
            user = curs.getString(1);
            password = curs.getString(2);
            time = curs.getLong(3);
        } else {
            id = curs.getInt(Database.HOST_CONFIGURATION_ID_ID);
            description = curs.getString(Database.DESCRIPTION_ID);
            host = curs.getString(Database.HOST_DATA_ID);
            // An unknown protocol name throws IllegalArgumentException and a null one
            // NullPointerException, both out of the constructor.
            protocol = Enums.Protocol.valueOf(curs.getString(Database.PROTOCOL_ID));
            user = curs.getString(Database.USER_ID);
            password = curs.getString(Database.PWD_ID);
            time = curs.getLong(Database.TIME_ID);
            // Any stored value other than 1 reads as false.
            autoLogin = curs.getInt(Database.AUTOLOGIN_ID) == 1;
            cleanScreen = curs.getInt(Database.CLEAN_SCREEN_ID) == 1;

            setPlatform(curs.getString(Database.HOST_PLATFORM_ID));
            setTerminal(curs.getString(Database.TERMINAL_ID));
            setCharset(curs.getString(Database.CHARSET_ID));
            setRows(curs.getString((Database.ROWS_ID)));
            setColumns(curs.getString(Database.COLUMNS_ID));
            setFontSize(curs.getString(Database.FONT_SIZE_ID));
            setBackgroundColor(curs.getString(Database.BACKGROUND_COLOR_ID));
            setFontColor(curs.getString(Database.FONT_COLOR_ID));
            try {
                // The column holds 1 or 0; any exception, such as one from a null column, falls
                // back to full screen.
                setFullScreen(curs.getString(Database.FULL_SCREEN_ID).equals("1"));
            } catch (Exception e) {
                setFullScreen(true);
            }

            // Button file id and country come from fixed positions 17 and 19, not from Database
            // constants.
            setButtonFileId(curs.getInt(17));
            setCountry(curs.getInt(19));
            String[] configFileArray = new String[Enums.FileType.values().length];
            // File columns follow in FileType.values() order, one per type; with four types,
            // columns 20 to 23 fill the slots given by each type's id.
            int col = 20; // Where file configurations begin
            for (Enums.FileType ft : Enums.FileType.values()) {
                int index = ft.getId();
                configFileArray[index] = curs.getString(col++);
            }
            // Goes through setConfigFiles, so define: lines in the key column are rewritten on
            // load.
            setConfigFiles(configFileArray);
        }
    }

    /**
     * Retrieve autologin values from database
     */
    public void setAutoLoginFromDatabase() {
        // Copies this host's stored autologin row into the default shared preferences under the
        // resource key names.
        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(context).edit();
        Database db = new Database(context).open();
        List<String> result = db.getAutologinValues(String.valueOf(getId()));
        // With no stored row the preferences stay as they were and nothing is committed.
        if (result == null) return;
        String[] keys = context.getResources().getStringArray(R.array.autologin_keys);
        int i;
        // The first 14 values are copied as text; the resource key array and the result list must
        // each hold at least 17 entries in matching order.
        for (i = 0; i < 14; i++) {
            e.putString(keys[i], result.get(i));
        }
        // Boolean.valueOf gives true only for "true" in any case, so null or any other text
        // becomes false.
        e.putBoolean(keys[i], Boolean.valueOf(result.get(i))); //boolean
        i++;
        e.putBoolean(keys[i], Boolean.valueOf(result.get(i))); //boolean
        i++;
        // Long.valueOf throws NumberFormatException on null or non-numeric text, which leaves the
        // commit below undone.
        e.putLong(keys[i], Long.valueOf(result.get(i))); //long
        // commit writes synchronously, so the values are on disk before this method returns.
        e.commit();
        db.close();
    }

    /**
     * Collect autologin values from preferences and save to database
     *
     * @param insert Set true for new insert, false to update existing config
     */
    public void saveAutoLogin(boolean insert) {
        // Writes the current autologin preferences into the autologin table as one row for this
        // host's id.
        SharedPreferences ps = PreferenceManager.getDefaultSharedPreferences(context);
        String[] keys = context.getResources().getStringArray(R.array.autologin_keys);
        ContentValues v = new ContentValues();
        int i;
        String key;
        String dbkey;
        // Resource keys and Database.AUTOLOGIN_KEYS are paired by index, so both arrays must list
        // the 14 text fields in the same order; a missing preference is stored as an empty string.
        for (i = 0; i < 14; i++) {
            key = keys[i];
            dbkey = Database.AUTOLOGIN_KEYS[i];
            Log.i(TAG, "saveAutoLogin: key " + key);
            String value = keys[i];
            Log.i(TAG, "saveAutoLogin: value " + value);
            v.put(dbkey, ps.getString(key, ""));
        }

        // These three are stored as two booleans and a long, and saved as their text. If a
        // preference was written as another type, the getter throws ClassCastException, which is
        // logged here, and that entry and those after it are left out of the saved values.
        try {
            v.put(Database.AUTOLOGIN_KEYS[i++], String.valueOf(ps.getBoolean(context.getString(R.string.current_host_autologin_cr_boolean), false)));
            v.put(Database.AUTOLOGIN_KEYS[i++], String.valueOf(ps.getBoolean(context.getString(R.string.current_host_delay_boolean), false)));
            v.put(Database.AUTOLOGIN_KEYS[i++], String.valueOf(ps.getLong(context.getString(R.string.current_host_autologin_millis_long), 0)));
        } catch (Exception e) {
            Log.i(TAG, "saveAutoLogin: " + Log.getStackTraceString(e));
        }
        // The host id column links the row to its host; update selects on this same column.
        v.put(Database.COL_HOST_ID, String.valueOf(getId()));

        Database db = new Database(context).open();

        // Stays 0 if the write throws; otherwise insert returns the new row id or -1, and update
        // returns the changed row count, which is only logged.
        long result = 0;
        // Update changes nothing when no row for this id exists yet, so a new host needs insert
        // set to true.
        if (insert) {
            try {
                result = db.getDb().insert(Database.TABLE_AUTOLOGIN, null, v);
            } catch (Exception e) {
                Log.i(TAG, "saveAutoLogin: new " + Log.getStackTraceString(e));
            }
        } else {
            try {
                result = db.getDb().update(Database.TABLE_AUTOLOGIN, v, Database.COL_HOST_ID + "= ?", new String[]{String.valueOf(getId())});
            } catch (Exception e) {
                Log.i(TAG, "saveAutoLogin: " + Log.getStackTraceString(e));
            }
        }

        Log.i(TAG, "saveAutoLogin: result " + result);
    }

    /**
     * Set preferences from host configuration.
     *
     * @param ed Editor the settings are written to
     */
    public void setPreferences(SharedPreferences.Editor ed) {
        // Pushes this configuration into the given editor under the current_host keys, then adds
        // the autologin flags from the stored snippets and commits.
        ed.putInt(context.getString(R.string.current_host_id), getId());
        ed.putString(context.getString(R.string.current_host_description), getDescription());
        ed.putString(context.getString(R.string.current_host_protocol), getProtocol().toString());
        ed.putString(context.getString(R.string.current_host_platform), getPlatform());
        ed.putString(context.getString(R.string.current_host_charset), getCharset());
        ed.putString(context.getString(R.string.current_host_columns), getColumns());
        ed.putString(context.getString(R.string.current_host_font_color), getFontColor());
        ed.putString(context.getString(R.string.current_host_rows), getRows());
        ed.putString(context.getString(R.string.current_host_font_size), getFontSize());
        ed.putString(context.getString(R.string.current_host_background_color), getBackgroundColor());
        ed.putString(context.getString(R.string.current_host_terminal), getTerminal());
        ed.putBoolean(context.getString(R.string.current_host_full_screen), isFullScreen());
        ed.putInt(context.getString(R.string.current_host_button_file), getButtonFileId());
        ed.putBoolean(context.getString(R.string.current_host_autologin_boolean), isAutoLogin());
        ed.putInt(context.getString(R.string.current_host_country), getCountry());
        ed.putString(context.getString(R.string.current_host_charset), getCharset());
        ed.putString(context.getString(R.string.current_host_keyfile), getKeyFile());
        ed.putString(context.getString(R.string.current_host_butfile), getButFile());
        ed.putString(context.getString(R.string.current_host_mapfile), getMapFile());
        try {
            // Hosts without a positive id, such as one built by a constructor that leaves id at 0,
            // get no autologin flags written at all.
            if (getId() > 0) {
                Database db = new Database((context)).open();
                List<HostConfiguration> hosts = db.getHosts();
                ContentValues values = null;
                // The writes below run once per listed host, and values stays set after the match,
                // so the final preference values are this host's snippets if it was found with
                // snippets, and the defaults otherwise; an empty host list writes none of the
                // three keys.
                for (HostConfiguration host : hosts) {
                    if (host.getId() == getId()) {
                        values = host.getSnippets();
                    }
                    getAutoLoginValues();
                    if (null != values) {
                        // The casts throw ClassCastException if a snippet is not stored as text;
                        // that and Long.parseLong's NumberFormatException on non-digit text land
                        // in the catch below.
                        String colsendcr = (String) values.get(Database.COL_SEND_CR);
                        String delay = (String) values.get(Database.COL_DELAYED_REPLY);
                        // A missing send-CR value defaults to true and a missing delay flag to
                        // false, as in the else branch.
                        ed.putBoolean(context.getString(R.string.current_host_autologin_cr_boolean), colsendcr == null || Boolean.valueOf(colsendcr));
                        ed.putBoolean(context.getString(R.string.current_host_delay_boolean), Boolean.valueOf(delay));
                        String delaydigits;
                        delaydigits = (String) values.get(Database.COL_DELAY);
                        // An empty or null delay becomes 0 rather than being parsed.
                        if (null != delaydigits && delaydigits.length() != 0) {
                            ed.putLong(context.getString(R.string.current_host_autologin_millis_long), Long.parseLong(delaydigits));
                        } else {
                            ed.putLong(context.getString(R.string.current_host_autologin_millis_long), 0);
                        }
                    } else {
                        ed.putBoolean(context.getString(R.string.current_host_autologin_cr_boolean), true);
                        ed.putBoolean(context.getString(R.string.current_host_delay_boolean), false);
                        ed.putLong(context.getString(R.string.current_host_autologin_millis_long), 0);
                    }
                }
            }
        } catch (Exception e) {
            Log.i(TAG, "setPreferences: " + Log.getStackTraceString(e));
        }
        // Reached even after a caught exception, so the plain settings and any flags written
        // before the failure are still committed.
        ed.commit();
    }

    /**
     * Load the host settings from shared preferences.
     */
    public void setPreferences() {
        // Reads the current_host preferences back into the fields; id, description, protocol,
        // button file and country are not restored here.
        SharedPreferences ps = PreferenceManager.getDefaultSharedPreferences(context);
        setTerminal(ps.getString(context.getString(R.string.current_host_terminal),
                String.valueOf(DEFAULT_TERMINAL)));
        setRows(ps.getString(context.getString(R.string.current_host_rows), "25"));
        setPlatform(ps.getString(context.getString(R.string.current_host_platform),
                String.valueOf(DEFAULT_PLATFORM_)));
        setFullScreen(ps.getBoolean(context.getString(R.string.current_host_full_screen), true));
        setFontSize(ps.getString(context.getString(R.string.current_host_font_size), "12"));
        // These fallbacks differ from the field initializers: font colour "7" against "3", charset
        // "2" against "3", and platform DEFAULT_PLATFORM_.
        setFontColor(ps.getString(context.getString(R.string.current_host_font_color), "7"));
        setColumns(ps.getString(context.getString(R.string.current_host_columns), "80"));
        setCharset(ps.getString(context.getString(R.string.current_host_charset), "2"));
        setBackgroundColor(ps.getString(context.getString(R.string.current_host_background_color), "2"));
        setAutoLogin(ps.getBoolean(context.getString(R.string.current_host_autologin_boolean), false));
        // Builds slots in the order null, key, map, button, matching FileType ids 1 to 3 as
        // generateContentValues uses them; slot 0 is always null here.
        setConfigFiles(new String[]{
                null,
                ps.getString(context.getString(R.string.current_host_keyfile), null),
                ps.getString(context.getString(R.string.current_host_mapfile), null),
                ps.getString(context.getString(R.string.current_host_butfile), null)
        });

    }

    public int getId() {
        return id;
    }

    public String getHost() {
        return host;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }

    public Enums.Protocol getProtocol() {
        return protocol;
    }

    public boolean isAutoLogin() {
        return autoLogin;
    }

    public long getTime() {
        return time;
    }

    public ContentValues getAutoLoginValues() {
        return autoLoginValues;
    }

    public void setAutoLoginValues(ContentValues autoLoginValues) {
        this.autoLoginValues = autoLoginValues;
    }

    @Override
    public boolean equals(Object o) {
        // Equality covers only id, description, host, user, password, protocol, the two flags and
        // the autologin values; terminal settings and config files are ignored.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        HostConfiguration that = (HostConfiguration) o;
        if (getId() != that.getId()) return false;
        if (isAutoLogin() != that.isAutoLogin()) return false;
        if (isCleanScreen() != that.isCleanScreen()) return false;
        if (getDescription() != null ? !getDescription().equals(that.getDescription()) : that.getDescription() != null)
            return false;
        // Host must be non-null on this object, or this throws NullPointerException.
        if (!getHost().equals(that.getHost())) return false;
        if (getUser() != null ? !getUser().equals(that.getUser()) : that.getUser() != null) return false;
        if (getPassword() != null ? !getPassword().equals(that.getPassword()) : that.getPassword() != null)
            return false;
        if (getProtocol() != that.getProtocol()) return false;
        return getAutoLoginValues() != null ? getAutoLoginValues().equals(that.getAutoLoginValues()) : that.getAutoLoginValues() == null;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal objects give equal hashes; host and protocol
        // must be non-null.
        int result = getDescription() != null ? getDescription().hashCode() : 0;
        result = 31 * result + getId();
        result = 31 * result + getHost().hashCode();
        result = 31 * result + (getUser() != null ? getUser().hashCode() : 0);
        result = 31 * result + (getPassword() != null ? getPassword().hashCode() : 0);
        result = 31 * result + getProtocol().hashCode();
        result = 31 * result + (isAutoLogin() ? 1 : 0);
        result = 31 * result + (isCleanScreen() ? 1 : 0);
        result = 31 * result + (getAutoLoginValues() != null ? getAutoLoginValues().hashCode() : 0);
        return result;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setProtocol(Enums.Protocol protocol) {
        this.protocol = protocol;
    }

    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setCleanScreen(boolean cleanScreen) {
        this.cleanScreen = cleanScreen;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    // Leaves context null and every field at its initializer value.
    public HostConfiguration() {

    }

    /**
     * Creates a configuration with the default rows and default config files.
     */
    public HostConfiguration(Context c) {
        // The terminal and platform fields already hold their initializer texts here, so the
        // default files are built for DEFAULT_TERMINAL and DEFAULT_PLATFORM.
        context = c;
        // Rows come from the default terminal's row count, replacing the "25" initializer.
        setRows(String.valueOf(Enums.Terminal.getDefaultRowCount(DEFAULT_TERMINAL)));
        setConfigFiles(Enums.createDefaultAnitaFiles(c, Integer.parseInt(getTerminal()), Enums.Platform.getPlatform(Integer.parseInt(getPlatform()))));
    }

    private void retrieveAutoLogin() {
    }

    public int getButtonFileId() {
        return buttonFileId;
    }

    public void setButtonFileId(int buttonFileId) {
        this.buttonFileId = buttonFileId;
    }

    public int getKeyFileId() {
        return keyFileId;
    }

    public void setKeyFileId(int keyFileId) {
        this.keyFileId = keyFileId;
    }

    public int getMapFileId() {
        return mapFileId;
    }

    public void setMapFileId(int mapFileId) {
        this.mapFileId = mapFileId;
    }

    public int getWcfFileId() {
        return wcfFileId;
    }

    public void setWcfFileId(int wcfFileId) {
        this.wcfFileId = wcfFileId;
    }

    /**
     * Get port number, taken from "host:port" if given, else the protocol default
     */
    public int getPort() {
        // SSH defaults to 22 and every other protocol to 23.
        int port = (getProtocol() == Enums.Protocol.SSH) ? 22 : 23;
        if (getHost() != null) {
            // Only a single colon counts: "myhost:2222" gives 2222, "myhost:abc" keeps the
            // default, and a host with two or more colons splits into three or more parts and
            // keeps the default.
            String[] tmpStr = getHost().split(":");
            if (tmpStr.length == 2) {
                try {
                    port = Integer.parseInt(tmpStr[1]);
                } catch (NumberFormatException nfe) {
                } // Ignore format error
            }
        }
        return port;
    }

    public String getButFile() {
        return configFiles[Enums.FileType.BUT.getId()];
    }

    public String getKeyFile() {
        return configFiles[Enums.FileType.KEY.getId()];
    }

    public String getMapFile() {
        return configFiles[Enums.FileType.MAP.getId()];
    }

    /**
     *
     * @param type  FileType id, see Enums.FileType
     * @param param Config file parameter
     */
    public void setParamFile(int type, String param) {
        // The index is not range-checked, and the text is stored as given, without the key-file
        // rewriting setConfigFiles applies.
        configFiles[type] = param;
    }

    public int getCountry() {
        return country;
    }

    public void setCountry(int c) {
        country = c;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getPlatform() {
        return platform;
    }

    public String getTerminal() {
        return terminal;
    }

    public void setTerminal(String terminal) {
        this.terminal = terminal;
    }

    public String getCharset() {
        return charset;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    public String getRows() {
        return rows;
    }

    public void setRows(String rows) {
        this.rows = rows;
    }

    public String getColumns() {
        return columns;
    }

    public void setColumns(String columns) {
        this.columns = columns;
    }

    public String getFontSize() {
        return fontSize;
    }

    public void setFontSize(String fontSize) {
        this.fontSize = fontSize;
    }

    public String getFontColor() {
        return fontColor;
    }

    public void setFontColor(String fontColor) {
        this.fontColor = fontColor;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public ContentValues getSnippets() {
        return snippets;
    }

    public void setSnippets(ContentValues snippets) {
        this.snippets = snippets;
    }

    public boolean isCleanScreen() {
        return cleanScreen;
    }

    public String[] getConfigFiles() {
        // Returns the internal array itself, so writes by a caller change this configuration.
        return configFiles;
    }

    /**
     * Stores the config files, rewriting old "define:" key lines into the "tx:" form.
     */
    public void setConfigFiles(String[] configFiles) {
        // Rewrites each "define:" line of the key file into the "tx:" form; a null key entry stays
        // null. Every "define:" line must contain "tx:", or the index [2] throws.
        // Example: define: F1 tx: "ab" splits into "", " F1 ", " \"ab\"" and becomes F1tx:ab.
        String keymap = configFiles[Enums.FileType.KEY.getId()];
        StringBuilder sb = new StringBuilder(100);
        // Each output line gets a trailing newline, so a key file without one gains one, and an
        // empty key file becomes a single newline.
        for (String kbdLine : keymap == null ? new String[0] : keymap.split("\n")) {
            if (kbdLine.startsWith("define:")) {
                String[] paramsOld = kbdLine.split("define:|tx:");
                sb.append(paramsOld[1].trim() + "tx:");
                sb.append(paramsOld[2].trim().replace("\"", "") + "\n");
            } else {
                sb.append(kbdLine + "\n");
            }
        }
        // Writes the rewritten key text into the caller's array, then keeps that same array rather
        // than a copy.
        configFiles[Enums.FileType.KEY.getId()] = keymap == null ? null : sb.toString();
        this.configFiles = configFiles;
    }
}
