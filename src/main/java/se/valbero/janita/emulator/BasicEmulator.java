package se.valbero.janita.emulator;

import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import androidx.preference.PreferenceManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;

import se.valbero.janita.ConfigInfo;
import se.valbero.janita.Debug;
import se.valbero.janita.MacroString;
import se.valbero.janita.android.AnitaAndroid;
import se.valbero.janita.android.Database;
import se.valbero.janita.android.Janita;
import se.valbero.janita.android.R;
import se.valbero.janita.emulator.escape.EscapeHandler;
import se.valbero.janita.emulator.escape.UnsupportedEscapeCodeHandler;
import se.valbero.janita.virtualkey.KeyboardKeyMap;
import se.valbero.janita.virtualkey.SendstringParser;
import se.valbero.janita.virtualkey.VirtualKeyMap;

public class BasicEmulator implements Emulator {

    public static int counter;
    public static int counter2;
    public static int interruptCounter;

    protected long inputBufferInterval = 2;
    protected int charsRead;

    protected Map<String, String> virtualKeys = new TreeMap<String, String>();

    protected EmulatorBuffer buffer;

    String TAG = "BasicEmulatorTag";
    String emulatortag = "BasicEmulator";

    boolean emulatorDebug = false;

    protected Janita myJanita = null;

    public int maxcols = 80;
    public int maxrows = 24;
    final int maxnumtabs = 80;
    final int escBuffer_sz = 1000;

    int autologinoff;
    int autologinpos;

    protected Emulator emulator;

    @Override
    public void setEmulator(Emulator emulator) {
        this.emulator = emulator;
    }

    @Override
    public void setInputBufferInterval(long inputBufferInterval) {
        this.inputBufferInterval = inputBufferInterval;
    }

    private Rect rect;
    boolean insertmode = false;
    static boolean c_localecho;
    static boolean c_newline;
    static String c_answerback;
    static boolean c_autowrap;
    static int c_terminal;
    static boolean c_truebold;
    static boolean c_trueunderline;

    /**
     * if false attributes are taken from c_attributes as specified in Settings
     */
    static boolean c_usehostcolor = true;

    boolean c_autologin;
    boolean c_autologincr;
    boolean c_sendwakeup;
    List<String> c_autohost;
    List<String> c_autouser;

    boolean c_do_delay_reply;
    /**
     * Hur många ms skall vi vänta med att skicka svaret efter att vi sett ord som User/Login etc.
     */
    long c_autocrdelay;

    boolean c_blankautologin;

    private boolean delayScoResponse;
    private EscapeHandler escapeHandler;

    /**
     * Protected Mode är aktiv om dispprotected <>0
     */
    int dispprotected;
    int doprotected;
    int kalle;
    int test = 0;
    int autoLoginIndex;
    int par_no;
    int curfonttype;
    int currentForegroundColor;
    int curbgcolor;
    int normalfgcolor;
    int normalbgcolor;
    int reversefgcolor;
    int reversebgcolor;
    int bold;
    int blank;
    int reverse;
    int blinking;
    int underline;
    int xchar;
    int ychar;
    int xoffset;
    int yoffset;
    int toprow;
    int bottomrow;

    int inescape;

    boolean connected;

    int inprinting;
    int runcommandpos;
    int blankloginoff;
    char escBuffer[]; /* Buffer for escape sequence */
    int params[];
    public boolean blankautologin;
    char inruncommand;
    int[] c_attributes_fg;
    int[] c_attributes_bg;
    String c_enabledisplay;
    int c_blankscreentimeout;

    protected KeyboardKeyMap keyboardKeyMap;

    String target = "_blank";

    int[] c_printerMode;
    String[] c_printerName;
    String[] c_printerExec;
    int[] c_tabstops;
    int c_numtabs;
    private int column;
    private int row;
    private List<Character> tempBuffer;
    private AnitaAndroid anitaAndroid;

    private StringBuilder currentAutohost = new StringBuilder();

    public BasicEmulator(AnitaAndroid anitaAndroid) {
        this.anitaAndroid = anitaAndroid;
        escBuffer = new char[escBuffer_sz];
        params = new int[params_sz];
        emulator = this;
    }

    public void init(Janita myJanita, boolean keepCursor) {
        this.myJanita = myJanita;
        rect = new Rect();
        do_reset(keepCursor);

    }

    public void initKeyboard(KeyboardKeyMap keyboardKeyMap) {
        this.keyboardKeyMap = keyboardKeyMap;
    }

    public void initKeyboard(VirtualKeyMap keyboardKeyMap) {
        if (Debug.Emulator) Log.v(TAG, "init_keyboard");
    }

    public String get_emulation() {
        switch (c_terminal) {
            case TE_VT100:
                return "vt100";
            case TE_VT220:
                return "vt220";
            case TE_TM220:
                return "tm220";
            case TE_WYSE60_PC:
            case TE_WYSE60_ASCII:
                return "wyse60";
            case TE_WYSE50:
                return "wyse50";
            case TE_SCO:
                return "ansi";
            case TE_VT320:
                return "vt320";
            case TE_ATT:
                return "at386";
            case TE_ANSI:
                return "uterm";
        }
        return "dumb";
    }

    /**
     * Load the settings, and load and decrypt the autologin sequence from the data base
     */

