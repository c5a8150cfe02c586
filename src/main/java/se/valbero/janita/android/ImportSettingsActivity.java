/*
 * Imports host settings from a set of files, one per FileType, fetched over http, over sftp, or
 * pasted from the clipboard as one text. Each path fills a string array indexed by FileType id,
 * with slot 0 also carrying whole-import errors, and hands it to saveImport. saveImport counts
 * usable entries per type, writes the key, map and button texts to the default shared preferences,
 * and maps the name=value entries of the wcf text onto connection, terminal, country and autologin
 * preferences in one commit. The download tasks run on background threads and hold the activity
 * weakly. They parse the type-0 file into a static map that getPath later reads.
 */
package se.valbero.janita.android;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import se.valbero.android.config.SftpFragment;
import se.valbero.janita.SshTransport;
import se.valbero.janita.android.Enums.FileType;

public class ImportSettingsActivity extends FragmentActivity {

    /**
     * Preference key names shared with the package; KEY_ARRAY below lists the same three strings
     * after an empty slot 0.
     */
    static final String PANEL_PATH = "PanelPath";
    static final String TERMINAL_KEY_DEF = "TerminalKeyDef";
    static final String KEYBOARD_MAP = "KeyboardMap";
    /**
     * Terminal codes as they appear in the wcf file; saveImport parses the terminal entry to an
     * int and compares it with these, and the is...Terminal helpers group them.
     */
    private static final int TE_VT100 = 1;
    private static final int TE_VT220 = 2;
    private static final int TE_TM220 = 3;
    private static final int TE_SCO = 4;
    private static final int TE_ATT = 5;
    private static final int TE_ANSI = 6;
    private static final int TE_DUMB = 7;
    private static final int TE_WYSE60_PC = 8;
    private static final int TE_WYSE60_ASCII = 9;
    private static final int TE_VT320 = 10;
    private static final int TE_ADDS = 11;
    private static final int TE_WYSE50 = 12;
    private static final int TE_VT52 = 13;
    private static final int TE_HP700 = 14;
    private static final int TE_LINUX = 15;
    private static final int TE_VT420 = 48;
    private static final int TE_VT420PC = 49;
    private static final int TE_VT520 = 50;
    private static final int TE_VT520PC = 51;
    private static final int TE_VT525 = 52;
    private static final int TE_VT525PC = 53;
    private static final int TE_IBM3151 = 54;
    private static final int TE_SCOANSI = 55;
    private static final int TE_ADDS60 = 56;
    /**
     * terminal names, using our TE_xx code as key
     */
    static Map<Integer, String> terminalMap = new TreeMap<>();
    private static final String TAG = "ImportSettingsActivTAG";
    /**
     * Marks where wcf entries start, both when splitting pasted text and in createMap, which
     * ignores any text that lacks it.
     */
    private static final String ANITA_SIGNATURE = "[AniTa]";
    /**
     * Prefix that marks a result slot as an error; its seven characters are what saveImport strips
     * with substring(7) before showing the rest.
     */
    private static final String failure = "failure";
    /**
     * Last URL built for each file type, indexed by type id and written by HttpTask; being static,
     * it is shared by every task instance.
     */
    private static String[] urls = new String[FileType.values().length];

    static {
        // Several codes share one name, for example both ADDS codes map to viewport and both Wyse
        // 60 codes to wyse60, so the map cannot be inverted one to one.
        terminalMap.put(TE_ADDS, "viewport");
        terminalMap.put(TE_ADDS60, "viewport");
        /* UTERM */
        terminalMap.put(TE_ANSI, "uterm");
        terminalMap.put(TE_VT52, "vt52");
        terminalMap.put(TE_VT100, "DEC vt100");
        terminalMap.put(TE_VT220, "DEC vt220");
        terminalMap.put(TE_VT320, "vt320");
        terminalMap.put(TE_VT420, "vt420");
        terminalMap.put(TE_VT420PC, "vt420pc");
        terminalMap.put(TE_VT520, "vt520");
        terminalMap.put(TE_VT520PC, "vt520pc");
        terminalMap.put(TE_VT525, "vt525");
        terminalMap.put(TE_VT525PC, "vt525pc");
        terminalMap.put(TE_HP700, "hp70092");
        terminalMap.put(TE_IBM3151, "ibm3151");
        terminalMap.put(TE_LINUX, "linux");
        terminalMap.put(TE_TM220, "tm220");
        terminalMap.put(TE_SCO, "ansi");
        terminalMap.put(TE_SCOANSI, "scoansi");
        terminalMap.put(TE_WYSE50, "wyse50");
        terminalMap.put(TE_WYSE60_PC, "wyse60");
        terminalMap.put(TE_WYSE60_ASCII, "wyse60");
        terminalMap.put(TE_DUMB, "dumb");
        terminalMap.put(TE_ATT, "at386");
    }

