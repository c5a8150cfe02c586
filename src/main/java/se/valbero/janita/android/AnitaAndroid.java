/*
 * Runs one terminal session on screen. onCreate reads the current host's stored settings, builds a
 * ScreenView inside two nested scroll views, picks and prepares an emulator, and attaches the
 * transport last. From then on the transport's thread calls receive, which feeds each char to the
 * emulator and posts a redraw to the main thread. Typed keys, soft-keyboard text and action-bar
 * buttons go to the emulator to be sent on. A disconnect, from the host or through Back, returns
 * to MainActivity.
 */
package se.valbero.janita.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.preference.PreferenceManager;

import java.util.Arrays;
import java.util.TreeMap;

import se.valbero.janita.Screen;
import se.valbero.janita.Translate;
import se.valbero.janita.Transport;
import se.valbero.janita.emulator.BasicEmulator;
import se.valbero.janita.emulator.DecEmulator;
import se.valbero.janita.emulator.Emulator;
import se.valbero.janita.emulator.ScoEmulator;
import se.valbero.janita.emulator.WyseEmulator;
import se.valbero.janita.virtualkey.ActionBarBarButton;
import se.valbero.janita.virtualkey.AndroidKeyMap;
import se.valbero.janita.virtualkey.KeyboardKey;
import se.valbero.janita.virtualkey.KeyboardKeyMap;
import se.valbero.janita.virtualkey.TerminalKey;
import se.valbero.janita.virtualkey.TerminalKeyMap;

/**
 * The terminal activity: shows the host's screen in a ScreenView, fed by the transport through
 * the emulator that the host's terminal type selects, and sends what the user types.
 */
public class AnitaAndroid extends Activity implements Janita {
	public static final String version = "AniTa Android " + BuildConfig.VERSION_NAME;
	public static final String LOG_FILE_SD = Environment.getExternalStorageDirectory().getPath() + "/anita/anita.log";
	public static boolean connected = false;
	public static int visibleWidth;
	public static Translate translate;
	public static final AndroidKeyMap keycodeMap = new AndroidKeyMap();
	private static KeyboardKeyMap keyboardKeyMap;

	/** Colour ids of the host settings (2 and up), as the terminal-settings screen offers them */
	private static final int[] COLORS = {Color.BLACK, Color.WHITE, Color.RED, Color.GREEN, Color.YELLOW, Color.BLUE, Color.MAGENTA, Color.CYAN, Color.GRAY};

	static String TAG = "AnitaAndroidTag";

	public enum HostEnvironment {
		DEC, SCO, LINUX
	}

	public enum Mode {
		SSH, TELNET
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final ModifierKeyHandler modifiers = new ModifierKeyHandler();
	private ScreenView screen;
	private BasicEmulator emulator;
	private Transport transport;
	private int rows, columns, fontColor, bgColor;
	private float fontSize;
	private TerminalKeyMap barKeys;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// parse falls back to the given default when a stored value is missing or not a number,
		// e.g. "abc" gives 24 rows.
		rows = parse(prefs.getString(getString(R.string.current_host_rows), "24"), 24);
		columns = parse(prefs.getString(getString(R.string.current_host_columns), "80"), 80);
		// The font size is stored in sp and turned into pixels for the display's density.
		fontSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
				parse(prefs.getString(getString(R.string.current_host_font_size), "12"), 12), getResources().getDisplayMetrics());
		fontColor = color(prefs.getString(getString(R.string.current_host_font_color), "3"));
		bgColor = color(prefs.getString(getString(R.string.current_host_background_color), "2"));
		int terminal = parse(prefs.getString(getString(R.string.current_host_terminal), "2"), 2);

		translate = new Translate(this);
		translate.loadParameterValues(parse(prefs.getString(getString(R.string.current_host_charset), "3"), 3),
				prefs.getInt(getString(R.string.current_host_country), 0));

		screen = new ScreenView(this);
		screen.init(0, rows, columns, fontSize, fontColor, bgColor);
		screen.setBlankScreen(false);
		LinearLayout layout = new LinearLayout(this);
		layout.addView(screen);
		HorizontalScrollView across = new HorizontalScrollView(this);
		across.addView(layout);
		// The horizontal scroll view sits inside the vertical one, so a grid larger than the
		// display can be panned both ways.
		ScrollView down = new ScrollView(this);
		down.addView(across);
		setContentView(down);
		screen.setFocusableInTouchMode(true);
		screen.requestFocus();

		emulator = createEmulator(terminal);
		emulator.init(this, false);
		try {
			emulator.loadParameterValues();
		} catch (RuntimeException e) {
			// Reached with automatic login on: its display string needs the mnemonic names
			Log.e(TAG, "onCreate: parameters not all loaded: " + e);
		}
		emulator.setTerminalType(terminal);
		emulator.initKeyboard(getKeyboardKeyMap());