    public void loadParameterValues() {

        c_localecho = ConfigInfo.getParameterBoolean("localecho", false);
        c_autowrap = ConfigInfo.getParameterBoolean("autowrap", true);

        c_newline = ConfigInfo.getParameterBoolean("newline", false);
        c_answerback = ConfigInfo.getParameterMnemonicString("answerback", "");

        c_terminal = ConfigInfo.getParameterInt("terminal", TE_DEFAULT);

        c_truebold = ConfigInfo.getParameterBoolean("truebold", false);
        c_trueunderline = ConfigInfo.getParameterBoolean("trueunderline", true);
        c_usehostcolor = ConfigInfo.getParameterBoolean("usehostcolor", false);

        c_attributes_fg = new int[IX_ATTRIBUTE_SZ];
        c_attributes_bg = new int[IX_ATTRIBUTE_SZ];
        c_attributes_fg[0] = ConfigInfo.getParameterRange("NormalFgColor", 3, 2, 19);
        c_attributes_bg[0] = ConfigInfo.getParameterRange("NormalBgColor", 9, 2, 19);
        c_attributes_fg[1] = ConfigInfo.getParameterRange("BoldFgColor", 13, 2, 19);
        c_attributes_bg[1] = ConfigInfo.getParameterRange("BoldBgColor", 9, 2, 19);
        c_attributes_fg[2] = ConfigInfo.getParameterRange("ReversedFgColor", 16, 2, 19);
        c_attributes_bg[2] = ConfigInfo.getParameterRange("ReversedBgColor", 3, 2, 19);
        c_attributes_fg[3] = ConfigInfo.getParameterRange("BoldReversedFgColor", 9, 2, 19);
        c_attributes_bg[3] = ConfigInfo.getParameterRange("BoldReversedBgColor", 13, 2, 19);
        c_attributes_fg[4] = ConfigInfo.getParameterRange("UnderlineFgColor", 6, 2, 19);
        c_attributes_bg[4] = ConfigInfo.getParameterRange("UnderlineBgColor", 9, 2, 19);
        c_attributes_fg[5] = ConfigInfo.getParameterRange("BoldUnderlineFgColor", 16, 2, 19);
        c_attributes_bg[5] = ConfigInfo.getParameterRange("BoldUnderlineBgColor", 9, 2, 19);
        c_attributes_fg[6] = ConfigInfo.getParameterRange("ReversedUnderlineFgColor", 9, 2, 19);
        c_attributes_bg[6] = ConfigInfo.getParameterRange("ReversedUnderlineBgColor", 6, 2, 19);
        c_attributes_fg[7] = ConfigInfo.getParameterRange("BoldReversedUnderlineFgColor", 17, 2, 19);
        c_attributes_bg[7] = ConfigInfo.getParameterRange("BoldReversedUnderlineBgColor", 18, 2, 19);

        c_attributes_fg[8] = ConfigInfo.getParameterRange("BlinkingFgColor", 17, 2, 19);
        c_attributes_bg[8] = ConfigInfo.getParameterRange("BlinkingBgColor", 18, 2, 19);
        c_attributes_fg[9] = ConfigInfo.getParameterRange("BlinkingBoldFgColor", 17, 2, 19);
        c_attributes_bg[9] = ConfigInfo.getParameterRange("BlinkingBoldBgColor", 18, 2, 19);
        c_attributes_fg[10] = ConfigInfo.getParameterRange("BlinkingReversedFgColor", 17, 2, 19);
        c_attributes_bg[10] = ConfigInfo.getParameterRange("BlinkingReversedBgColor", 18, 2, 19);
        c_attributes_fg[11] = ConfigInfo.getParameterRange("BlinkingBoldReversedFgColor", 17, 2, 19);
        c_attributes_bg[11] = ConfigInfo.getParameterRange("BlinkingBoldReversedBgColor", 18, 2, 19);
        c_attributes_fg[12] = ConfigInfo.getParameterRange("BlinkingUnderlineFgColor", 17, 2, 19);
        c_attributes_bg[12] = ConfigInfo.getParameterRange("BlinkingUnderlineBgColor", 18, 2, 19);
        c_attributes_fg[13] = ConfigInfo.getParameterRange("BlinkingBoldUnderlineFgColor", 17, 2, 19);
        c_attributes_bg[13] = ConfigInfo.getParameterRange("BlinkingBoldUnderlineBgColor", 18, 2, 19);
        c_attributes_fg[14] = ConfigInfo.getParameterRange("BlinkingReversedUnderlineFgColor", 17, 2, 19);
        c_attributes_bg[14] = ConfigInfo.getParameterRange("BlinkingReversedUnderlineBgColor", 18, 2, 19);
        c_attributes_fg[15] = ConfigInfo.getParameterRange("BlinkingBoldReversedUnderlineFgColor", 17, 2, 19);
        c_attributes_bg[15] = ConfigInfo.getParameterRange("BlinkingBoldReversedUnderlineBgColor", 18, 2, 19);

        // tabbstopp

        String tabdefault = "1,9,17,25,33,41,49,57,65,73";
        String tabstr;

        tabstr = ConfigInfo.getParameterString("tabs", tabdefault);
        c_numtabs = 0;
        c_tabstops = new int[maxnumtabs];
        if (tabstr.length() != 0) {
            StringTokenizer tok = new StringTokenizer(tabstr, ",");
            while (tok.hasMoreTokens()) {
                String tabPos = tok.nextToken();
                c_tabstops[c_numtabs] = Integer.parseInt(tabPos) - 1;
                c_numtabs++;
                if (c_numtabs == maxnumtabs)
                    break;
            }
        }

        //autologin

        SharedPreferences sp =
                PreferenceManager.getDefaultSharedPreferences(anitaAndroid);
        c_autologin = sp.getBoolean(anitaAndroid.getString(R.string.current_host_autologin_boolean), false);
        if (!c_autologin)
            return;

        c_autologincr = sp.getBoolean(anitaAndroid.getBaseContext().getString(R.string.current_host_autologin_cr_boolean), true);
        c_do_delay_reply = sp.getBoolean(anitaAndroid.getBaseContext().getString(R.string.current_host_delay_boolean), false);
        c_autocrdelay = sp.getLong(anitaAndroid.getBaseContext().getString(R.string.current_host_autologin_millis_long), 0);

        c_sendwakeup = sp.getBoolean("sendwakeup", false);

        int idValue = sp.getInt(this.anitaAndroid.getString(R.string.current_host_id), 0);
        List<String> autologinValues = null;
        Database database = new Database(anitaAndroid.getBaseContext()).open();
        autologinValues = database.getAutologinValues(String.valueOf(idValue));
        database.close();
        String protocol = sp.getString(anitaAndroid.getString(R.string.current_host_protocol), "TELNET");
        int decryptButton = protocol.equalsIgnoreCase("TELNET") ? 3 : -1;

        if (autologinValues == null) {
            Log.i(TAG, "loadParameterValues: ingen lista för autologin!!!");
            c_autologin = false;
            return;
        }

        c_autohost = new ArrayList<String>();
        c_autouser = new ArrayList<String>();

        int m = 0;

        if (params == null) {
            c_autologin = false;
        } else {
            // values are stored as host/user pairs
            m = protocol.equalsIgnoreCase("TELNET") ? 0 : 4;

            while (m < 14) {
                c_autohost.add(autologinValues.get(m));

                m = m + 1;

                if (m == decryptButton) {
                    c_autouser.add(decryptString(autologinValues.get(m)));
                } else {
                    c_autouser.add(autologinValues.get(m));
                }
                m = m + 1;
            }
        }

        int check2 = 0;
        while (check2 < c_autohost.size()) {
            if (c_autohost.get(check2) != null && c_autohost.get(check2).length() != 0) {
                if (c_autouser.get(check2) == null) {
                    c_autouser.set(check2, "");
                }
                check2++;
            } else {
                // ta bort listitem om hosten är tom
                c_autouser.remove(check2);
                c_autohost.remove(check2);
            }
        }

        for (int kk = 0; kk < c_autohost.size(); kk++) {
            Log.i(TAG, kk + " " + c_autohost.get(kk));
        }
        c_blankscreentimeout = ConfigInfo.getParameterInt("blankscreentimeout", 5);
        c_blankautologin = sp.getBoolean("blankautologin", false);
        blankautologin = c_blankautologin;
        c_enabledisplay = ConfigInfo.getParameterMnemonicString("enabledisplay", "<esc>[y");
    }