    /**
     * HttpTask puts these before an exception message in a result slot; saveImport looks for them
     * in slot 0 with contains and strips their length to show the message alone.
     */
    static String MALFORMED_URL = "MalformedURLException";
    static String PROTOCOL_EXCEPTION = "Protocol Exception";
    static String CONNECT_EXCEPTION = "Connect Exception";
    static String SOCKET_TIMEOUT_EXCEPTION = "SocketTimeoutException";
    static String JSCH_EXCEPTION = "JSchException";
    static String KEY_ARRAY[] = {"", "TerminalKeyDef", "KeyboardMap", "PanelPath"};
    /**
     * pattern to use when we find a filename in the .wcf file
     */
    static String filePattern = "[\\w-_0-9]+\\.[mapkeybutwcf]{3}";
    private final String Socket_Timeout_Exception = "SocketTimeoutException";
    /**
     * Compiled once from filePattern: a name, a dot, then exactly three letters from the listed
     * set, so 'host.key' and 'x.wcf' match while 'x.txt' does not.
     */
    private static Pattern pattern = Pattern.compile(filePattern);
    /**
     * Filled by createMap with name to value pairs from the wcf text and read by getPath and
     * getMap. It is static and never cleared here, so entries from an earlier import stay unless
     * the same name is written again. createMap writes it from a task's background thread.
     */
    private static Map<String, String> map = new TreeMap<String, String>();
    boolean testing = true;
    /**
     * After onCreate this holds the base context; saveImport reads a few preference key strings
     * through it.
     */
    private Context context;
    private String httpUrl;
    /**
     * Created in saveImport and kept as a field so the HP 700 dialog callback can still write and
     * commit after saveImport has returned.
     */
    private SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getApplication();
        context = getBaseContext();
        setContentView(R.layout.activity_import_all_filetypes);
    }

    /**
     * Replaces the file name found in filePath with the file name the wcf map holds for fileType.
     *
     * @return path
     */
    public static String getPath(String filePath, String fileType) {

        // Only the first file name found in filePath is replaced, with the first file name found
        // in the map value for fileType. Example: filePath 'dir/old.key' with a map value
        // 'x/new.map' gives 'dir/new.map'. Returns null when filePath holds no matching name; the
        // map must already hold fileType, since its value is matched directly.
        Matcher matcher = pattern.matcher(filePath);
        String fileName = "";
        if (matcher.find()) {
            fileName = matcher.group();
            String newName = map.get(fileType);
            Matcher newMatcher = pattern.matcher(newName);
            return filePath.replace(fileName, newMatcher.find() ? newMatcher.group() : null);
        }
        return null;
    }

    public void importWithHttp(View view) {
        // The URL text is kept for getHttpUrl and passed as the only task argument; HttpTask
        // rejects it if it is empty.
        httpUrl = ((EditText) findViewById(R.id.editTextHttpUrl)).getText().toString();
        new HttpTask(this).execute(httpUrl);
    }

    public String getHttpUrl() {
        return httpUrl;
    }

    public void doCancel(View view){
        finish();
    }

    public void importWithSftp(View view) {
        String host = ((EditText) findViewById(R.id.sftphostinput)).getText().toString();
        String target = ((EditText) findViewById(R.id.autologin_1)).getText().toString();
        String user = ((EditText) findViewById(R.id.sftpuserinput)).getText().toString();
        String pwd = ((EditText) findViewById(R.id.sftppwdinput)).getText().toString();
        // The order must match SftpTask's indices: host 0, path 1, user 2, password 3. The
        // trailing empty string sits in the one slot the task's empty check skips, because that
        // loop stops before the last element.
        String[] args = {host, target, user, pwd, ""};
        SftpTask task = new SftpTask(this);
        task.execute(args);
    }

    public void importByPasting(View v) {
        // The clipboard is read only while the button shows the paste label. After a paste the
        // label becomes Back and the listener is replaced, so later clicks finish the activity.
        Button button = findViewById(R.id.pasteButton);
        String butContent = button.getText().toString();
        String clipboard = null;
        if (butContent.equals(getString(R.string.paste_map_file))) {
            ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            // With no clip the message is shown and clipboard stays null, so nothing below runs. A
            // clip that is neither HTML nor plain text also leaves it null, with no message.
            if ((!clipboardManager.hasPrimaryClip())) {
                TextView importedData = (TextView) findViewById(R.id.pasteTextView);
                importedData.setText("No content");
            } else if (clipboardManager.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_HTML) ||
                    clipboardManager.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                // Reading the first item's text can throw, for example when the item has no text;
                // the message is shown and the method stops.
                try {
                    ClipData clipboardData = clipboardManager.getPrimaryClip();
                    ClipData.Item item = clipboardData.getItemAt(0);
                    clipboard = item.getText().toString();
                } catch (Exception e) {
                    TextView importedData = (TextView) findViewById(R.id.pasteTextView);
                    importedData.setText(e.getMessage());
                    return;
                }
            }
        }
        if (clipboard != null) {
            // A section header is a bracketed run of one to twenty letters or commas, such as
            // [Keys]; meeting one ends the wcf entries.
            Pattern pattern = Pattern.compile("\\[[a-z,A-Z]{1,20}\\]");

            StringBuilder keyFile;
            StringBuilder mapFile;
            StringBuilder butFile;
            StringBuilder wcfFile;
            // Starts true, so key=value lines before any header are collected as wcf entries as
            // well.
            boolean wcfFileEntries = true;

            keyFile = new StringBuilder();
            mapFile = new StringBuilder();
            butFile = new StringBuilder();
            wcfFile = new StringBuilder();
            boolean butMode = false;
            // Each line is routed by prefix: define: to the key file, pckey: to the map file and
            // DATA: to the button file. The wcf check below then runs on the same line
            // independently.
            String[] allLines = clipboard.split("\n");
            for (String line : allLines) {
                // A bare 'DATA:' line switches on butMode. The next line that begins with a quoted
                // <esc>[7; sequence is then stored as 'DATA: ' plus that line, joining a record
                // split over two lines. Other lines met while butMode is on are routed normally,
                // and butMode stays on.
                if (butMode && line.startsWith("\"<esc>[7;")) {
                    butFile.append("DATA: " + line + "\n");
                    butMode = false;
                } else {
                    if (line.startsWith("define:")) {
                        keyFile.append(line + "\n");
                    } else if (line.startsWith("DATA:")) {
                        if (line.equals("DATA:")) {
                            butMode = true;
                            // Skips the wcf check, so the bare line itself is stored nowhere.
                            continue;
                        }
                        butFile.append(line + "\n");
                    } else if (line.startsWith("pckey:")) {
                        mapFile.append(line + "\n");
                    }
                    /* wcf entries run from the AniTa signature to the next section header */
                    if (line.startsWith(ANITA_SIGNATURE)) {
                        wcfFile.append(line + "\n");
                        wcfFileEntries = true;
                    } else if (pattern.matcher(line).find()) {
                        wcfFileEntries = false;
                    } else if (wcfFileEntries && line.contains("=")) {
                        wcfFile.append(line + "\n");
                    }
                }
            }
            // Slots are indexed by FileType id, the same layout the download tasks return, so
            // saveImport treats pasted and downloaded input alike.
            String[] result = new String[FileType.values().length];
            result[FileType.WCF.getId()] = wcfFile.toString();
            result[FileType.KEY.getId()] = keyFile.toString();
            result[FileType.MAP.getId()] = mapFile.toString();
            result[FileType.BUT.getId()] = butFile.toString();
            TextView textView = findViewById(R.id.pasteTextView);
            saveImport(result, textView, button);
            button.setText(getString(R.string.back));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    /**
     * Stores the imported file contents in the preferences and shows the result.
     *
     * @param fil file contents, indexed by file type id
     */
    private void saveImport(String[] fil, TextView importFileType, Button button) {

        // Slot 0 carries errors for the whole import: a 'failure' prefix or one of the
        // exception-name prefixes is cut off and the rest shown. Any of these ends the method
        // before anything is stored.
        if (fil[0].startsWith("failure")) {
            importFileType.setText(fil[0].substring(7));
            return;
        }

        if (fil[0].contains(JSCH_EXCEPTION)) {
            importFileType.setText(fil[0].substring(JSCH_EXCEPTION.length()));
            return;
        }

        if (fil[0].contains(MALFORMED_URL)) {
            importFileType.setText(fil[0].substring(MALFORMED_URL.length()));
            return;
        }

        if (fil[0].contains(CONNECT_EXCEPTION)) {
            importFileType.setText(fil[0].substring(CONNECT_EXCEPTION.length()));
            return;
        }

        if (fil[0].contains(PROTOCOL_EXCEPTION)) {
            importFileType.setText(fil[0].substring(PROTOCOL_EXCEPTION.length()));
            return;
        }

        if (fil[0].contains(CONNECT_EXCEPTION)) {
            importFileType.setText(fil[0].substring(22));
            return;
        }

        if (fil[0].contains(SOCKET_TIMEOUT_EXCEPTION)) {
            // 22 is the length of 'SocketTimeoutException', so only the message after that prefix
            // is shown.
            importFileType.setText(fil[0].substring(22));
            return;
        }

        // counts[i] is the number of usable entries of type i; a zero later reports that type as
        // 'No content' and stores nothing for it.
        int[] counts = new int[FileType.values().length];
        /* create wcf map */
        Map<String, String> fileTransferMap = new HashMap<>();
        String text = fil[FileType.WCF.getId()];

        if (text.length() > 0) {
            // After checkWcfFile each line is name=value; it is split at '=' into a map entry, and
            // a line that yields no value throws on guff[1] and is only logged.
            text = checkWcfFile(fil[FileType.WCF.getId()]);
            String[] wcfLines = text.split("\n");

            for (String conf : wcfLines) {
                try {
                    String[] guff = conf.split("=");
                    fileTransferMap.put(guff[0], guff[1]);
                } catch (Exception e) {
                    Log.i(TAG, "saveImport: creating wcf map " + e.getMessage());
                }
            }
        } /* wcf map created */
        counts[FileType.WCF.getId()] = fileTransferMap.size();

        // A button record counts only with more than ten ';'-separated fields, so 'DATA: a;b' adds
        // nothing.
        String[] butLines = fil[FileType.BUT.getId()].split("\n");
        for (String cnt : butLines) {
            if (cnt.startsWith("DATA:")) {
                String[] elem = cnt.split(";");
                if (elem.length > 10) {
                    counts[FileType.BUT.getId()]++;
                }
            }
        }

        // Map and key lines count only when they also carry a 'tx:' part.
        String[] mapLines = fil[FileType.MAP.getId()].split("\n");
        for (String cnt : mapLines) {
            if (cnt.startsWith("pckey:")) {
                if (cnt.contains("tx:")) {
                    counts[FileType.MAP.getId()]++;
                }
            }
        }
        String[] keyLines = fil[FileType.KEY.getId()].split("\n");
        for (String cnt : keyLines) {
            if (cnt.startsWith("define:")) {
                if (cnt.contains("tx:")) {
                    counts[FileType.KEY.getId()]++;
                }
            }
        }

        /* create keyfile */
        StringBuilder k = new StringBuilder(100);
        // Example: 'define: F1 tx: "abc"' splits into '', ' F1 ' and ' "abc"' and is stored as
        // 'F1tx:abc'. The -1 limit keeps an empty trailing field, so elem[2] exists even when
        // nothing follows tx:. Lines not starting with define: are copied unchanged.
        keyLines = fil[FileType.KEY.getId()].split("\n");
        for (String cnt : keyLines) {
            if (cnt.startsWith("define:") && cnt.contains("tx:")) {
                String[] elem = cnt.split("define:|tx:", -1);
                k.append(elem[1].trim() + "tx:");
                k.append(elem[2].trim().replace("\"", "") + "\n");
            } else if (!cnt.startsWith("define:")) { /* a define line without tx: defines no key */
                /* comments from pasted file end up here */
                k.append(cnt + "\n");
            }
        }
        /* keyfile created */

        int id = importFileType.getId();
        int successHeadline, errorHeadline;
        // The headline pair depends on the view that shows the result: the http and sftp views get
        // the download wording, any other view gets the pasted-content wording.
        if (id == R.id.httpTextView || id == R.id.sftpTextView) {
            successHeadline = R.string.import_files_success;
            errorHeadline = R.string.import_files_paste_failure;
        } else {
            successHeadline = R.string.import_files_success_content;
            errorHeadline = R.string.import_files_paste_failure_content;
        }

        StringBuilder statusText = new StringBuilder(getString(successHeadline));

        StringBuilder statusError = null;
        // Every write below goes into this one editor and reaches the preferences at the single
        // commit near the end, apart from the HP 700 dialog callback's own commit.
        editor = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext()).edit();

        // idx must stay in step with FileType ids, since it indexes counts and picks the type
        // name. A slot is reported as failed, as empty when its count is zero, or as imported.
        // Only KEY, BUT and MAP are stored here; the wcf slot falls to default and is applied
        // below from fileTransferMap.
        int idx = 0;
        for (String fileContent : fil) {
            FileType fileType = FileType.getFileType(idx);
            if (fileContent.startsWith("failure")) {
                if (statusError == null) {
                    statusError = new StringBuilder("\n\n" + getString(errorHeadline));
                }
                statusError.append("\n\t\t" + fileType.getName());
                statusError.append("\n\t\t\t" + fileContent.substring(7));
            } else {
                /* no file */
                if (counts[idx] == 0) {
                    if (statusError == null) {
                        statusError = new StringBuilder("\n\n" + getString(errorHeadline));
                    }
                    statusError.append("\n\t\t" + fileType.getName());
                    statusError.append("\n\t\t\tNo content");
                } else {
                    /* SUCCESS: store the file content */
                    switch (fileType) {
                        case KEY:
                            if (counts[(fileType.getId())] > 0) {
                                // The key file is stored in its rewritten form k, not as the raw
                                // slot text.
                                editor.putString(getResources().getString(R.string.current_host_keyfile), k.toString());
                            }
                            break;
                        case BUT:
                            if (counts[(fileType.getId())] > 0) {
                                editor.putString(getResources().getString(R.string.current_host_butfile), fil[FileType.BUT.getId()]);
                            }
                            break;
                        case MAP:
                            if (counts[(fileType.getId())] > 0) {
                                Log.i(TAG, "saveImport: kollar map content " + fil[FileType.MAP.getId()].length());
                                editor.putString(getResources().getString(R.string.current_host_mapfile), fil[FileType.MAP.getId()]);
                            }
                            break;
                        default:
                            break;
                    }

                    statusText.append("\n\t\t" + fileType.getName());
                }
            }
            idx++;
        }

        /* Fill in the Connection settings */
        if (fileTransferMap.size() > 0) {
            // Each entry is 'preferenceKey;wcfName'. A name the wcf lacks reaches putString as
            // null, which removes that preference, except for the terminal, which is skipped so
            // the current one stays.
            String[] preferencesKeysTable = getResources().getStringArray(R.array.preferences_keys_map);
            for (String prefKey : preferencesKeysTable) {
                /* preference key, received mapFile key */
                String[] fields = prefKey.split(";");
                /* terminal code is a special case */
                if (fields[0].equalsIgnoreCase(getString(R.string.current_host_terminal))) {
                    if (fileTransferMap.get(fields[1]) == null) continue; /* no terminal in the wcf file: keep the current one */
                    /*
                     * value from received wcf file
                     */
                    final int[] terminal = {Integer.parseInt(fileTransferMap.get(fields[1]))};
                    // VT52 and dumb are both stored as VT220; for example a wcf value of 13 is
                    // written as '2'.
                    if (terminal[0] == TE_VT52) {
                        terminal[0] = TE_VT220;
                    }
                    if (terminal[0] == TE_DUMB) {
                        terminal[0] = TE_VT220;
                    }
                    // HP 700 is first stored with its own code 14 by the putString below and
                    // committed with the rest. The dialog's OK later overwrites it with VT220 and
                    // commits again. The one-element array lets the callback change the value
                    // captured here.
                    if (terminal[0] == TE_HP700) {
                        final String[] finalFields = fields;
                        showMessage("No HP 700 emulation available, at the moment.\nReplacing with DEC vt220",
                                "OK", new Runnable() {
                                    @Override
                                    public void run() {
                                        terminal[0] = TE_VT220;
                                        editor.putString(finalFields[0], String.valueOf(terminal[0]));
                                        editor.commit();
                                    }
                                });
                    }
                    editor.putString(fields[0], String.valueOf(terminal[0]));
                } else {
                    editor.putString(fields[0], fileTransferMap.get(fields[1]));
                }
            }
            int countryIndex = 0;
            String autologinString;
            try {
                // A missing Country gives -1, and no country is then written. A present value is
                // stored as its position in countries_ids; with ids 10, 20, 30 and value 20 the
                // index is 1, and a value not in the array leaves the index at the array length.
                int countryValue = fileTransferMap.containsKey("Country") ? Integer.parseInt(fileTransferMap.get("Country")) : -1; /* no country: keep the current one */
                if (fileTransferMap.size() > 0) {
                    /* translates the country value to its index in the preferences array */
                    int[] prefs = getResources().getIntArray(R.array.countries_ids);
                    for (int prefValue : prefs) {
                        if (prefValue == countryValue) {
                            break;
                        }
                        countryIndex++;
                    }

                    // A missing AutoLogin or AutoLoginCR entry makes equals throw. The outer catch
                    // logs it and the autologin field loop below is skipped, while writes made
                    // before that point stay in the editor and are committed.
                    autologinString = fileTransferMap.get("AutoLogin");
                    boolean autologin = autologinString.equals("Yes");
                    editor.putBoolean(getString(R.string.current_host_autologin_boolean), autologin);
                    editor.putString(getString(R.string.current_host_user), fileTransferMap.get("AutoUser1"));
                    // AutoUser2 holds the password in the form decryptString undoes; a missing
                    // value throws inside decryptString.
                    editor.putString(getString(R.string.current_host_password), decryptString(fileTransferMap.get("AutoUser2")));
                    if (countryValue >= 0) editor.putInt(getString(R.string.current_host_country), countryIndex);
                    editor.putBoolean(context.getString(R.string.current_host_autologin_cr_boolean), fileTransferMap.get("AutoLoginCR").equals("Yes"));
                    /* defaults for settings the wcf file does not carry */
                    editor.putBoolean(context.getString(R.string.current_host_delay_boolean), false);
                    editor.putLong(context.getString(R.string.current_host_autologin_millis_long), 0);
                }

                // Each entry is 'preferenceKey;wcfName', and quotes and the '%null%' marker are
                // stripped from values. Entry 1 goes to the host user and entry 3, decrypted, to
                // the host password, replacing what was written above; all others go to their own
                // key. A wcf name that is absent throws on replace and skips only that entry.
                String[] autologinFields = getResources().getStringArray(R.array.autologin_fields_keys);
                for (int i = 0; i < autologinFields.length; i++) {
                    String val = null;
                    String[] mapping = autologinFields[i].split(";");
                    try {
                        val = fileTransferMap.get(mapping[1]).replace("%null%", "").replace("\"", "");
                        if (i == 1) {
                            try {
                                editor.putString(getString(R.string.current_host_user), val);
                            } catch (Exception ignore) {
                            }
                        } else if (i == 3) {
                            try {
                                editor.putString(getString(R.string.current_host_password), decryptString(val));
                            } catch (Exception ignore) {
                            }
                        } else {
                            try {
                                editor.putString(mapping[0], val);
                            } catch (Exception ignore) {
                            }
                        }
                    } catch (Exception e) {
                        /* just in case there is an issue somewhere in the settings */
                    }
                }

            } catch (Exception e) {
                Log.e(TAG, "saveImport: " + Log.getStackTraceString(e));
            }
        }
        /* commit the collected changes */
        MainActivity.loadingSettings = true;
        // loadingSettings is raised only while this commit runs and is lowered right after it.
        editor.commit();
        MainActivity.loadingSettings = false;

        // Failures are listed after the imported types in the same text.
        if (statusError != null) {
            statusText.append(statusError.toString());
        }
        importFileType.setText(statusText.toString());
        importFileType.setVisibility(View.VISIBLE);
        /* set the button to OK */
        button.setText(R.string.back);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Decrypts a password from AniTa: every character is stored as two nibble bytes, read from the end.
     *
     * @param s password from AniTa, that is encrypted
     * @return the decrypted password
     */
    private String decryptString(String s) {
        // Input is read in pairs from the end. For output char i, the byte at 2·len−2i−1 gives the
        // low nibble and the byte before it the high nibble, each reduced by one and masked to
        // four bits. The combined byte is XORed with i+94 (255−161) and inverted. For a
        // four-character input len is 2: i = 0 uses bytes 3 and 2, and i = 1 uses bytes 1 and 0. A
        // NUL result stops decoding, and the unused tail of out stays NUL in the returned String.
        // With an odd length the last character is never read.
        char[] out = new char[s.length() / 2];
        byte[] data = s.getBytes();
        int len = s.length() >> 1;
        for (int i=0;i != len; i++)
        {
            byte b1 = (byte) (((data[(len<<1) - ((i<<1)+1)] - 1) & 0x0f)), b2 = (byte) (((data[(len<<1) - ((i<<1)+2)] - 1) & 0x0f));
            if ((out[i] = (char) ~((byte) ((/*c1*/(b2) << 4) | /*c2*/ b1) ^ (i + /*UCHAR_MAX*/ 255 + -161))) == '\0')
                break;
        }
        return new String(out);
    }


    /**
     * Keeps name=value lines from the start up to the first bracketed header other than an exact
     * '[AniTa]' line. Lines are split on '=' or '[' and kept only when they give exactly two
     * parts. Example: 'Host=abc' stays, 'A=b=c' and 'Host=' are dropped, and '[AniTa]' splits into
     * '' and 'AniTa]' and comes out as '=AniTa]'.
     */
    private String checkWcfFile(String text) {

        Pattern pattern = Pattern.compile("\\[[a-z,A-Z]{1,20}\\]");

        String[] allConnLines = text.split("\n");
        StringBuilder wcfFile = new StringBuilder();
        for (String line : allConnLines) {
            Matcher matcher = pattern.matcher(line);
            if (line.equals("[AniTa]") || !matcher.find()) {
                String[] keyValue = line.split("[=\\[]");
                if (keyValue.length == 2) {
                    line = keyValue[0] + "=" + keyValue[1] ;
                    wcfFile.append(line + "\n");
                }
            } else {
                break;
            }
        }
        text = wcfFile.toString();
        return text;
    }

    /**
     * Returns the static map itself, so callers see later createMap writes.
     */
    public static Map<String, String> getMap() {
        return map;
    }

    /**
     * @param wcfFile the wcf file from AniTa
     * @return import successful or error message
     */
    private String createMap(String wcfFile) {
        String status;

        // Uses the same header and two-part rules as checkWcfFile but writes each pair into the
        // static map. The signature may appear anywhere for the text to be accepted, but reading
        // still starts at the first line.
        if (wcfFile.contains(ANITA_SIGNATURE)) {
            Pattern pattern = Pattern.compile("\\[[a-z,A-Z]{1,20}\\]");
            String[] allConnLines = wcfFile.split("\n");
            for (String line : allConnLines) {
                Matcher matcher = pattern.matcher(line);
                if (line.equals("[AniTa]") || !matcher.find()) {
                    String[] keyValue = line.split("[=\\[]");
                    if (keyValue.length == 2) {
                        map.put(keyValue[0], keyValue[1]);
                    }
                } else {
                    break;
                }
            }
            status = "Import successful";
        } else {
            status = "Please, provide a AniTa .wcf file!";
        }
        return status;
    }

    public void importMethodSelected(View v) {
        // The fragment is picked by the radio button's visible label, so these case strings must
        // match the layout's labels; any other label returns without committing the transaction.
        String text = (String) ((RadioButton) v).getText();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setReorderingAllowed(true);
        Class<? extends Fragment> fr;
        switch (text) {
            case "http":
                fr = HttpImportFragment.class;
                break;
            case "sFtp":
                fr = SftpFragment.class;
                break;
            case "Paste file":
                fr = LocalFileFragment.class;
                break;
            default:
                return;
        }
        fragmentTransaction.replace(R.id.importFragmentView, fr, null).commit();
    }

    private int getTerminal(int value) {
        // Maps a wcf terminal code to an Enums.Terminal id: ADDS codes to Ansi X3.64, Wyse codes
        // to Wyse 50, and every other code to DEC VT220.
        int result = Enums.Terminal.DecVT220.getId();
        if (isAddsTerminal(value)) {
            /* No emulation for ADDS terminals, change to Ansi */
            result = Enums.Terminal.Ansi_X3_64.getId();
        } else if (isWyseTerminal(value)) {
            /* Wyse setting to Wyse 50 */
            result = Enums.Terminal.Wyse_50.getId();
        }

        return result;
    }

    /**
     * @param message  for the Alert dialog
     * @param posTitle positive button label
     * @param posTask  the post to execute on positive button click
     */
    private void showMessage(String message, String posTitle, final Runnable posTask) {
        // The task is posted to a Handler after dismiss, so it runs on a later pass of the
        // clicking thread's looper rather than inside the click callback. The dialog has only an
        // OK button, so it is the only way the task runs.
        AlertDialog.Builder messageBox = new AlertDialog.Builder(this);
        messageBox.setIcon(android.R.drawable.ic_dialog_alert);
        messageBox.setMessage(message);
        messageBox.setPositiveButton(posTitle, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface arg0, int arg1) {
                arg0.dismiss();
                new Handler().post(posTask);
            }
        });
        messageBox.show();

    }

    /**
     * @param value terminal value
     * @return true if ADDS terminal else false
     */
    public boolean isAddsTerminal(int value) {
        return (value == TE_ADDS || value == TE_ADDS60);
    }

    /**
     * @param value terminal value
     * @return true if ANSI or SCO
     */
    public boolean isScoTerminal(int value) {
        // 4 and 55 are TE_SCO and TE_SCOANSI.
        return (value == 4 || value == 55);
    }

    /**
     * @param value terminal value
     * @return true if Wyse terminal else false
     */
    public boolean isWyseTerminal(int value) {
        return (value == TE_WYSE50 || value == TE_WYSE60_PC ||
                value == TE_WYSE60_ASCII);
    }

    /**
     * @param value terminal value
     * @return true if Dec terminal else false
     */
    public boolean isDecTerminal(int value) {
        // VT52 counts as DEC here, while saveImport replaces it with VT220 on import.
        return (value == TE_VT220 || value == TE_VT100 || value == TE_VT320 ||
                value == TE_VT420 || value == TE_VT420PC ||
                value == TE_VT520 || value == TE_VT520PC ||
                value == TE_VT525 || value == TE_VT525PC ||
                value == TE_LINUX || value == TE_TM220 ||
                value == TE_VT52);
    }

    /**
     * @param value terminal value
     * @return true if HP terminal else false
     */
    public boolean isHpTerminal(int value) {
        return (value == TE_HP700);
    }

    /**
     * Downloads the import files over http, one per file type, from the folder of the given URL.
     * <p>
     * returns the file contents, indexed by file type id
     */
    static class HttpTask extends AsyncTask<String, String, String[]> {
        /**
         * Held weakly so the activity can be collected while a download runs; onPostExecute
         * returns early when it is gone or destroyed.
         */
        private WeakReference<ImportSettingsActivity> activityRef;
        /**
         * Set in onPreExecute and hidden again in onPostExecute.
         */
        ProgressBar progressBar = null;

        public HttpTask(ImportSettingsActivity activity) {
            activityRef = new WeakReference<ImportSettingsActivity>(activity);
        }

        @Override
        protected void onPostExecute(String[] fil) {
            if (activityRef.get() == null || activityRef.get().isDestroyed()) return; /* the activity is gone, e.g. recreated on rotation */
            Button button = activityRef.get().findViewById(R.id.httpButton);
            try {
                // Re-enabling the button and hiding the bar are wrapped so a failure there is only
                // logged. The results then go to saveImport with the cancel button, which it turns
                // into Back.
                button.setEnabled(true); // NOSONAR
                progressBar.setVisibility(View.GONE);
            } catch (Exception e) {
                Log.i(TAG, "onPostExecute: e " + e.getMessage());
            }
            activityRef.get().saveImport(fil, (TextView) activityRef.get().findViewById(R.id.httpTextView),
                    (Button) activityRef.get().findViewById(R.id.button_cancel_import));
        }

        @Override
        protected void onPreExecute() {
            progressBar = (ProgressBar) activityRef.get().findViewById(R.id.progressBarhttp);
            TextView importedFile = activityRef.get().findViewById(R.id.httpTextView);
            importedFile.setText(activityRef.get().getText(R.string.empty));
            Button button = activityRef.get().findViewById(R.id.httpButton);
            button.setEnabled(false);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String[] doInBackground(String... strings) {
            String httpUrl;
            ImportSettingsActivity activity = activityRef.get();
            // One slot per file type id; a slot left empty means that type was not fetched. A null
            // or empty argument fails the whole import through slot 0.
            String[] result = new String[]{"", "", "", ""};
            for (String input : strings) {
                if (input == null || input.isEmpty()) {
                    result[0] = failure + "Please, provide the necessary parameters!";
                    return result;
                }
            }

            String error = null;
            URLConnection urlConnection = null; // NOSONAR
            try {
                // toURI rejects some text that the URL constructor accepts; either failure ends
                // the task with a 'failure' message in slot 0.
                new URL(strings[0]).toURI();
            } catch (MalformedURLException e) {
                /* the URL is not in a valid form */
                error = "Malformed URL";
            } catch (URISyntaxException e) {
                /* the URL is not in a valid form */
                error = "Invalid URL";
            }
            if (error != null) {
                result[0] = failure + error;
                return result;
            }

            httpUrl = strings[0];
            // Everything after the last '/' is dropped and each type's name is appended; for
            // example '.../dir/x.wcf' gives the base '.../dir/'.
            String baseUrl = httpUrl.substring(0, httpUrl.lastIndexOf("/") + 1);

            URL url;
            FileType[] types = FileType.values();
            for (FileType type : types) {
                try {
                    urls[type.getId()] = baseUrl + type.getName();
                    url = new URL(urls[type.getId()]);
                    urls[type.getId()] = baseUrl + type.getName();
                    urlConnection = url.openConnection();
                    /* set time out on connect at 3 seconds */
                    urlConnection.setConnectTimeout(3000);
                    // The file is read line by line and rejoined with '\n', so CR LF endings
                    // become LF and every line, the last included, ends with a newline.
                    BufferedReader bin = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    String decodedString;
                    StringBuilder temp = new StringBuilder();
                    while ((decodedString = bin.readLine()) != null) {
                        temp.append(decodedString + "\n");
                    }
                    bin.close();

                    if (urlConnection instanceof HttpsURLConnection) {
                        ((HttpsURLConnection) urlConnection).disconnect();
                    } else {
                        ((HttpURLConnection) urlConnection).disconnect();
                    }
                    result[type.getId()] = temp.toString();
                    // Slot 0 is also parsed into the shared map right away, still on this
                    // background thread.
                    if (type.getId() == 0) {
                        /* sets the HashMap */
                        activity.createMap(temp.toString());
                    }
                } catch (SocketTimeoutException e) {
                    // The message is reworded, with 'failed' capitalized and 'from' moved to a new
                    // line, and stored behind the exception-name prefix rather than 'failure'.
                    result[type.getId()] = SOCKET_TIMEOUT_EXCEPTION + e.getMessage().replace("failed",
                            "Failed").replace("from", "\nfrom");
                    // Timeouts, refused connections, protocol and URL errors stop the loop, so
                    // later slots stay empty and saveImport reports them as 'No content'.
                    break;
                } catch (ConnectException e) {
                    result[type.getId()] = CONNECT_EXCEPTION + e.getMessage();
                    break;
                } catch (ProtocolException e) { // NOSONAR
                    result[type.getId()] = PROTOCOL_EXCEPTION + e.getMessage(); // NOSONAR
                    break;
                } catch (MalformedURLException e) {
                    result[type.getId()] = MALFORMED_URL + e.getMessage();
                    break;
                } catch (FileNotFoundException fe) {
                    // A missing file or any other error marks only this slot, and the loop goes on
                    // to the next type.
                    result[type.getId()] = failure + "File not found: " + type.getName();
                } catch (Exception e) {
                    result[type.getId()] = failure + e.getClass().getName() +
                            "stacktrace=" + e.getStackTrace();
                    Log.e(TAG, Log.getStackTraceString(e));
                } finally {
                    if (urlConnection != null) {
                        if (urlConnection instanceof HttpsURLConnection) {
                            ((HttpsURLConnection) urlConnection).disconnect();
                        } else {
                            ((HttpURLConnection) urlConnection).disconnect();
                        }
                    }
                }
            }

            for (int i = 0; i < 4; i++) {
                /* only the length, the wcf file holds the autologin credentials */
                Log.i(TAG, "fil==" + result[i].length() + "==");
            }
            return result;
        }
    }

    /**
     * Async task for downloading from SFTP server
     */
    static class SftpTask extends AsyncTask<String, String, String[]> {

        /**
         * Positions in doInBackground's argument array; importWithSftp builds the array in this
         * order.
         */
        public static final int PATH = 1;
        static final int USER = 2;
        static final int PWD = 3;
        static final int TARGET = 4;
        static final int HOST = 0;
        /**
         * Four slots indexed by type id, empty until filled; the array is returned as it stands.
         */
        private String[] results = new String[]{"", "", "", ""};
        WeakReference<ImportSettingsActivity> weakReference;

        private String url;

        public SftpTask(ImportSettingsActivity activity) {
            super();
            weakReference = new WeakReference<ImportSettingsActivity>(activity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ImportSettingsActivity activity = weakReference.get();
            TextView importFileType = activity.findViewById(R.id.sftpTextView);
            importFileType.setText(activity.getText(R.string.empty));
            ProgressBar progressBar = activity.findViewById(R.id.progressBar);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String[] files) {
            // Only the lengths are logged, never the contents.
            for (String f : files) {
                Log.i(TAG, "onPostExecute: fil " + f.length());
            }
            if (files[0].startsWith("failure")) {
                Log.i(TAG, "onPostExecute: failure " + files[0]);
            }
            ImportSettingsActivity activity = weakReference.get();
            if (activity == null || activity.isDestroyed()) return; /* the activity is gone, e.g. recreated on rotation */
            Button button = activity.findViewById(R.id.buttonImportsFtp);
            button.setEnabled(true); // NOSONAR
            activity.findViewById(R.id.progressBar).setVisibility(View.GONE);
            // Unlike HttpTask, this passes the sftp import button, which saveImport turns into
            // Back.
            activity.saveImport(files, (TextView) activity.findViewById(R.id.sftpTextView),
                    button);
        }

        @Override
        protected String[] doInBackground(String... strings) {
            url = strings[1];
            JSch jsch = new JSch();
            ImportSettingsActivity activity = weakReference.get();
            // The last argument is left out of the check, because importWithSftp passes an empty
            // string there.
            for (int i = 0; i < strings.length - 1; i++) {
                if (strings[i] == null || strings[i].isEmpty()) {
                    Log.e(TAG, "input==" + strings[i] + "==");
                    results[0] = failure + "Please, provide the necessary parameters!";
                    return results;
                }
            }
            Session session = null;
            ChannelSftp channel = null;
            String host = strings[0];
            int port = 22;
            try {
                // A 'host:port' value sets the port. Any other form, including more than one
                // colon, keeps port 22 and the full text as host. A non-numeric port throws and is
                // reported as a failure in slot 0.
                String[] hostParts = host.split(":");
                if (hostParts.length == 2) {
                    port = Integer.parseInt(hostParts[1]);
                    host = hostParts[0];
                }

                session = jsch.getSession(strings[2], host, port);
                session.setPassword(strings[3]);
                // The host key check runs before session.connect and is given the app's files
                // directory; both connects wait at most 3000 ms.
                SshTransport.checkHostKey(jsch, session, activity.getFilesDir());
                session.connect(3000);

                channel = (ChannelSftp) session.openChannel("sftp");
                channel.connect(3000);
                try {
                    FileType[] types = FileType.values();
                    for (FileType type : types) {
                        // The same folder rule as HttpTask: the remote path up to its last '/'
                        // plus each type name. A path without '/' gives the bare type name,
                        // resolved from the login directory.
                        String filePath = strings[PATH].substring(0, strings[PATH].lastIndexOf("/") + 1);
                        filePath += type.getName();
                        Log.i(TAG, filePath);
                        try {
                            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                            channel.get(filePath, byteArrayOutputStream);
                            // Bytes are decoded with the platform charset and CR LF is turned into
                            // LF.
                            results[type.getId()] = new String(byteArrayOutputStream.toByteArray()).replace("\r\n", "\n");
                            if (type.getId() == 0) {
                                /* Create HashMap from the received AniTa wcf file */
                                activity.createMap(results[type.getId()]);
                            }
                        } catch (SftpException e) {
                            // A missing or unreadable file marks only its own slot, and the loop
                            // goes on.
                            results[type.getId()] = failure + "Unable to load File: " + e.getMessage();
                        }
                    }
                } catch (Exception e) {
                    Log.i(TAG, "Exception " + e.getMessage());
                    Log.e(TAG, Log.getStackTraceString(e));
                    results[0] = failure + e.getMessage();
                }
            } catch (JSchException e) {
                Log.i(TAG, "doInBackground: " + e.getMessage());
                String errorMsg = e.getMessage();
                // The message is cut from its first colon on, keeping the colon; a message with no
                // colon, or one starting with it, is kept whole.
                int ix = errorMsg.indexOf(":");
                if (ix > 0) {
                    errorMsg = errorMsg.substring(ix);
                }
                results[0] = failure + errorMsg;
            } catch (Exception e) {
                results[0] = failure + e.getMessage();
            } finally {
                // Both are closed whatever happened; the null checks cover failures that occur
                // before they were opened.
                if (channel != null) {
                    channel.exit();
                }
                if (session != null) {
                    session.disconnect();
                }
            }
            return results;
        }
    }
}