		// Any protocol value other than the SSH name gives Telnet, which is also the default when
		// none is stored.
		transport = prefs.getString(getString(R.string.current_host_protocol), "TELNET").equals(Enums.Protocol.SSH.toString())
				? new SSHService().getTransport() : new TelnetService().getTransport();
		connected = true;
		screen.setConnected(true);
		emulator.connected();
		// Attached last because a transport may hand over buffered data inside setAnita, as
		// TelnetTransport does, and receive needs the emulator and the screen ready. A null
		// transport leaves the session without a connection.
		if (transport != null) transport.setAnita(this);
	}

	private BasicEmulator createEmulator(int terminal) {
		// The DEC types and any unknown terminal value fall to DecEmulator.
		switch (terminal) {
			case Enums.TE_SCO:
			case Enums.TE_ATT:
			case Enums.TE_ANSI:
			case Enums.TE_SCOANSI:
				return new ScoEmulator(this);
			case Enums.TE_WYSE50:
			case Enums.TE_WYSE60_PC:
			case Enums.TE_WYSE60_ASCII:
				return new WyseEmulator(this);
			default:
				return new DecEmulator(this);
		}
	}

	private static int parse(String s, int fallback) {
		try {
			// The string is trimmed, so " 24 " parses. A null string throws inside the try and
			// also gives the fallback.
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return fallback;
		}
	}

	private static int color(String id) {
		// Ids start at 2, so "2" is black and "3" white. An unparsable or out-of-range id gives
		// index 1, white; e.g. "11" gives 9, past the end of COLORS.
		int i = parse(id, 3) - 2;
		return COLORS[i >= 0 && i < COLORS.length ? i : 1];
	}

	/** The keyboard map of the host: its map file, with the key file's keys by name */
	public static KeyboardKeyMap getKeyboardKeyMap() {
		// Cached in a static field and built from Enums.context rather than from an activity. Each
		// line of the map file becomes one entry.
		if (keyboardKeyMap == null) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Enums.context);
			String map = prefs.getString(Enums.context.getString(R.string.current_host_mapfile), "");
			keyboardKeyMap = new KeyboardKeyMap(new TerminalKeyMap(Enums.context), map == null ? new String[0] : map.split("\n"), new TreeMap<>());
		}
		return keyboardKeyMap;
	}

	/** Data from the host */
	public synchronized void receive(char[] data, int len) {
		// Synchronized so that two callers never feed the emulator at once. A failing char is
		// logged and the rest of the chunk still goes through, and one redraw follows the whole
		// chunk.
		for (int i = 0; i < len; i++) {
			try {
				emulator.receive(data[i]);
			} catch (RuntimeException e) {
				// An automatic-login reply whose send string cannot be parsed: only the reply fails
				Log.e(TAG, "receive: " + e);
			}
		}
		repaint();
	}

	/** The connection ended: 1 from the host, 2 from the client */
	public void disconnect(int how, boolean b) {
		connected = false;
		MainActivity.connected = false;
		// Called from the transport's thread, so the view and dialog work is posted to the main
		// thread. No dialog is shown once the activity is finishing, as after Back.
		handler.post(() -> {
			screen.setConnected(false);
			emulator.disconnect();
			if (isFinishing()) return;
			new AlertDialog.Builder(this)
					.setMessage(how == DISCONNECTED_FROM_HOST ? "Disconnected from host" : "Disconnected")
					.setPositiveButton(android.R.string.ok, (d, w) -> backToStart())
					.setOnCancelListener(d -> backToStart())
					.show();
		});
	}

	private void backToStart() {
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}

	/** Back hangs up: the connection is stopped from the client */
	@Override
	public void onBackPressed() {
		// The transport is told the client hung up, then the screen returns to MainActivity at
		// once, without a dialog.
		if (transport != null) transport.disconnect(DISCONNECTED_FROM_CLIENT);
		connected = false;
		MainActivity.connected = false;
		backToStart();
	}

	@Override
	protected void onDestroy() {
		// Cleared so that the next session, possibly for another host, builds the map again.
		keyboardKeyMap = null;
		super.onDestroy();
	}

	/** The action bar: the host's visible buttons (key file and button file), in their order */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Rebuilt on each menu build; onOptionsItemSelected looks the tapped item up here by
		// matching the item id against the action bar index. Only keys with an index above 0 are
		// shown, ordered by that index.
		barKeys = new TerminalKeyMap(this);
		for (TerminalKey k : barKeys.values())
			if (k.isVisible()) menu.add(0, k.getActionBarIndex(), k.getActionBarIndex(), k.getDesignation()).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return super.onCreateOptionsMenu(menu);
	}

	/** A tap sends its button; where its bytes cannot be made, only this tap fails */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		for (TerminalKey k : barKeys.values())
			if (k.isVisible() && k.getActionBarIndex() == item.getItemId()) {
				try {
					new ActionBarBarButton(k.getSendstring(), barKeys).send(emulator);
				} catch (Exception e) {
					Log.e(TAG, "onOptionsItemSelected: " + k.getDesignation() + " not sent: " + e);
				}
				return true;
			}
		return super.onOptionsItemSelected(item);
	}

	public Handler getHandler() {
		return handler;
	}

	public boolean isRelativeLayout() {
		return false;
	}

	public int actualHeight() {
		return getResources().getDisplayMetrics().heightPixels;
	}

	public int getDisplayWidth() {
		return getResources().getDisplayMetrics().widthPixels;
	}

	public int getVisibleWidth() {
		return visibleWidth = getDisplayWidth();
	}

	public ModifierKeyHandler getModifiers() {
		return modifiers;
	}

	public int getActionBarHeight() {
		return getActionBar() == null ? 0 : getActionBar().getHeight();
	}

	/** Keys that Android handles itself */
	public boolean isSystem(int keyCode, KeyEvent event) {
		return event.isSystem();
	}

	/** Sends a key of the keyboard map, when the map holds it */
	public boolean checkVirtualKeys(int keyCode, KeyEvent event) {
		// The Android key code maps to a key name through keycodeMap, then the name maps to a key
		// in the host's map. The result is false when either step finds nothing, so the caller
		// handles the key. The state adds the SHIFT, CTRL and ALT flags of the held modifiers.
		KeyboardKeyMap map = getKeyboardKeyMap();
		String name = keycodeMap.get(keyCode);
		KeyboardKey key = name == null ? null : map.get(name);
		if (key == null) return false;
		int state = (modifiers.shiftPressed() ? KeyboardKeyMap.SHIFT : 0) + (modifiers.controlPressed() ? KeyboardKeyMap.CTRL : 0)
				+ (modifiers.isAlt() ? KeyboardKeyMap.ALT : 0);
		return key.send(emulator, state);
	}

	/** Text from the soft keyboard */
	public void commitText(CharSequence text) {
		for (int i = 0; i < text.length(); i++) sendChar(text.charAt(i));
	}

	@Override
	public void zapEol(int row, int col, char attr) {
		// Writes straight into the view's character grid: every cell from col to the end of the
		// row is set to attr, with a negative col taken as 0. A row outside the grid is ignored.
		char[][] chars = screen.getChars();
		if (row < 0 || row >= chars.length) return;
		for (int c = Math.max(col, 0); c < chars[row].length; c++) chars[row][c] = attr;
	}

	@Override
	public void repaint() {
		// May run on the transport's thread, so the redraw is posted to the main thread.
		handler.post(() -> screen.invalidate());
	}

	@Override
	public Screen getScreen() {
		return screen;
	}

	@Override
	public Transport getTransport() {
		return transport;
	}

	@Override
	public void sendChar(int c) {
		emulator.send((char) c);
	}

	@Override
	public void sendString(String s) {
		emulator.sendWithoutMacro(s);
	}

	/** The 80/132-column switch; the emulator clears the old grid, then calls resizedByHost */
	@Override
	public void setColumns(int cols) {
		// The width is only recorded here; resizedByHost builds the grid from it.
		columns = cols;
	}

	@Override
	public void setColumn(int col) {
		screen.setCurrentColumn(col);
	}

	@Override
	public void setRow(int row) {
		screen.setCurrentRow(row);
	}

	@Override
	public void setTranslate(Translate t) {
		translate = t;
	}

	@Override
	public Translate getTranslate() {
		return translate;
	}

	@Override
	public void setCursorOn(boolean enable) {
		screen.setCursorOn(enable);
	}

	@Override
	public void setFileTransfer(boolean enable) {
		if (transport != null) transport.setFileTransfer(enable);
	}

	/** The host changed the size: a new grid of that width, which the view is wide enough for */
	@Override
	public void resizedByHost() {
		// The grid is replaced with rows by columns spaces and the cursor set to 0, 0, e.g. 24 by
		// 132 after setColumns(132). The emulator's column limit is set to the new width.
		char[][] chars = new char[rows][columns];
		for (char[] row : chars) Arrays.fill(row, ' ');
		screen.setChars(chars, 0, 0);
		screen.columns = columns;
		emulator.setMaxcols(columns);
		repaint();
	}

	@Override
	public void invalidate() {
		repaint();
	}

	@Override
	public void invalidate(Rect rect) {
		handler.post(() -> screen.invalidate(rect));
	}

	@Override
	public int getMaxRows() {
		return rows;
	}

	@Override
	public int getMaxCols() {
		return columns;
	}

	@Override
	public Emulator getEmulator() {
		return emulator;
	}
}