    private String decryptString(String str) {
        int str_sz = str.length();
        char result[] = new char[str_sz / 2];
        byte[] str_buf = str.getBytes();
        int aa = 0;

        // each result char is built from two input bytes (high and low nibble), read from the end
        for (aa = 0; aa != (str_sz >> 1); aa++) {

            byte high = (byte) ((((str_buf[(str_sz >> 1) * 2 - (aa * 2 + 2)]) - 1) & 0x0f) << 4);
            byte value = (byte) ((((str_buf[(str_sz >> 1) * 2 - (aa * 2 + 1)]) - 1) & 0x0f) | high);
            result[aa] = (char) ~(value ^ (aa + 94));
            if (result[aa] == 0) {
                break;
            }

        }
        Log.i(TAG, "AutomaticLogin.decryptString()");

        return new String(result);
    }

    public void connected() {
        connected = true;
        autologinpos = 0; // reset current autologin position
        autologinoff = 0;
    }

    public void do_refresh() {
        if (Debug.Emulator) Log.v(TAG, "setEmpty");
        rect.setEmpty();
    }

    public void make_dirty() {
        rect.top = 1;
        rect.left = 1;
        rect.bottom = 1000;
        rect.right = 1000;
    }

    public void make_dirty(int row, int col) {
        rect.left = Math.min(rect.left, col);
        rect.right = Math.max(rect.left, col);
        rect.top = Math.min(rect.top, row);
        rect.bottom = Math.max(rect.bottom, row);
    }

    public synchronized void display(String str) {

        doChar(ASCII_CR);
        doChar(ASCII_LF);
        receive(str);
    }

    private void check_blank_screen(char c) {

        if (blankautologin) {
            if (c != c_enabledisplay.charAt(blankloginoff)) {
                blankloginoff = 0;
            } else {
                blankloginoff++;

                if (blankloginoff == c_enabledisplay.length()) {

                    blankautologin = false;
                    refresh_all();
                }
            }
        }
    }

    private void check_auto_login(char c) {

        char[] seq1 = new char[50];

        if (c_autologin) {
            if (currentAutohost.length() == 0) {
                if (c_autohost.size() > 0) {
                    currentAutohost.append(c_autohost.get(0));
                } else {
                    c_autologin = false;
                    return;
                }
            }

            if (currentAutohost.charAt(0) != c) {
                /* Current byte does not match, start over with the whole host string */
                currentAutohost.replace(0, currentAutohost.length(), c_autohost.get(0));
            } else {
                /* Current byte matches, drop the matched character */
                currentAutohost.delete(0, 1);
                if (currentAutohost.length() == 0) {
                    String userString = c_autouser.get(0);
                    if (c_autologincr) {
                        userString += "\r";
                    }
                    List userStringAsList = SendstringParser.parseSendsting(userString);
                    int loop = 0;
                    Iterator<Character> q = userStringAsList.iterator();
                    while (q.hasNext()) {
                        char x = (q.next()).charValue();
                        seq1[loop] = x;
                        loop++;
                    }

                    if (c_do_delay_reply && c_autocrdelay > 0) {
                        long delay = c_autocrdelay;
                        try {
                            Thread.sleep(delay);
                        } catch (InterruptedException e) {
                        }
                    } else {
                        if (delayScoResponse) {
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                            }
                        }
                    }
                    String str = new String(seq1, 0, userStringAsList.size());
                    Log.i(TAG, "check_auto_login: sänder kalle");

                    tx(str, c_localecho);

                    c_autohost.remove(0);
                    c_autouser.remove(0);
                }
            }
        }
    }

    public synchronized void receive(String str, boolean cr) {
        Log.i(TAG, "receive str, boolean");

        if (Debug.emulator_printdebug)
            System.out.println("emulator.receive() string=" + str);

        char[] chars = str.toCharArray();

        charsRead = chars.length;

        for (char c : chars) {

            receive(c);

        }

    }

    public synchronized void receive(String str) {
        if (Debug.emulator_printdebug)
            System.out.println("emulator.receive() string=" + str);

        Log.i(TAG, "receive String");
        if (str == null)
            return;
        char[] chars = str.toCharArray();
        for (char c : chars) {

            receive(c);

        }

    }

    public void scrollToBottom() {
        scrollToBottom(100);
    }

    public void scrollToBottom(int scrollspeed) {
    }

    public void receive(char c) {

        // Drawn first: where the automatic-login reply fails, only the reply fails
        emulator.doChar(c);

        if (c_autologin) {
            check_auto_login(c);
        }

    }

    public void receive(Object buffer, int read) {
        Log.i(TAG, "receive object " + read);
        byte[] b = (byte[]) buffer;
        for (int i = 0; i < read; i++) {

            receive((char) (b[i] & 0xff));

        }
    }

    public void disconnect() {
        connected = false;
        if (buffer != null)
            buffer.clear();
    }

    private synchronized void tx(String instr, boolean echo) {
        if (Debug.sendDebug)
            System.out.println("emulator.tx(String instr, booleane echo) " + instr + ", " + echo);
        instr = myJanita.getTranslate().toHost(instr);
        if (echo)
            this.receive(instr);
        try {
            myJanita.getTransport().write(instr);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private synchronized void tx(char inchr, boolean echo) {
        inchr = myJanita.getTranslate().toHost(inchr);
        if (echo)
            this.receive(inchr);
        try {
            myJanita.getTransport().write(inchr);
        } catch (IOException e) {
            this.display(e.toString());
        }
    }

    private byte[] prepareIntArray(int[] data) {
        byte tmpain[] = new byte[data.length];
        for (int x = 0; x < data.length; x++) {
            char inchr = (char) data[x];
            inchr = myJanita.getTranslate().toHost(inchr);
            tmpain[x] = (byte) inchr;
            if (c_localecho)
                this.receive(inchr);
        }
        return tmpain;
    }

    public synchronized void sendWithMacro(String string) {
        tx(MacroString.runString((AnitaAndroid) myJanita, string, keyboardKeyMap), c_localecho);
    }

    public synchronized void sendWithoutMacro(String string) {
        tx(string, c_localecho);
    }

    public synchronized void send(char inchr) {
        tx(inchr, c_localecho);
    }

    public synchronized void sendWithMacro(int[] data) {
        byte[] bytes = prepareIntArray(data);
        try {
            myJanita.getTransport().write(bytes);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    boolean IsWyseTerminal() {
        switch (c_terminal) {
            case TE_WYSE60_PC:
            case TE_WYSE60_ASCII:
            case TE_WYSE50:
                return true;
            default:
                return false;
        }
    }

    boolean IsDecTerminal() {
        switch (c_terminal) {
            case TE_VT100:
            case TE_VT220:
            case TE_TM220:
            case TE_VT320:
                return true;
            default:
                return false;
        }
    }

    public void doZapLines(int numLines,
                           int row) {
        doZapLines(numLines, row, ' ', 0);
    }

    public void doZapLines(int numLines,
                           int row,
                           char color,
                           int shortOrLong)

    {
        for (int r = row; r != row + numLines; r++) {
            for (int col = 0; col != maxcols; col++) {
                myJanita.getScreen().getChars()[r][col] = color;

            }
        }
    }

    public void doZapEol(int row, int column) {
        doZapEol(row, column, ' ', 0); /* ZAP end-of-line */
    }

    public void doZapEol(int row,
                         int col,
                         char color,
                         int shortOrLong) {
        myJanita.zapEol(row, col, color);
    }

    public void doZapBol(int row, int col) {
        doZapBol(row, col, ' ', 0);
    }

    public void doZapBol(int row, int col, char color, int shortOrLong) {
        for (int x = 0; x != col + 1; x++) {
            myJanita.getScreen().setChar(color, row, x, true);
        }
    }

    public void touch_cursor() {
        make_dirty(getRow(), getColumn());
    }

    void terminfo_cinvis() {
        myJanita.setCursorOn(false);
    }

    void terminfo_cnorm() {
        myJanita.setCursorOn(true);
    }

    void terminal_cursor_block() {
    }

    void terminal_cursor_underline() {
    }

    void terminal_clear_screen() {
        terminal_clear_screen(' ', 0);
    }

    void terminal_clear_screen(char color, int shortOrLong) {
        RollUpTopLinesToHistory(maxrows);
        make_dirty();

        doZapLines(maxrows, 0, color, shortOrLong);
    }

    public void terminfo_clear() {
        terminal_clear_screen();
        terminfo_home();
    }

    void terminfo_ed() {
        if (Debug.Emulator) Log.v(TAG, "terminfo_ed");
        if (getRow() == 0 && getColumn() == 0) terminfo_clear();
        else {
            doZapEol(getRow(), getColumn());

            if (getRow() != bottomrow) {
                doZapLines(bottomrow - getRow(), getRow() + 1);
            }
            make_dirty(getRow(), 0);
            make_dirty(bottomrow, maxcols - 1);
        }
    }

    void terminal_ed_maybe(boolean protectedOnly, char color) {
        zap_maybe(maxcols - getColumn() + (maxrows - 1 - getRow()) * maxcols,
                getRow(), getColumn(),
                protectedOnly, color);
        make_dirty(getRow(), 0);
        make_dirty(bottomrow, maxcols - 1);
    }

    void terminal_ed_maybe(boolean protectedOnly) {
        terminal_ed_maybe(protectedOnly, ' ');
    }

    void terminal_ed_maybe() {
        terminal_ed_maybe(true, ' ');
    }

    void terminal_ed_maybe_1(boolean protectedOnly, char color) {
        zap_maybe(getColumn() + 1 + getRow() * maxcols,
                0, 0,
                protectedOnly, color);
        make_dirty(getRow(), 0);
        make_dirty(toprow, maxcols - 1);
    }

    void terminal_ed_maybe_1(boolean protectedOnly) {
        terminal_ed_maybe_1(protectedOnly, ' ');
    }

    void terminal_ed_maybe_1() {
        terminal_ed_maybe_1(true, ' ');
    }

    void terminal_ed_maybe_2(boolean protectedOnly, char color) {
        zap_maybe(maxcols * maxrows,
                0, 0,
                protectedOnly, color);
        make_dirty();
    }

    void terminal_ed_maybe_2(boolean protectedOnly) {
        terminal_ed_maybe_2(protectedOnly, ' ');
    }

    void terminal_ed_maybe_2() {
        terminal_ed_maybe_2(true, ' ');
    }

    void terminal_el_maybe(boolean protectedOnly, char color) {
        zap_maybe(maxcols - getColumn(),
                getRow(), getColumn(),
                protectedOnly, color);
        make_dirty(getRow(), getColumn());
        make_dirty(getRow(), maxcols - 1);
    }

    void terminal_el_maybe(boolean protectedOnly) {
        terminal_el_maybe(protectedOnly, ' ');
    }

    void terminal_el_maybe() {
        terminal_el_maybe(true, ' ');
    }

    void terminal_el_maybe_1(boolean protectedOnly, char color) {
        zap_maybe(getColumn() + 1,
                getRow(), 0,
                protectedOnly, color);
        make_dirty(getRow(), 0);
        make_dirty(getRow(), getColumn());
    }

    void terminal_el_maybe_1(boolean protectedOnly) {
        terminal_el_maybe_1(protectedOnly, ' ');
    }

    void terminal_el_maybe_1() {
        terminal_el_maybe_1(true, ' ');
    }

    void terminal_el_maybe_2(boolean protectedOnly, char color) {
        zap_maybe(maxcols, getRow(), 0,
                protectedOnly, color);
        make_dirty(getRow(), 0);
        make_dirty(getRow(), maxcols - 1);
    }

    void terminal_el_maybe_2(boolean protectedOnly) {
        terminal_el_maybe_2(protectedOnly, ' ');
    }

    void terminal_el_maybe_2() {
        terminal_el_maybe_2(true, ' ');
    }

    void terminal_protected_mode_do() {
        doprotected = 1;
    }

    void terminal_protected_mode_dont() {
        doprotected = 0;
    }

    boolean terminal_is_protected_mode() {
        return (dispprotected != 0);
    }

    void terminal_protected_mode_on() {
        dispprotected = 1;
    }

    void terminal_protected_mode_off() {
        dispprotected = 0;
    }

    void doInsertLine(int number, int row) {
        if (number > bottomrow - row)
            number = (bottomrow + 1) - (row);
        else
            for (int r = bottomrow - number; r >= row; r--)
                System.arraycopy(myJanita.getScreen().getChars()[r], 0, myJanita.getScreen().getChars()[r + number], 0, maxcols);
        doZapLines(number, row);
    }

    void doDeleteLine(int numlines, int row) {
        int rem = bottomrow - row;
        if (numlines > rem) {
            numlines = (bottomrow + 1) - (row);
        } else {
            int limit = (bottomrow + 1) - numlines;

            for (int r = row; r != limit; r++) {
                try {

                    System.arraycopy(myJanita.getScreen().getChars()[r + numlines], 0, myJanita.getScreen().getChars()[r], 0, maxcols);
                } catch (Exception e) {
                    Log.i("test", "numlines " + numlines + " bottomrow " + bottomrow + " myJanita.getScreen().getChars().len " + myJanita.getScreen().getChars().length + " r " + r);
                }
            }
        }
        doZapLines(numlines, bottomrow + 1 - numlines);
        make_dirty(row, 0);
        make_dirty(bottomrow, maxcols - 1);

    }

    void terminfo_cub1()             /* Cursor left */
    {
        if (getColumn() > 0)
            setColumn(getColumn() - 1);
    }

    void terminfo_cuu(int par0)
    //
    // M Cursor up - scroll down if at top of screen
    // <ESC>A Up
    // <ESC>[<n>A Up
    // CSI A
    {
        if (IsWyseTerminal()) {
            while (par0 > maxrows) {
                par0 -= maxrows;
            }
        }
        setRow(getRow() - par0);
        if (getRow() < toprow) {
            if (IsWyseTerminal()) {
                setRow(getRow() + maxrows);
            } else {
                setRow(toprow);
            }
        }
        if (getRow() < 0) {
            setRow(0);
        } else if (getRow() > maxrows - 1) {
            setRow(maxrows - 1);
        }
    }

    void terminfo_dch(int par0)        /* Delete number of chars */
    {
        if (Debug.Emulator) Log.v(TAG, "terminfo_dch");
        if (par0 < 0) {
            par0 = 0;
        }
        if (par0 >= (maxcols - getColumn())) {

            par0 = maxcols - getColumn();
        } else {
            int num = (maxcols - par0) - getColumn();
            System.arraycopy(myJanita.getScreen().getChars()[getRow()], (getColumn() + par0),

                    myJanita.getScreen().getChars()[getRow()], getColumn(), num);
        }
        doZapEol(getRow(), maxcols - par0);
        make_dirty(getRow(), getColumn());
        make_dirty(getRow(), maxcols - 1);
    }

    void terminfo_dch1() {
        terminfo_dch(1);
    }

    void terminfo_cup(int row, int col) {
        row -= (row > 0 ? 1 : 0);
        col -= (col > 0 ? 1 : 0);
        if (row >= maxrows)
            row = maxrows - 1;
        if (col >= maxcols)
            col = maxcols - 1;
        if (row < 0)
            row = 0;
        if (col < 0)
            col = 0;
        setRow(row);
        if (Debug.BasicEmulator) Log.v(TAG, "terminfo_cup " + col);
        setColumn(col);
    }

    void terminfo_cuu1() {

        terminfo_cuu(1);
    }

    void terminfo_cuf1() {
        if (Debug.BasicEmulator) Log.v(TAG, "terminfo_cuf1 forward 1 " + (getColumn() + 1));
        setColumn(getColumn() + 1);

        if (getColumn() > maxcols - 1) {
            setColumn(maxcols - 1);
        }
    }

    void doLF() {
        if (getRow() >= bottomrow)/* At bottom of scroll area */ {
            doDeleteLine(1, toprow);
        } else {
            setRow(getRow() + 1);
        }
    }

    void InsertBlankInRow(int numChars) {
        if (numChars >= maxcols - getColumn()) {
            numChars = maxcols - getColumn();
        } else {
            int num = maxcols - numChars - getColumn();

            System.arraycopy(myJanita.getScreen().getChars()[getRow()],
                    getColumn(),
                    myJanita.getScreen().getChars()[getRow()],
                    (getColumn() + numChars),
                    num);
        }
        for (int x = getColumn(); x != getColumn() + numChars; x++) {
            myJanita.getScreen().getChars()[getRow()][x] = ' ';
        }
        make_dirty(getRow(), getColumn());
        make_dirty(getRow(), maxcols - 1);
    }

    void terminfo_cud1() {
        doLF();
        /* cursor down 1 line and scroll down if necessary */
    }

    void terminfo_cr() {
        if (Debug.BasicEmulator) Log.v(TAG, "terminfo_cr 0");
        setColumn(0);
    }

    void terminfo_home() {
        setRow(0);
        if (Debug.BasicEmulator) Log.v(TAG, "terminfo_home 0");
        setColumn(0);
    }

    void terminfo_ht() {
        /*  horizTab */
        int tabs;
        for (tabs = 0; tabs < c_numtabs; tabs++) {
            if (c_tabstops[tabs] > getColumn())
                break;
        }
        if (tabs == c_numtabs) /* No more tabs */ {
            if (Debug.BasicEmulator) Log.v(TAG, "hor tab");
            setColumn(maxcols - 1);
        } else {
            if (Debug.BasicEmulator) Log.v(TAG, "hor tab2");
            if (getColumn() > maxcols - 1) setColumn(maxcols - 1);

            setColumn(c_tabstops[tabs]);
        }
    }

    void terminal_cbt_many(int par0) {
        /*  backtab many */
        int tabs = 0;
        while (tabs != c_numtabs) {
            if (c_tabstops[tabs] < getColumn())
                tabs++;
            else
                break;
        }
        if (par0 > tabs) tabs = 0;
        else tabs = tabs - par0;

        if (Debug.BasicEmulator) Log.v(TAG, "backtab");
        setColumn(c_tabstops[tabs]);
    }

    void terminfo_cbt()             /* backtab */
    {
        terminal_cbt_many(1);
    }

    void terminal_clr_tab() {
        int tabs;
        for (tabs = 0; tabs < c_numtabs; tabs++) {

            if (c_tabstops[tabs] <= getColumn()) {
                if (c_tabstops[tabs] == getColumn()) {
                    for (int count = tabs + 1; count < c_numtabs; count++)
                        c_tabstops[count - 1] = c_tabstops[count];
                    c_numtabs--;
                }
            } else
                break;
        }
    }

    void terminfo_hts() {
        int tabs;
        if (c_numtabs > 0) {
            tabs = 0;
            while (c_tabstops[tabs] < getColumn())
                if (++tabs >= c_numtabs) break;
            /* It's going in tabs */
            if (c_tabstops[tabs] == getColumn()) {

                return; /* It's already there */
            }
            for (int count = c_numtabs; count > tabs; count--)
                c_tabstops[count] = c_tabstops[count - 1];
            c_tabstops[tabs] = getColumn();
        } else {
            /* No tabs at all */
            c_tabstops[0] = getColumn();
        }
        c_numtabs++;
    }

    void terminal_columns(int numcols) {
        if (!myJanita.getTransport().isDoHostNAWS()) {
            return;
        }

        boolean unchanged = false;

        myJanita.setColumns(numcols);
        if (numcols == maxcols) unchanged = true;
        myJanita.getScreen().setNumberOfScreenColumns(numcols);


        terminal_clear_screen();
        terminfo_home();
        if (unchanged)
            return;

        try {
            myJanita.getTransport().requestTerminalWindowChange(numcols, myJanita.getScreen().getMaxRows());
        } catch (Exception e) {

        }

        myJanita.resizedByHost();
    }

    void terminal_normal_video() {
        curfonttype = 0;
        bold = 0;
        blank = 0;
        reverse = 0;
        underline = 0;
        blinking = 0;

        if (c_usehostcolor) {
            currentForegroundColor = normalfgcolor;
            curbgcolor = normalbgcolor;
        } else {
            currentForegroundColor = c_attributes_fg[0];
            curbgcolor = c_attributes_bg[0];
        }
    }

    void terminfo_invis() {
        blank = 1;
        if (c_usehostcolor) {
            currentForegroundColor = curbgcolor;
        } else {
            int tmp = bold + (reverse << 1) + (underline << 2) + (blinking << 3);
            currentForegroundColor = curbgcolor = c_attributes_bg[tmp];
        }
    }

    void terminfo_bold() {
        bold = 1;
        if (c_usehostcolor) {
            if (blank != 1) // for passwd or blending in non-true-color mode
            {
                if (c_truebold) // for true-bold or dim in non-true-color mode
                    curfonttype |= 2;
                else {
                    if (currentForegroundColor < 10)
                        currentForegroundColor += 10;
                    else
                        currentForegroundColor -= 10;
                }
            }
        } else {
            if (c_truebold)
                curfonttype |= 2;

            int tmp = bold + (reverse << 1) + (underline << 2) + (blinking << 3);
            currentForegroundColor = c_attributes_fg[tmp];
            curbgcolor = c_attributes_bg[tmp];
            if (blank == 1) {
                currentForegroundColor = curbgcolor;
            }

        }
    }

    void terminfo_blink() {
        blinking = 1;
        if (c_usehostcolor) {
            currentForegroundColor = c_attributes_fg[8];
            curbgcolor = c_attributes_bg[8];
        } else {
            int tmp = bold + (reverse << 1) + (underline << 2) + 8;
            currentForegroundColor = c_attributes_fg[tmp];
            curbgcolor = c_attributes_bg[tmp];
            if (blank == 1) {
                currentForegroundColor = curbgcolor;
            }
        }
    }

    void terminfo_smso() {
        if (Debug.Emulator) Log.v(emulatortag, "terminfo_smso");

        if (reverse == 1)
            return;
        reverse = 1;
        if (c_usehostcolor) {
            if (blank == 1) {
                currentForegroundColor = curbgcolor = reversebgcolor;
            } else {
                currentForegroundColor = reversefgcolor;
                curbgcolor = reversebgcolor;
                if ((bold == 1) && !c_truebold) {
                    if (currentForegroundColor < 10) // This is how we show bold in NON-XTERM terminals
                        currentForegroundColor += 10;
                    else
                        currentForegroundColor -= 10;
                }
            }
        } else {
            int tmp = bold + (reverse << 1) + (underline << 2) + (blinking << 3);
            currentForegroundColor = c_attributes_fg[tmp];
            curbgcolor = c_attributes_bg[tmp];
            if (blank == 1) {
                currentForegroundColor = curbgcolor;
            }
        }
    }

    void terminfo_smul() {
        if (Debug.Emulator) Log.v(TAG, "terminfo_smul");

        underline = 1;
        if (c_trueunderline)
            curfonttype |= 1;
        if (c_usehostcolor) // host colours keep their colours; only the font shows underline
            return;
        int tmp = bold + (reverse << 1) + (underline << 2) + (blinking << 3);
        currentForegroundColor = c_attributes_fg[tmp];
        curbgcolor = c_attributes_bg[tmp];
        if (blank == 1) {
            currentForegroundColor = curbgcolor;
        }
    }

    void terminfo_smir() {

        insertmode = true;
    }

    void terminfo_rmir() {

        insertmode = false;
    }

    public char CollectEscapeSeq(char startChar) {
        char escchar = 0;
        int n, tmp, sign;
        par_no = 0;
        n = 2;
        if (escBuffer[1] == 'P') {
            escchar = 'P';
        } else {
            if (escBuffer[1] != '[')
                n--;
            escchar = escBuffer[n];
            if (escchar == '=' || escchar == '?') {
                n++;
            } else {
                escchar = 0;
            }
        }
        tmp = 0; // Parameter value
        sign = 1;
        for (; ; /* Process all chars up to the final char in esc seq */) {
            if (escBuffer[n] == ';') {
                params[par_no++] = tmp; // Store parameter value and increment count
                if (par_no == params_sz)
                    break;
                tmp = 0; // Reset tmp
                sign = 1; // Reset sign
            } else if (escBuffer[n] == '-')
                sign = -1; // Set sign (default is 1)
            else if ((escBuffer[n] >= '0') && (escBuffer[n] <= '9'))
                tmp = (tmp * 10) + (sign * ((int) escBuffer[n] - (int) '0'));
            else {
                params[par_no++] = tmp;
                break;
            }
            n++;
        }
        if (escBuffer[n] == '\"')
            escchar = '\"';

        if (startChar < '{' || startChar > '~')
            return escchar;

        if (escBuffer[n] != startChar && par_no < params.length) // != means "letter param" (e.g. ^[2Ps)
            params[par_no++] = (int) escBuffer[n]; // Send last char (the "parameter") as last parameter...
        return escchar;
    }

    // Handle ESC[ ... commands
    public void doCsi(char escchar) {
        if (Debug.Emulator) Log.v(TAG, "doCsi");

        switch (escchar) {
            case 'i': // AUX Port on/off
                if (par_no == 0) params[0] = 0;
                switch (params[0]) {
                    case 0:
                        terminal_printer_screen_dump();
                        break;
                    case 5: // AUX Port on
                    case 6: // AUX Port on
                    case 7: // AUX Port on
                    {
                        inescape = 0;
                        par_no = 0;
                        runcommandpos = 0;
                    }
                    break;
                    case 4: // AUX Port off
                        break;
                }
                break;
            case 'y':

                inescape = 0;
                par_no = 0;
                runcommandpos = 0;

                emulator = new UnsupportedEscapeCodeHandler(this);
                return;

            default:
                break;
        }
    }

    String commandToString(char[] Buff) {
        int idx = 0;
        String str = "";

        while (Buff[idx] != 0) {
            if (Buff[idx] < 32) {
                str += " "; // Change strange chars to space
            } else {
                str += myJanita.getTranslate().toUnicode(Buff[idx]);

            }
            idx++;
        }
        return str;
    }

    String commandToStringSplit(char[] Buff,
                                int splitPos) {
        int idx = 0;

        String str = "";

        while (splitPos > 1) {
            while (Buff[idx] != '|') {
                if (Buff[idx] == 0) {
                    return "";
                }

                idx++;
            }
            idx++;
            splitPos--;
        }
        while (Buff[idx] != 0 && Buff[idx] != '|') {
            if (Buff[idx] < 32) {
                str += " "; // Change strange chars to space
            } else {
                str += myJanita.getTranslate().toUnicode((char) Buff[idx]);

            }
            idx++;
        }
        return str;
    }

    public void doControlChar(char ch) {
        switch (ch) {
            case '\u0007': /* Bell */
                try {
                    Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    Ringtone r = RingtoneManager.getRingtone(myJanita.getTransport().getAnita(), notification);
                    r.play();
                } catch (Exception e) {
                    Log.e(TAG, Log.getStackTraceString(e));
                }
                break;
            case '\u0005': /* AnswerBack */
                this.sendWithMacro(c_answerback);
                break;
            case '\b': /* Backspace */
                terminfo_cub1();
                break;
            case '\t': /* Tab */
                terminfo_ht();
                break;
            case '\n': /* Line Feed */
                terminfo_cud1();
                break;
            case '\r': /* Carriage Return */
                terminfo_cr();
                if (c_newline) /* newline: CR actually moves to next line */
                    terminfo_cud1();
            default: /* Ignore all other control chars */ {
            }
            break;
        }
    }

    public void doChar(char inchr) {

        if (inchr < 32) {
            doControlChar(inchr);
        } else {
            char currentChar = myJanita.getTranslate().toUnicode(inchr);
            myJanita.getScreen().getChars()[getRow()][getColumn()] = currentChar;

            make_dirty(getRow(), getColumn());

            if (getColumn() < (maxcols - 1)) {
                if (Debug.Emulator) Log.v(TAG, "BasicEmulator doChar " + (getColumn() + 1));
                if (Debug.BasicEmulator) Log.v(TAG, "doChar ett fram?t " + (getColumn() + 1));
                setColumn(getColumn() + 1);
            } else if (c_autowrap) {
                if (Debug.BasicEmulator) Log.v(TAG, "autowrap 0");
                setColumn(0);
                if (getRow() == maxrows - 1) /* In bottom line */ {
                    doDeleteLine(1, toprow); /* Scroll up one line */
                } else {
                    setRow(getRow() + 1);
                }
            }

        }
    }

    public void done_char() {

        if (rect.width() != 0) {
            do_refresh();
        }
    }

    public void do_reset(boolean keepCursor) {
        if (!keepCursor) {
            if (Debug.BasicEmulator) Log.v(TAG, "reset 0");
            setColumn(0);
            setRow(0);
        }
        maxcols = myJanita.getMaxCols();
        maxrows = myJanita.getMaxRows();
        do_resized();

        toprow = 0;
        bottomrow = maxrows - 1;
        normalfgcolor = 0;
        normalbgcolor = 1;
        reversefgcolor = 1;
        reversebgcolor = 0;
        inescape = 0; // no escape
        dispprotected = 0;
        currentForegroundColor = 0;
        curbgcolor = 1;
        curfonttype = 0;
        bold = 0;
        blank = 0;
        reverse = 0;
        blinking = 0;
        underline = 0;

    }

    public void do_resized() {
    }

    public Point getCursorPosition() {
        return new Point(xchar, ychar);
    }

    void RollUpTopLinesToHistory(int numrows) {
        return;
    }

    boolean doAniTaRunCommand(char runchar,
                              int par0,
                              int[] params,
                              char escBuffer[]) {
        return false;
    }

    /** Clears numchars characters from (row, col) on, line by line, to color */
    private void zap_maybe(int numchars, int row, int col, boolean protectedOnly, char color) {
        char[][] chars = myJanita.getScreen().getChars();
        for (; numchars > 0 && row < maxrows; numchars--) {
            chars[row][col] = color;
            if (++col == maxcols) {
                col = 0;
                row++;
            }
        }
    }

    void terminal_printer_screen_dump() {
    }

    public int setMaxcols(int cols) {
        return maxcols = cols;
    }

    public int getMaxcols() {
        return maxcols;
    }

    public int getColumn() {
        if (Debug.Emulator) Log.v(TAG, "getColumn " + column);
        return column;
    }

    public int getRow() {
        return row;
    }

    public void setColumn(int column) {
        if (Debug.Emulator) Log.v(TAG, "Emulator.setColumn " + column);
        this.column = column;
        myJanita.setColumn(column);
    }

    public void setColumnFromDatabase(int column) {
        this.column = column;
    }

    public void setRow(int row) {
        this.row = row;
        myJanita.setRow(row);
    }

    public int getTerminalType() {
        return c_terminal;
    }

    public void setTerminalType(int terminalType) {
        BasicEmulator.c_terminal = terminalType;
    }

    public void setMaxRows(int rows) {
        maxrows = rows;
    }

    public int getMaxRows() {
        return maxrows;
    }

    public Rect getRect() {
        return rect;
    }

    public List<Character> getTempBuffer() {
        return tempBuffer;
    }

    public void setTempBuffer(List<Character> tempBuffer) {
        this.tempBuffer = tempBuffer;
    }

    public EmulatorBuffer getBuffer() {
        return buffer;
    }

    public void setBuffer(EmulatorBuffer buffer) {
        this.buffer = buffer;
    }

    public void send(String string) {
        byte[] ba = string.getBytes();
        for (byte b : ba) {
            tx((char) b, false);
        }
    }

    public void send(int[] data) {
        try {
            for (int x : data) {
                myJanita.getTransport().write(x);
            }
        } catch (IOException e) {
            this.display(e.toString());
        }
    }

    public void send(byte[] data) throws IOException {
        if (myJanita.getTransport() != null)
            myJanita.getTransport().write(data);
    }

    @Override
    public boolean getBlankautologin() {
        return blankautologin;
    }

    @Override
    public boolean inAuxPrintMode() {
        return false;
    }

    @Override
    public void setLocal(boolean connected) {
    }

    @Override
    public void refresh_all() {

    }

    @Override
    public void send_with_macro(int[] charCodes) {

    }

    @Override
    public void setJanita(Janita myJanita) {

    }

    @Override
    public int getMessageType(int type) {
        return 0;
    }
}
