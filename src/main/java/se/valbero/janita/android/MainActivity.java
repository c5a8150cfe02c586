/*
 * Runs the start screen of a terminal client. It lists host configurations stored in Database,
 * lets the user create, edit and delete them, and opens a Telnet or SSH session to the chosen
 * host. Most state passes through the default SharedPreferences: setPreferences copies a host into
 * the current_host_* keys, ConfigActivity edits those keys, and createNewHostConfiguration reads
 * them back before a save. A connect goes through checkLicense, which may run a countdown first,
 * then startConnectThread and UserLoginTask. That task starts the matching service and connects in
 * the background, then opens the terminal screen or shows the error. When the settings are locked,
 * only buttons for start-screen hosts are shown, and a crash trace saved by ExceptionHandler is
 * offered by email on the next start.
 */
package se.valbero.janita.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;

import com.jcraft.jsch.JSchException;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import se.valbero.android.config.ButtonDatabase;
import se.valbero.android.config.LockSettingsFragment;
import se.valbero.janita.Debug;
import se.valbero.janita.License;

public class MainActivity extends FragmentActivity implements SharedPreferences.OnSharedPreferenceChangeListener, LoginTopLayout.Listener {
	/**
	 * Built once when the class loads: the external storage path with an "anita/" folder appended.
	 */
	public final static String SD_PATH = Environment.getExternalStorageDirectory().getPath() + "/anita/";
	/**
	 * Set to true by UserLoginTask.onPostExecute after a successful connect. It is static, so
	 * other classes can read it without an instance.
	 */
	public static boolean connected = false;
	public static ProgressDialog mProgressDialog;

	/**
	 * ARGB colour ints passed to setTextColor on the four host text fields. The first marks
	 * read-only display and the second is used while a host is being edited.
	 */
	public static final int TEXTFIELD_DISENABLED_TEXT_COLOR = -1694498816;
	public static final int TEXTFIELD_ENABLED_TEXT_COLOR = -16777216;
	/**
	 * Key under which Database2 stores the first-start timestamp that checkLicense counts trial
	 * days from.
	 */
	private static final String START = "start";

	/**
	 * Read only by loginKeyEnter, to decide whether Enter in the server field starts a connection.
	 */
	private Enums.Protocol mode = Enums.Protocol.SSH;
	private int rowCount = 26;
	private int columnCount = 80;
	/**
	 * Created on the main thread. showLicenseTimer posts its countdown updates through it from a
	 * background thread so they run on the UI thread.
	 */
	private Handler handler = new Handler();

	private int fontsize;
	private NewAdapter adapter;
	private Database database;
	private Button connectButton;

	private boolean bound;
	boolean serviceBound;
	private AnitaAndroid.HostEnvironment hostEnvironment;

	/**
	 * Chooses which menu items setMenu shows. showStartScreen sets it to SMART_SCREEN for the
	 * button list and to CONFIG_SCREEN for the host editor.
	 */
	private CurrentView currentView = CurrentView.SMART_SCREEN;
	/**
	 * currentHostConfiguration is the host being shown, edited or connected to. Spinner selection,
	 * New, Save and the start-screen buttons set it, and UserLoginTask takes it in onPreExecute.
	 */
	private HostConfiguration currentHostConfiguration, hostConfigurationEdited;
	/**
	 * currentHostIndex is the spinner position of the current host. setConnectLayout resets it to
	 * -1 until the spinner reports a selection.
	 */
	private int currentHostIndex, hostCount, terminalType = 2;
	private int mCharset = 2;
	/**
	 * Reset to false by setConnectLayout. The Telnet radio handler re-enables the user and host
	 * fields only while it is true.
	 */
	private boolean editing;
	private boolean traceKeyCodes;
	String importedUser;
	String importedPwd;
	boolean checkLicense = false;

	private SharedPreferences mPrefs;
	/**
	 * Cleared by UserLoginTask when it finishes or is cancelled.
	 */
	private UserLoginTask mAuthTask = null;
	 String ssss = "    <string name=\"KEY\">false</string>\\n\n" +
			 "    <string name=\"KEY\">false</string>\\n\n" +
			 "    <string name=\"KEY\">false</string>\\n\n" +
			 "    <string name=\"KEY\">false</string>\\n\n" +
			 "    <string name=\"KEY\">false</string>\\n\n" +
			 "    <string name=\"KEY\">false</string>\\n\n" +
			 "    <string name=\"KEY\">false</string>\\n\n" +
			 "    <string name=\"KEY\">false</string>\\n\n" +
			 "    <string name=\"KEY\">false</string>\\n\n" +
			 "    <string name=\"KEY\">false</string>\\n\n" +
			 "    <string name=\"KEY\">false</string>\\n\n" +
			 "    <string name=\"KEY\">false</string>\\n\n" +
			 "    <string name=\"KEY\">false</string>\\n\n" +
			 "    <string name=\"KEY\">false</string>\\n\n" +
			 "    <string name=\"KEY\">false</string>\\n\n" +
			 "    <string name=\"KEY\">false</string>\\n\n" +
			 "    <string name=\"KEY\">false</string>\\n\n" +
			 "    <string name=\"KEY\">false</string>\\n\n" +
			 "    <string name=\"KEY\">false</string>\\n\n" +
			 "    <string name=\"KEY\">false</string>\\n\n" +
			 "    <string name=\"KEY\">false</string>\\n\n" +
			 "    <string name=\"KEY\">false</string>\\n\n" +
			 "    <string name=\"KEY\">false</string>\\n\n" +
			 "    <string name=\"KEY\">false</string>\\n\n" +
			 "    <string name=\"KEY\">false</string>\\n";
	 /**
	  * Only read by onCreate while doTheTask is true, where it is split into lines.
	  */
	 String keys =
			 "    sendDebug = doDebug;\n" +
					 "    log = doDebug;\n" +
					 "    debug = doDebug;\n" +
					 "    twoSeconds = doDebug;\n" +
					 "    licence = doDebug;\n" +
					 "    emulator_printdebug = doDebug;\n" +
					 "    keyboardDebug = doDebug;\n" +
					 "    login = doDebug;\n" +
					 "    resizeDebug = doDebug;\n" +
					 "    connectDebug = doDebug;\n" +
					 "    sshDebug = doDebug;\n" +
					 "    AnitaAndroid = doDebug;\n" +
					 "    test = doDebug;\n" +
					 "    TelnetService = doDebug;\n" +
					 "    SSHService = doDebug;\n" +
					 "    Emulator = doDebug;\n" +
					 "    keyDebug = doDebug;\n" +
					 "    ScreenView = doDebug;\n" +
					 "    ColorScreen = doDebug;\n" +
					 "    scroll = doDebug;\n" +
					 "    MainActivity = doDebug;\n" +
					 "    connectDebugTelnet = doDebug;\n" +
					 "    BasicEmulator = doDebug;\n" +
					 "    AnitaVerticalScroll = doDebug;\n" +
					 "    input = doDebug;";
	 /**
	  * Gates the block at the start of onCreate; with false that block is skipped.
	  */
	 boolean doTheTask = false;

	public HostConfiguration getCurrentHostConfiguration() {
		return currentHostConfiguration;
	}

	/**
	 * Binds the host to this activity's context and records its id under current_host_id. commit
	 * writes synchronously, so code that reads the preferences next sees the new choice.
	 */
	public void setCurrentHostConfiguration(HostConfiguration currentHostConfiguration) {
		this.currentHostConfiguration = currentHostConfiguration;
		this.currentHostConfiguration.setContext(this);
		SharedPreferences.Editor prefEditor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		prefEditor.putInt(getString(R.string.current_host_id), currentHostConfiguration.getId());
		prefEditor.commit();
	}

	/**
	 * Tables that the debug buttons count rows in and empty.
	 */
	private String[] tables = new String[]{
			Database.TABLE_VIRTUAL_KEYS,
			Database.TABLE_AUTOLOGIN,
			Database.TABLE_DATA,
			"table_files",
			"table_settings"};

	/**
	 * Short aliases for layout view ids, used in the view-group arrays below.
	 */
	private static final int CANCEL = R.id.button_cancel_host;
	private static final int SAVE = R.id.button_save_configuration;
	private static final int NEW = R.id.new_host_button;
	private static final int EDIT = R.id.button_edit_host;
	private static final int DELETE = R.id.button_delete_host_configuration;
	private static final int BUTTON_EDIT_TERMINAL = R.id.button_more_settings;
	private static final int HOST = R.id.hosts_host_input;
	private static final int BUTTON_CONNECT = R.id.connect_button;
	private static final int USER = R.id.hosts_user_input;
	private static final int TELNET_RADIO_BUTTON = R.id.telnetRadioButton;
	private static final int SSH_RADIO_BUTTON = R.id.sshRadioButton;
	private static final int CLEAN_SCREEN_CHECKBOX = R.id.checkbox_add_to_clean_screen;
	private static final int PASSWORD = R.id.hosts_password_input;
	private static final int DESCRIPTION = R.id.hosts_description_input;

	/**
	 * Compared with the view id in loginKeyEnter, not with a layout resource id.
	 */
	private static final int SERVER_FIELD = 1;
	private static final int USER_FIELD = 2;
	private static final int PWD_FIELD = 3;
	/**
	 * Backs the spinner adapter. getHostConfigurations refills this same list in place, so the
	 * adapter keeps its reference but still needs notifyDataSetChanged after a refill.
	 */
	private List<HostConfiguration> hostConfigurations = new ArrayList<>();
	public static String TAG = "MainActivityTag";
	/**
	 * Terminal names loaded in onCreate. getTerminalString and the debug logging in UserLoginTask
	 * index into it, so it must be loaded before either runs.
	 */
	private static String[] ttypes;

	/**
	 * The five connect buttons of the one-column layout. showStartScreen fills them in map
	 * iteration order and ignores hosts past the fifth.
	 */
	private static int[] connectButtons = new int[]{
			R.id.connect_button1,
			R.id.connect_button2,
			R.id.connect_button3,
			R.id.connect_button4,
			R.id.connect_button5,

	};
	/**
	 * Created by startService. UserLoginTask calls connect on the one that matches the chosen
	 * protocol.
	 */
	private SSHService sshService;
	private TelnetService telnetService;
	private static boolean editHosts = true;
	/**
	 * Non-null from the moment New is pressed until Save or Cancel. isNewHost uses it to choose
	 * between inserting and updating a host.
	 */
	private static HostConfiguration newHost;
	/** Set while a stored host or an import is written to the preferences: its rows are kept */
	static boolean loadingSettings;

	static boolean no = true;
	public static boolean isNewHost() {
		return newHost != null;
	}

	/**
	 * Only acts when Debug.stacktrace is on. It reads the trace that ExceptionHandler stored and
	 * removes the key at once, so the dialog appears for one crash only once. It then offers to
	 * email the trace and clears the field.
	 */
	public void restartAfterCrash() {
		if (Debug.stacktrace) {
			stacktrace = PreferenceManager.getDefaultSharedPreferences(this).getString(getString(R.string.crashlog), null);
			SharedPreferences.Editor prefEditor = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
			prefEditor.remove(getBaseContext().getString(R.string.crashlog));
			prefEditor.commit();
			if (stacktrace != null) {
				Log.i(TAG, "onCreate: crash " + stacktrace);
				showSendEmailDialog(stacktrace);
				stacktrace = null;
				return;
			}
		}

	}

	/**
	 * Builds a text/plain ACTION_SEND intent addressed to the address in a string resource, with
	 * logFile as the text. When stack is true it also adds logFile as "body" and the stacktrace
	 * field as EXTRA_STREAM, so the field must still be set when this runs.
	 */
	private void sendEmail(boolean stack, String logFile) {
		String[] recipients = new String[]{getString(R.string.stactrace_email)};
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("text/plain");
		emailIntent.putExtra(Intent.EXTRA_EMAIL, recipients);
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Anita Android");
		emailIntent.putExtra(Intent.EXTRA_TEXT, logFile);
		emailIntent.putExtra("subject", "Anita androidlog");
		if (stack) {
			emailIntent.putExtra("body", logFile);
			emailIntent.putExtra(Intent.EXTRA_STREAM, stacktrace);
		}
		startActivity(emailIntent);
	}

	/**
	 * The views shown and enabled when New is pressed: every field and both protocol radios, but
	 * none of the New, Edit, Delete or Connect buttons.
	 */
	private static final int[] NEW_HOST_VIEW_SSH = new int[]{
			BUTTON_EDIT_TERMINAL,
			DESCRIPTION,
			HOST,
			USER,
			PASSWORD,
			SSH_RADIO_BUTTON,
			TELNET_RADIO_BUTTON,
			CLEAN_SCREEN_CHECKBOX,
			SAVE,
			CANCEL,

	};

	private void checkImports(int i) {
		String[] strings =  getBaseContext().fileList();
		for (String string : strings) {
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Enums.context is set before anything else, since later steps and other classes read it
		// through Enums.
		super.onCreate(savedInstanceState);
		Enums.context = this;
		if(doTheTask) {
			String s = keys;
			String[] split = s.split("\n");
			Enums.context = this;
			// detectUnsafeIntentLaunch exists only from API level 31, hence the version check.
			if (Build.VERSION.SDK_INT >= 31) {
				StrictMode.setVmPolicy(
						new StrictMode.VmPolicy.Builder()
								.detectUnsafeIntentLaunch()
								.build()
				);
			}
		}
		// Runs before the new default exception handler is installed, so a trace saved by the
		// previous run is read and removed first.
		restartAfterCrash();

		// The database must be open before showStartScreen, which queries it for hosts and for the
		// lock state.
		database = new Database(this).open();
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
		}
		// The new handler wraps whatever default handler exists, so the process still ends the
		// usual way after the trace is saved.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));

		if (Debug.MainActivity) {

		}
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Loaded before showStartScreen, because terminal names are looked up from this array from
		// then on.
		ttypes = getResources().getStringArray(R.array.terminal_values);
		showStartScreen(false);
	}

	/**
	 * Maps a terminal code to its name. Codes 1 to 4 use index code-1, and 6, 8 and 10 use indices
	 * 4, 5 and 6. For example 8 gives ttypes[5]. Any other code, such as 5 or 0, gives "".
	 */
	public static String getTerminalString(int terminal) {
		switch (terminal) {
			case 1:
			case 2:
			case 3:
			case 4:
				return ttypes[terminal - 1];
			case 6:
				return ttypes[4];
			case 8:
				return ttypes[5];
			case 10:
				return ttypes[6];
		}
		return "";
	}

	/**
	 * Codes 1 and 10 get their own names and every other code gives "DEC". The reverse mapping in
	 * setPreferences(HostConfiguration) turns "DEC" into 6.
	 */
	public static String getPlaformName(int platform) {
		switch (platform) {
			case 1:
				return "SCO";
			case 10:
				return "Linux";
			default:
				return "DEC";
		}
	}

	/**
	 * The four text fields that are cleared and recoloured together.
	 */
	private static final int[] ALL_FIELDS = new int[]{
			DESCRIPTION,
			HOST,
			USER,
			PASSWORD
	};
	/**
	 * Every control on the host layout. The clear option of setVisibility and clearViews reset all
	 * of them before showing a subset.
	 */
	private static final int[] ALL_VIEWS = new int[]{
			NEW,
			EDIT,
			CANCEL,
			SAVE,
			DELETE,
			BUTTON_EDIT_TERMINAL,
			DESCRIPTION,
			HOST,
			USER,
			PASSWORD,
			SSH_RADIO_BUTTON,
			TELNET_RADIO_BUTTON,
			CLEAN_SCREEN_CHECKBOX,
			BUTTON_CONNECT
	};

	/**
	 * Only the New button, the layout used when no host exists or a new host is pending.
	 */
	private static final int[] EMPTY = new int[]{NEW};


	/**
	 * The action buttons that showButtons flips as a group.
	 */
	private static final int[] BUTTONS = new int[]{
			NEW,
			EDIT,
			DELETE,
			CANCEL,
			BUTTON_EDIT_TERMINAL,
			SAVE
	};
	private static final int[] EDIT_SSH = new int[]{
			DESCRIPTION,
			HOST,
			USER,
			PASSWORD,
			SSH_RADIO_BUTTON,
			TELNET_RADIO_BUTTON,
			CLEAN_SCREEN_CHECKBOX
	};

	/**
	 * Telnet editing shows no user or password field, unlike EDIT_SSH.
	 */
	private static final int[] EDIT_TELNET = new int[]{
			DESCRIPTION,
			HOST,
			SSH_RADIO_BUTTON,
			TELNET_RADIO_BUTTON,
			CLEAN_SCREEN_CHECKBOX
	};

	/**
	 * Every view in BUTTONS first gets the opposite of visibility, then the ids in hide get
	 * visibility itself. For example showButtons(VISIBLE, NEW, EDIT, DELETE) sets all six buttons
	 * GONE and then shows New, Edit and Delete, leaving Cancel, More settings and Save hidden.
	 */
	private void showButtons(int visibility, int... hide) {
		for (int id : BUTTONS) {
			findViewById(id).setVisibility(visibility == View.GONE ? View.VISIBLE : View.GONE);
		}
		for (int id : hide) {
			findViewById(id).setVisibility(visibility);
		}
	}

	/**
	 * With clear set, every view in ALL_VIEWS first gets the opposite visibility. Then the ids in
	 * show get visibility, and setEnabled receives the disable flag unchanged, so passing true
	 * enables them.
	 */
	private void setVisibility(int visibility, boolean disable, boolean clear, int... show) {
		if (show == null) return;
		if (clear) {
			for (int id : ALL_VIEWS) {
				findViewById(id).setVisibility(visibility == View.GONE ? View.VISIBLE : View.GONE);
			}
		}
		for (int id : show) {
			findViewById(id).setVisibility(visibility);
		}
		for (int id : show) {
			findViewById(id).setEnabled(disable);
		}
	}

	/**
	 * views get visibility, after enabledViews were set to the opposite when clear is set.
	 * disabledViews are enabled according to disable, after all of ALL_VIEWS were set to !disable
	 * when clear is set. The New call hides every view, shows the ten new-host views, disables
	 * everything and enables those ten. The Edit calls pass clear as false, so the null
	 * enabledViews argument is never iterated.
	 */
	private void setVisibility(int[] views, int visibility, int[] disabledViews, boolean disable, boolean clear, int[] enabledViews) {
		if (views != null) {
			if (clear) {
				for (int id : enabledViews) {
					findViewById(id).setVisibility(visibility == View.GONE ? View.VISIBLE : View.GONE);
				}
			}
			for (int id : views) {
				findViewById(id).setVisibility(visibility);
			}
		}
		if (disabledViews != null) {
			if (clear) {
				for (int id : ALL_VIEWS) {
					findViewById(id).setEnabled(!disable);
				}
			}
			for (int id : disabledViews) {
				findViewById(id).setEnabled(disable);
			}
		}
	}

	/**
	 * Picks one of three screens. With alwaysShowConfigurationScreen set, the host editor opens
	 * and any exception from it is ignored. A locked database gives a button per start-screen
	 * host. Otherwise an empty start-screen map opens the editor, and a non-empty map gives the
	 * same button list with currentView set to SMART_SCREEN.
	 */
	private void showStartScreen(boolean alwaysShowConfigurationScreen) {
		Map<String, String> hosts = database.getStartScreenHosts();
		if (alwaysShowConfigurationScreen) {
			currentView = CurrentView.CONFIG_SCREEN;
			try {
				setConnectLayout();
				setMenu();
			} catch (Exception ignored) {}
			return;
		}
		if (database.isLocked()) {
			setContentView(R.layout.login_layout_locked_one_column);
			setMenu();
			int i = 0;
			// In the locked branch the unused buttons keep whatever visibility the layout gives
			// them. The unlocked branch below hides all five first.
			for (Map.Entry<String, String> entry : hosts.entrySet()) {
				if (i == connectButtons.length) break;
				Button connectButton = (Button) findViewById(connectButtons[i]);
				connectButton.setVisibility(View.VISIBLE);
				connectButton.setText(entry.getValue());
				final String id = entry.getKey();
				connectButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						HostConfiguration host = database.getHostConfiguration(id);
						setCurrentHostConfiguration(host);
						SharedPreferences.Editor prefEditor = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
						// The host is written into the preferences before checkLicense, because
						// startService picks the service from current_host_protocol rather than
						// from the host object.
						setPreferences(host, prefEditor);
						checkLicense(null);
					}
				});
				i++;
			}
			currentView = CurrentView.CONFIG_SCREEN;
		} else {
			if (hosts.size() == 0) {
				setConnectLayout();
				currentView = CurrentView.CONFIG_SCREEN;

			} else {
				setContentView(R.layout.login_layout_locked_one_column);
				int i = 0;
				// Hides all five buttons so that only as many as there are hosts become visible
				// again.
				for (; i < connectButtons.length; i++) {
					findViewById(connectButtons[i]).setVisibility(View.GONE);
				}
				i = 0;
				for (final Map.Entry<String, String> entry : hosts.entrySet()) {
					if (i == connectButtons.length) break;
					findViewById(connectButtons[i]).setVisibility(View.VISIBLE);
					((Button) findViewById(connectButtons[i])).setText(entry.getValue());
					findViewById(connectButtons[i]).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							HostConfiguration host = database.getHostConfiguration(entry.getKey());
							setCurrentHostConfiguration(host);
							setPreferences(host, PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit());
							checkLicense(null);
						}
					});
					i++;
				}
				currentView = CurrentView.SMART_SCREEN;
			}
			setMenu();
		}

	}

	/**
	 * Builds the host editor. It resets the selection state, loads the hosts into the spinner
	 * adapter and attaches a listener to each button; the spinner's own selection callback then
	 * fills the fields through onItemSelected.
	 */
	private void setConnectLayout() {
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_bar_layout);
		setContentView(R.layout.login_details);
		View newButton = findViewById(R.id.new_host_button);
		View cancelButton = findViewById(R.id.button_cancel_host);
		View deleteButton = findViewById(R.id.button_delete_host_configuration);
		View editButton = findViewById(R.id.button_edit_host);
		View saveButton = findViewById(R.id.button_save_configuration);

		Spinner spinner = (Spinner) findViewById(R.id.test_spinner);
		// Stays invisible unless hosts exist; the block at the end of this method shows it and
		// restores the saved position.
		spinner.setVisibility(View.INVISIBLE);
		for (int i = 0; i < ALL_FIELDS.length; i++)
			((EditText) findViewById(ALL_FIELDS[i])).setTextColor(TEXTFIELD_DISENABLED_TEXT_COLOR);

		// Clears the selection. The spinner callback sets it again when the adapter reports its
		// first item.
		currentHostConfiguration = null;
		currentHostIndex = -1;
		editing = false;

		if (spinner != null) {
			Button moreSettingsButton = (Button) findViewById(R.id.button_more_settings);
			Button connectButton = (Button) findViewById(R.id.connect_button);
			connectButton.setVisibility(View.VISIBLE);
			getHostConfigurations();

			// The adapter shares hostConfigurations, so refilling that list and calling
			// notifyDataSetChanged updates the spinner.
			adapter = new NewAdapter(getBaseContext(), android.R.layout.simple_list_item_1, hostConfigurations);
			adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
			spinner.setAdapter(adapter); // set the adapter to provide layout of rows and content
			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					MainActivity.this.onItemSelected(position);
				}

				@Override
				public void onNothingSelected(AdapterView<?> adapterView) {}
			});


			// The protocol is written to the preferences on click because
			// createNewHostConfiguration takes the protocol from there, not from the radio button.
			// Telnet then hides the user and password fields.
			findViewById(TELNET_RADIO_BUTTON).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mPrefs == null)
						mPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
					SharedPreferences.Editor prefEditor = mPrefs.edit();
					prefEditor.putString(getString(R.string.current_host_protocol), Enums.Protocol.TELNET.toString());
					prefEditor.commit();
					visibleViews(View.VISIBLE, HOST, DESCRIPTION);
					if (editing) {
						enabledViews(true, USER, HOST);
					}
					findViewById(USER).setVisibility(View.GONE);
					findViewById(PASSWORD).setVisibility(View.GONE);

				}
			});
			// The same as the Telnet handler, but stores SSH and shows and enables the user,
			// password, host and description fields.
			findViewById(SSH_RADIO_BUTTON).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mPrefs == null)
						mPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
					SharedPreferences.Editor prefEditor = mPrefs.edit();
					prefEditor.putString(getString(R.string.current_host_protocol), Enums.Protocol.SSH.toString());
					prefEditor.commit();
					visibleViews(View.VISIBLE, HOST, USER, PASSWORD, DESCRIPTION);
					enabledViews(true, USER, HOST, PASSWORD, DESCRIPTION);

				}
			});

			newButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// A fresh host called "New" is written to the preferences. That description
					// makes setPreferences remove every autologin key, so the new host inherits
					// none from the previous one. newHost is set last, which sends the next Save
					// down the insert path.
					try{
						currentHostConfiguration = new HostConfiguration(getBaseContext());
						currentHostConfiguration.setDescription("New");
						SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
						setPreferences(currentHostConfiguration, editor);
						setVisibility(NEW_HOST_VIEW_SSH, View.VISIBLE, NEW_HOST_VIEW_SSH, true, true, ALL_VIEWS);
						((RadioButton) findViewById(SSH_RADIO_BUTTON)).setChecked(true);
						((CheckBox) findViewById(CLEAN_SCREEN_CHECKBOX)).setChecked(true);
						clearFields();
						spinner.setVisibility(View.INVISIBLE);
						newHost = currentHostConfiguration;
					} catch (Throwable throwable) {}
				}
			});

			moreSettingsButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Copies the four unsaved fields into the preferences so ConfigActivity opens
					// with them. Request code 4 makes onActivityResult copy the user and password
					// back.
					try {
						SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
						editor.putString(getString(R.string.current_host_description), ((EditText) findViewById(DESCRIPTION)).getText().toString());
						editor.putString(getString(R.string.current_host_host), ((EditText) findViewById(HOST)).getText().toString());
						editor.putString(getString(R.string.current_host_user), ((EditText) findViewById(USER)).getText().toString());
						editor.putString(getString(R.string.current_host_password), ((EditText) findViewById(PASSWORD)).getText().toString());
						editor.commit();
						Intent intent = new Intent(new Intent(getBaseContext(), ConfigActivity.class));
						startActivityForResult(intent, 4);
					} catch (Exception ignored) {}
				}
			});

			editButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Chooses the editable field set by protocol, hides the action buttons except
					// Save, Cancel and More settings, and writes the host into the preferences.
					// ConfigActivity and createNewHostConfiguration therefore start from this
					// host's values.
					spinner.setVisibility(View.INVISIBLE);
					HostConfiguration hostConfiguration = currentHostConfiguration;
					switch (hostConfiguration.getProtocol()) {
						case SSH:
							setVisibility(EDIT_SSH, View.VISIBLE, EDIT_SSH, true, false, null);
							break;
						default:
							setVisibility(EDIT_TELNET, View.VISIBLE, EDIT_TELNET, true, false, null);
					}
					setVisibility(View.GONE, true, false, BUTTONS);
					setVisibility(View.VISIBLE, true, false, SAVE, CANCEL);
					findViewById(BUTTON_EDIT_TERMINAL).setVisibility(View.VISIBLE);
					findViewById(BUTTON_CONNECT).setVisibility(View.GONE);

					SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
					setPreferences(hostConfiguration, editor);
					for (int i = 0; i < ALL_FIELDS.length; i++)
						((EditText) findViewById(ALL_FIELDS[i])).setTextColor(TEXTFIELD_ENABLED_TEXT_COLOR);
				}
			});

			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Drops the pending new host before the editor is rebuilt, so setConnectLayout
					// does not fall back to the New-only layout.
					newHost = null;
					showStartScreen(true);
				}
			});

/**
 * Save host.
 */
			saveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Save merges the preferences and fields into a host, then checks host,
					// description and, for SSH only, user and password in that order. The first
					// empty value shows a message and returns with nothing stored. Any exception
					// is logged and ends the save.
					try{
						// Take values from hostConfiguration and save user and password
						currentHostConfiguration = createNewHostConfiguration(currentHostConfiguration);
						if (currentHostConfiguration.getHost() == null || currentHostConfiguration.getHost().length() == 0) {
							showMessage("Please, provide a host!", false);
							return;
						}
						if (currentHostConfiguration.getDescription() == null || currentHostConfiguration.getDescription().length() == 0) {
							showMessage("Please, provide a description!", false);
							return;
						}
						if (currentHostConfiguration.getProtocol() == Enums.Protocol.SSH) {
							if (currentHostConfiguration.getUser() == null || currentHostConfiguration.getUser().length() == 0) {
								showMessage("Please, provide a user!", false);
								return;
							}
							if (currentHostConfiguration.getProtocol() == Enums.Protocol.SSH)
								if (currentHostConfiguration.getPassword() == null || currentHostConfiguration.getPassword().length() == 0) {
									showMessage("Please, provide a password!", false);
									return;
								}
						}

						// User and password are taken from the fields again and written to both
						// the host and the preferences, replacing the placeholder values that
						// setPreferences(HostConfiguration) set during the merge.
						if (mPrefs == null) mPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
						SharedPreferences.Editor prefEditor = mPrefs.edit();
						String user = ((EditText) findViewById(USER)).getText().toString();
						String pwd = ((EditText) findViewById(PASSWORD)).getText().toString();
						currentHostConfiguration.setUser(user);
						currentHostConfiguration.setPassword(pwd);
						prefEditor.putString(getString(R.string.current_host_user), user);
						prefEditor.putString(getString(R.string.current_host_password), pwd);
						prefEditor.commit();
						long id = 0;
						// A new host is inserted and gets the returned row id cast to int. An
						// existing host is updated, and onItemSelected reloads its autologin
						// preferences and redraws the fields. Either way an autologin row is
						// upserted for the id.
						if (isNewHost()) {
							id = (int) database.insertHostConfiguration(currentHostConfiguration);
							currentHostConfiguration.setId((int) id);
							database.upsertAutologin(currentHostConfiguration.getId());
						} else {
							currentHostConfiguration = database.updateHostConfiguration(currentHostConfiguration);
							database.upsertAutologin(currentHostConfiguration.getId());
							onItemSelected(currentHostIndex);
						}
						newHost = null;

						// Reloads the list from the database and refreshes the spinner before a
						// position is chosen.
						getHostConfigurations();
						adapter.notifyDataSetChanged();
						((EditText) findViewById(ALL_FIELDS[0])).getTextColors();
						for (int i = 0; i < ALL_FIELDS.length; i++)
							((EditText) findViewById(ALL_FIELDS[i])).setTextColor(TEXTFIELD_DISENABLED_TEXT_COLOR);
						setMenu();
						// id is above zero only after an insert. The selection then moves to the
						// last entry of the reloaded list, which this code treats as the new host.
						if (id > 0) {
							try {
								currentHostIndex = hostConfigurations.size() - 1;
							} catch (Exception e) {
								spinner.setSelection(0);
								currentHostIndex = 0;
							}
						}
						// The host is taken from the reloaded list, not from the object just
						// saved, and written to the preferences.
						spinner.setSelection(currentHostIndex);
						currentHostConfiguration = hostConfigurations.get(currentHostIndex);
						prefEditor = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
						setPreferences(currentHostConfiguration, prefEditor);
					} catch (Exception e) {
						Log.i(TAG, "onClick: " + Log.getStackTraceString(e));
					}
				}
			});

/**
 * Delete host.
 */
			deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Runs only after confirmation; showMessage posts the task after the dialog
					// closes. It deletes the host and its autologin row and empties the whole
					// virtual-keys table, not only this host's rows. Then it reloads the list and
					// shows either the first remaining host or the New-only layout.
					showMessage("Delete host?", "OK", "Cancel", new Runnable() {
						@Override
						public void run() {
							if (currentHostConfiguration != null) {
								database.deleteHostConfiguration(currentHostConfiguration.getId());
							} else {
								database.deleteHostConfiguration(0);
								currentHostConfiguration = null;
							}

							String id = String.valueOf(currentHostConfiguration.getId());
							database.getDb().delete(Database.TABLE_AUTOLOGIN, Database.COL_HOST_ID + "=?", new String[]{id});

							Cursor cursor = database.getDb().rawQuery("select count(*) from " + Database.TABLE_VIRTUAL_KEYS, null);
							cursor.moveToNext();
							cursor.close();
							database.deleteValues(Database.TABLE_VIRTUAL_KEYS);
							cursor = database.getDb().rawQuery("select count(*) from " + Database.TABLE_VIRTUAL_KEYS, null);
							cursor.moveToNext();
							cursor.close();

							getHostConfigurations();
							adapter.notifyDataSetChanged();

							if (hostConfigurations.size() > 0) {
								spinner.setSelection(0);
								showButtons(View.VISIBLE, NEW, EDIT, DELETE);
							} else {
								((Button) findViewById(R.id.new_host_button)).setIncludeFontPadding(true);
								spinner.setVisibility(View.GONE);
								setVisibility(EMPTY, View.VISIBLE, EMPTY, true, true, ALL_VIEWS);
							}
							setMenu();
						}
					});
				}
			});
			// Consumes the long press so no further long-click handling follows.
			findViewById(R.id.button_run_sql).setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					return true;
				}
			});

			findViewById(R.id.button_run_sql).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Debug readout: for each data row, its id and the lengths of the four file
					// columns; then each autologin row's host id and third reply; then the row
					// count of every table in tables. The text is shown in a dialog and logged. A
					// null wcf column is reported as length 0.
					HostConfiguration host = currentHostConfiguration;
					StringBuilder sql = new StringBuilder();
					Cursor cursor = database.getDb().query(
							Database.TABLE_DATA,
							new String[]{Database.COL_HOST_CONFIGURATION_ID, "column_wcf_file", "column_key_file", "column_map_file", "column_but_file"},
							null,
							null,
							null,
							null,
							null);
					while (cursor.moveToNext()) {
						sql.append("id: " + cursor.getString(0) + "\n");
						try {
							sql.append("wcf len: " + cursor.getString(1).length() + "\n");
						} catch (Exception e) {
							sql.append("wcf len: 0\n");
						}
						sql.append("key len: " + cursor.getString(2).length() + "\n");
						sql.append("map len: " + cursor.getString(3).length() + "\n");
						sql.append("but len: " + cursor.getString(4).length() + "\n");
						sql.append("==\n");
					}
					cursor.close();
					if(true){
						sql.append("========\n");
						sql.append("autologin:\n");
						cursor  = database.getDb().query(Database.TABLE_AUTOLOGIN, new String[]{Database.COL_HOST_ID, Database.COL_REPLY_3}, null, null, null, null, null);
						while (cursor.moveToNext()) {
							sql.append("hostId: " + cursor.getString(0) + "\n");
							sql.append("reply3: " + cursor.getString(1) + "\n");
							sql.append("==\n");
						}
						cursor.close();
						for (String table : tables) {
							cursor = database.getDb().rawQuery("select count(*) from " + table, null);
							if (cursor.moveToNext()) {
								sql.append(table + ":\t" + cursor.getInt(0) + "\n");
							}
							sql.append("==\n");
							cursor.close();
						}
					}


					showMessage(sql.toString(), false);
					Log.i(TAG, "onClick:\n" + sql);
				}
			});
			Button print = (Button)findViewById(R.id.print_snippets);
			// The button is relabelled because its click now deletes every row from each table in
			// tables.
			print.setText("Delete tables");
			findViewById(R.id.print_snippets).setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					for (String table : tables) {
						Cursor cursor = database.getDb().rawQuery("delete from " + table, null);
						if (cursor.moveToNext()) {
								Log.i(TAG, "deleted " + table + " " + cursor.getInt(0));
						}
					}
					showMessage("kallekula", false);
				}
			});

			findViewById(R.id.button_print_hosts).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					List<HostConfiguration> hosts = database.getHosts();
					if (hosts != null && hosts.size() != 0) {
						for (HostConfiguration host : hosts) {
						}
					}
				}
			});

			findViewById(R.id.button_smart_start).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clears editHosts and rebuilds the editor.
					editHosts = false;
					setConnectLayout();

				}
			});

			findViewById(R.id.connect_button).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reads the hosts from the database again and indexes them by the spinner
					// position. This relies on getHosts returning the same order that filled the
					// spinner.
					List<HostConfiguration> hosts = database.getHosts();
					currentHostConfiguration = hosts.get(currentHostIndex);
					SharedPreferences.Editor prefEditor = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
					setPreferences(currentHostConfiguration, prefEditor);
					checkLicense(null);
				}
			});
		}
		// With no hosts, or with a new host still unsaved, only New is shown.
		if (hostConfigurations.size() == 0 || isNewHost()) {
			setVisibility(EMPTY, View.VISIBLE, EMPTY, true, true, ALL_VIEWS);
		}
		// Restores the position saved by onItemSelected and falls back to 0 when it is out of
		// range. For example, a saved 4 with three hosts selects 0.
		if (hostConfigurations.size() > 0 && spinner != null) {
			spinner.setVisibility(View.VISIBLE);
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
			int selectedIndex = sharedPreferences.getInt(getString(R.string.current_spinner_index), 0);
			int hostsCount = hostConfigurations.size();
			spinner.setSelection(selectedIndex < hostsCount ? selectedIndex : 0);
		}
		// The four debug buttons are always hidden at the end.
		hideButtons(true);
	}

	private void hideButtons(boolean hide) {
		int h = hide ? View.GONE : View.VISIBLE;
		findViewById(R.id.button_run_sql).setVisibility(h);
		findViewById(R.id.print_snippets).setVisibility(h);
		findViewById(R.id.button_smart_start).setVisibility(h);
		findViewById(R.id.button_print_hosts).setVisibility(h);
	}

	/**
	 * Makes the host at position current, labels the connect button with its description and saves
	 * the position. It then copies the host's autologin row into the keys of
	 * R.array.autologin_keys: 14 strings, two booleans at indices 14 and 15, and a long at 16. For
	 * example a stored "0" at index 16 becomes putLong 0. Without a row, every autologin key is
	 * removed, and the fields are then redrawn.
	 */
	private void onItemSelected(int position) {
		currentHostIndex = position;
		currentHostConfiguration = hostConfigurations.get(position);
		Button connectButton = (Button) findViewById(R.id.connect_button);
		if (connectButton != null) {
			connectButton.setText("Connect to " + currentHostConfiguration.getDescription());
		}
		try {
			SharedPreferences.Editor prefEditor = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
			prefEditor.putInt(getString(R.string.current_spinner_index), currentHostIndex);
			List<String> values = database.getAutologinValues(String.valueOf(currentHostConfiguration.getId()));
			if (values != null) {
				String[] keys = getResources().getStringArray(R.array.autologin_keys);
				int i = 0;
				// The first 14 autologin values are strings, followed by two booleans and a long
				for (; i < 14; i++) {
					prefEditor.remove(keys[i]);
					prefEditor.putString(keys[i], values.get(i));
				}
				prefEditor.remove(keys[i]);
				prefEditor.putBoolean(keys[i], Boolean.valueOf(values.get(i)));
				i++;
				prefEditor.remove(keys[i]);
				prefEditor.putBoolean(keys[i], Boolean.valueOf(values.get(i)));
				i++;
				prefEditor.remove(keys[i]);
				prefEditor.putLong(keys[i], Long.valueOf(values.get(i)));

				prefEditor.commit();
			} else {
				String[] keys = getResources().getStringArray(R.array.autologin_keys);
				int i = 0;
				for (i = 0; i < keys.length; i++) {
					prefEditor.remove(keys[i]);
				}
				prefEditor.commit();
			}
			setSpinnerScreenStart(currentHostConfiguration);

		} catch (Resources.NotFoundException e) {
			throw new RuntimeException(e);
		}

	}

	private void clearFields() {
		for(int id : ALL_FIELDS) {
			((EditText)findViewById(id)).setText("");
		}
	}

	/**
	 * Hides and disables every host view; setSpinnerScreenStart calls this before showing the
	 * subset for a protocol.
	 */
	private void clearViews() {
		for(int id : ALL_VIEWS) {
			findViewById(id).setVisibility(View.GONE);
			findViewById(id).setEnabled(false);
		}
	}

	private void visibleViews(int visibility, int... ids) {
		for(int id : ids) {
			findViewById(id).setVisibility(visibility);
		}
	}

	private void enabledViews(boolean enabled, int... ids) {
		for(int id : ids) {
			findViewById(id).setEnabled(enabled);
		}
	}

	/**
	 * Shows a saved host read-only. All views are cleared, then the fields for its protocol are
	 * shown, with user and password only for SSH, and New, Edit and Delete are enabled. Connect
	 * appears only when a host is current and no new host is pending. Any exception leaves the
	 * views as far as they got.
	 */
	private void setSpinnerScreenStart(HostConfiguration hostconf) {
		try {
			Enums.Protocol mode = hostconf.getProtocol();
			clearViews();
			switch (mode) {
				case TELNET:
					visibleViews(View.VISIBLE, TELNET_RADIO_BUTTON, SSH_RADIO_BUTTON, DESCRIPTION, HOST, CLEAN_SCREEN_CHECKBOX, NEW, DELETE, EDIT);
					enabledViews(true, NEW, EDIT, DELETE);
					((RadioButton) findViewById(TELNET_RADIO_BUTTON)).setChecked(true);
					break;
				default:
					visibleViews(View.VISIBLE, TELNET_RADIO_BUTTON, SSH_RADIO_BUTTON, HOST, USER, DESCRIPTION, PASSWORD, CLEAN_SCREEN_CHECKBOX, NEW, DELETE, EDIT);
					enabledViews(true, NEW, EDIT, DELETE);
					((RadioButton) findViewById(SSH_RADIO_BUTTON)).setChecked(true);
					String user = hostconf.getUser();
					String pwd = hostconf.getPassword();
					((EditText) findViewById(USER)).setText(user);
					((EditText) findViewById(PASSWORD)).setText(pwd);
					break;
			}
			((EditText) findViewById(HOST)).setText(hostconf.getHost());
			((EditText) findViewById(DESCRIPTION)).setText(hostconf.getDescription());
			((CheckBox) findViewById(CLEAN_SCREEN_CHECKBOX)).setChecked(hostconf.isCleanScreen());

			findViewById(BUTTON_CONNECT).setVisibility(isNewHost() || currentHostConfiguration == null ? View.GONE : View.VISIBLE);
			findViewById(BUTTON_CONNECT).setEnabled(!isNewHost() && currentHostConfiguration != null);
			findViewById(R.id.test_spinner).setVisibility(hostConfigurations.size() > 0 ? View.VISIBLE : View.GONE);
		} catch (Exception ignored) {}
	}

	/**
	 * Order matters: setPreferences(HostConfiguration) first copies the display settings from the
	 * preferences, then platform, terminal and charset are set again with their own defaults
	 * (charset "3" here against "2" there), and the text fields come last. A missing protocol key
	 * gives TELNET; a stored name that is not a protocol makes valueOf throw.
	 */
	private HostConfiguration createNewHostConfiguration(HostConfiguration hostConfiguration) {
		if (hostConfiguration == null) hostConfiguration = new HostConfiguration(this);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		setPreferences(hostConfiguration);
		hostConfiguration.setPlatform(prefs.getString(getString(R.string.current_host_platform), String.valueOf(10)));
		hostConfiguration.setTerminal(prefs.getString(getString(R.string.current_host_terminal), String.valueOf(HostConfiguration.DEFAULT_TERMINAL)));
		hostConfiguration.setCharset(prefs.getString(getString(R.string.current_host_charset), "3"));
		String description = ((EditText) findViewById(DESCRIPTION)).getText().toString();
		hostConfiguration.setDescription(description);
		String host = ((EditText) findViewById(HOST)).getText().toString();
		hostConfiguration.setHost(host);
		String user = ((EditText) findViewById(USER)).getText().toString();
		hostConfiguration.setUser(user);
		String pwd = ((EditText) findViewById(PASSWORD)).getText().toString();
		hostConfiguration.setPassword(pwd);
		String protocol = prefs.getString(getString(R.string.current_host_protocol), "TELNET");
		hostConfiguration.setProtocol(Enums.Protocol.valueOf(protocol));
		int selectedCountry = prefs.getInt(getString(R.string.current_host_country), 0);
		hostConfiguration.setCountry(selectedCountry);
		hostConfiguration.setCleanScreen(((CheckBox) findViewById(CLEAN_SCREEN_CHECKBOX)).isChecked());
		// The stored time is reset to 0 on every save.
		hostConfiguration.setTime((long) 0);
		// An array indexed by FileType id holds the key, map, button and wcf file names read from
		// the preferences.
		String[] keys = new String[Enums.FileType.values().length];
		String key = prefs.getString(getString(R.string.current_host_keyfile), null);
		keys[Enums.FileType.KEY.getId()] = key;
		String map = prefs.getString(getString(R.string.current_host_mapfile), null);
		keys[Enums.FileType.MAP.getId()] = map;
		String but = prefs.getString(getString(R.string.current_host_butfile), null);
		keys[Enums.FileType.BUT.getId()] = but;
		String wcf = prefs.getString(getString(R.string.current_host_wcffile), null);
		keys[Enums.FileType.WCF.getId()] = wcf;
		hostConfiguration.setConfigFiles(keys);
		return hostConfiguration;
	}

	/**
	 * Decodes a string where each pair of characters, read from the end, holds one character.
	 *
	 * @param s - String to decrypt.
	 *
	 * @return - Decrypted string.
	 */
	private String decryptString(String s) {
		// Each output char comes from two input bytes counted from the end of the used part: the
		// low four bits of each byte minus one form the high and low halves of a byte. That byte
		// is XORed with i+94, inverted and cast to char. An odd final character is ignored, and
		// the loop stops at the first zero char, leaving the rest of the array as zero chars in
		// the returned string.
		int length = s.length();
		char[] chars = new char[length / 2];
		byte[] bytes = s.getBytes();
		int hl = length >> 1;
		int i = 0;
		while (i != hl) {
			byte high = (byte) ((bytes[hl * 2 - (i * 2 + 2)] - 1 & 0xf) << 4);
			chars[i] = (char) ~((byte) (bytes[hl * 2 - (i * 2 + 1)] - 1 & 0xf | high) ^ i + 94);
			if (chars[i] != 0) i++;
			else break;
		}
		String str = new String(chars);
		return str;
	}

	/**
	 * The positive button closes the dialog and posts task to a Handler on the current thread's
	 * looper, so the task runs after the dialog is gone. A negative button is added only when task
	 * is non-null.
	 */
	private void showMessage(String s, String pos, String neg, Runnable task) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
		alertDialogBuilder.setMessage(s);
		alertDialogBuilder.setPositiveButton(pos, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				arg0.dismiss();
				new Handler().post(task);
			}
		});
		if (task != null)
			alertDialogBuilder.setNegativeButton(neg, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					arg0.dismiss();
				}
			});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * Refills the shared list in place from the database. When it is empty, every host view is
	 * hidden except New, which callers rely on for the empty layout.
	 */
	private List<HostConfiguration> getHostConfigurations() {
		List<HostConfiguration> returnValues = database.getHosts();
		hostConfigurations.clear();
		hostConfigurations.addAll(returnValues);
		if (hostConfigurations.size() == 0) {
			visibleViews(View.GONE, ALL_VIEWS);
			visibleViews(View.VISIBLE, NEW);
		}
		return hostConfigurations;
	}

	/******************************************************************
	 *
	 * debug methods
	 *
	 ********************************************************************/
	private void describeTables() {
		ButtonDatabase buttonDatabase = new ButtonDatabase(getBaseContext()).open();
		try {
			List<String> tableList = new ArrayList<>();
			Cursor c;

			c = buttonDatabase.getDb().rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
			if (c.moveToFirst()) {
				while (!c.isAfterLast()) {
					tableList.add(c.getString(0));
					c.moveToNext();
				}
			}

			tableList.remove("android_metadata");
			for (String tableName : tableList) {
				Log.d(TAG, tableName);
				c = buttonDatabase.getDb().rawQuery("PRAGMA table_info(" + tableName + ")", null);
				while (c.moveToNext()) {
				}
			}
		} catch (Exception e) {
		}
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromInputMethod(null, 0);
	}


	/**
	 * Uses the same menu resource as the options menu. setMenu works only on the options menu
	 * stored in the menu field.
	 */
	@Override public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.login, menu);
		setMenu();
	}

	@Override
	public boolean onContextItemSelected (MenuItem item) {

		// The four context items map to version text, the license screen with request code 2,
		// preferences and the input method picker; anything else goes to the superclass.
		switch (item.getItemId()){
		case R.id.about_item:
			showMessage( AnitaAndroid.version, false );
			return true;
		case R.id.license_item:
			Intent licenseActivity = new Intent(this, LicenseActivity.class);
			startActivityForResult( licenseActivity, 2);
			return true;
		case R.id.settings_item:
			startActivity(new Intent(getBaseContext(), Preferences.class));
			return true;
		case R.id.switch_input_item:
			InputMethodManager imeManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imeManager.showInputMethodPicker();
			return true;
		}
		return super.onContextItemSelected(item);
	}

	private void showKeyboard(EditText editText) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, 0);
	}

	@Override
	public void onBackPressed() {

		// While a connect is running, back first disconnects the SSH service.
		if (isConnecting()) {
			if (sshService != null) sshService.disconnect();
		}
		super.onBackPressed();
	}

	/**
	 * Landscape when the display is wider than tall. A square display counts as portrait.
	 */
	public int getScreenOrientation(){
	    Display display = getWindowManager().
	    getDefaultDisplay();
	    DisplayMetrics dm = new DisplayMetrics();
	    display.getMetrics(dm);
	    return
	    dm.widthPixels > dm.heightPixels ?
	    Configuration.ORIENTATION_LANDSCAPE :
	    Configuration.ORIENTATION_PORTRAIT;
	    }
	
	/**
	 * Reads the license and first-start date from Database2. The first call stores now and uses
	 * today. With checkLicense set, the start moves to 1 May (Calendar months count from 0).
	 * Without a license, or with zero users, the days from start to today are counted one by one:
	 * under 31 connects at once, otherwise a countdown of min(60, days-30) runs first, so 45 days
	 * gives 15. A license with no overtime connects at once; otherwise the countdown is min(60,
	 * overtime).
	 */
	public void checkLicense(View view) {
		Database2 database = new Database2(this);
		database.open();
		License license = database.getLicense();
		java.util.Calendar start = (java.util.Calendar) database.getStart();
		if(start == null){
			database.insertValue(START , String.valueOf((new Date()).getTime()));
			start = Calendar.getInstance();
		}
		if(checkLicense){
			Log.i(TAG, "checkLicense: before " + start.toString());
			start.set(java.util.Calendar.MONTH, 4);
			start.set(java.util.Calendar.DAY_OF_MONTH, 1);
		}

		database.close();
		if (license == null || license.getUsers() <= 0) {
			Calendar today = Calendar.getInstance();
			// Only the hour is reset, so the minutes of now remain and a start later in the same
			// day still counts as before today.
			today.set(Calendar.HOUR_OF_DAY, 0);
			int days = 0;
			while (start.before(today)) {
				days++;
				start.add(Calendar.DAY_OF_MONTH, 1);
			}
			if (days < 31) {                                        //30 days trial
				startConnectThread();
			} else {
				days = days - 30;
				showLicenseTimer(Math.min(60, days), R.layout.license_timer_layout_trial);
			}
			return;
		} else {
			int trialPeriod = license.getDaysOvertime();
			if (trialPeriod == 0) {
				startConnectThread();
			} else {
				showLicenseTimer(Math.min(60, trialPeriod), R.layout.license_timer_layout);
			}
			return;
		}
	}

	/**
	 * A fresh UserLoginTask is built for each connect, since an AsyncTask instance can be executed
	 * only once.
	 */
	private void startConnectThread() {
		if (connectButton != null) connectButton.invalidate();
		if (handler == null) handler = new Handler();
		UserLoginTask userLoginTask = new UserLoginTask(this);
		userLoginTask.execute();
	}

	public void closeHelp(View view) {
		if (help != null) help.dismiss();
	}

	Dialog help;

	/**
	 * The close button's click goes through closeHelp, which dismisses the dialog kept in help.
	 */
	public void showHelpDialog() {
		help = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
		help.setContentView(R.layout.help_layout);
		help.show();
		Button close = (Button) help.findViewById(R.id.help_close);
		if (close != null)
			close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					closeHelp(v);
				}
			});
	}

	/**
	 * A background thread counts i from s+1 down to 0 and posts remaining = i-1 every two seconds.
	 * The dialog shows s down to 1, then "Connecting...", and at -1 starts the connect and closes
	 * itself. For s = 3 it shows 3, 2, 1 and "Connecting...", and connects about 8 seconds after
	 * it opens.
	 */
	private void showLicenseTimer(final int s, int dialogId) {

		final Dialog licenseTimer = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
		licenseTimer.setContentView(dialogId);
		final TextView seconds = (TextView) licenseTimer.findViewById(R.id.licens_timer_seconds);
		Runnable countdown = new Runnable() {
			@Override
			public void run() {
				for (int i = s + 1; i >= 0; i--) {
					final int remaining = i - 1;
					handler.post(new Runnable() {
						@Override
						public void run() {
							switch (remaining) {
								case -1:
									startConnectThread();
									licenseTimer.dismiss();
									break;
								case 0:
									seconds.setText("Connecting...");
									break;
								default:
									seconds.setText(String.valueOf(remaining));
									break;
							}
						}
					});
					try {
						Thread.sleep(2000);
					} catch (InterruptedException ignored) {}
				}
			}
		};
		licenseTimer.show();
		new Thread(countdown).start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i(TAG, "onActivityResult: vafan " + requestCode);
		// Codes 2 and 99 need nothing. Code 4 returns from ConfigActivity with the user and
		// password copied back into the fields. Code 5 with RESULT_OK gives the current host the
		// autologin values from the result. Any other code rebuilds the start screen on RESULT_OK
		// and finishes otherwise.
		switch (requestCode) {
			case (2):
			case (99):
				return;
			case ((4)): {
				// Returning from ConfigActivity
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
				String s = prefs.getString(getString(R.string.current_host_user), "user");
				Log.i(TAG, "onActivityResult: sätter user " + s);
				Log.i(TAG, "onActivityResult: sätter pwd");
				try {
					((EditText) findViewById(USER)).setText(prefs.getString(getString(R.string.current_host_user), "testtt"));
					((EditText) findViewById(PASSWORD)).setText(prefs.getString(getString(R.string.current_host_password), "pwd"));
				} catch (Exception e) {
					Log.i(TAG, "onActivityResult: " + e.getMessage());
				}
				return;
			}
			case (5):
				if (resultCode == RESULT_OK) {
					ContentValues contentValues = (ContentValues) data.getParcelableExtra(getString(R.string.automatic_login));
					if (contentValues != null) {
						Set<String> strings = contentValues.keySet();
						for (String string : strings) {
						}
					}
					if (currentHostConfiguration != null) {
						currentHostConfiguration.setSnippets(contentValues);
						currentHostConfiguration.setSnippets(contentValues);
					}
				}
				return;
		}
		if (resultCode == RESULT_OK) {
			showStartScreen(false);
		} else {
			finish();
		}
	}

	/**
	 * Returns RESULT_OK to the caller with "login" set to "success" in the intent that started
	 * this activity, then finishes.
	 */
	public void loginOk() {
		/*
		 * Signal ok and finish
		 */
		Intent intent = getIntent();
		intent.putExtra("login", "success");
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Stores the password. Only when the returned row id is 1 are the lock_settings preference set
	 * and the menu refreshed. showStartScreen then reads the lock state from the database and
	 * shows the locked layout.
	 */
	public void lock(String pwd) {
		long passwordId = database.storePassword(pwd);
		if (passwordId == 1) {
			SharedPreferences.Editor prefEditor = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
			prefEditor.putBoolean(getString(R.string.lock_settings), true);
			prefEditor.commit();
			setMenu();
		}
		settingsItem = menu.findItem(R.id.lock_settings_item);
		showStartScreen(false);
	}

	/**
	 * A correct password removes the stored password, which unlocks, then the menu and start
	 * screen are rebuilt; a wrong one only shows a message.
	 */
	public void unlock(String pwd) {
		boolean passwordCorrect = database.checkPassword(pwd);
		if (passwordCorrect) {
			database.deletePassword();
			setMenu();
			showStartScreen(false);
		} else {
			showMessage(getString(R.string.invalid_password), false);
		}
	}

	/**
	 * Counts every row of the data table and checks whether any loaded host is marked for the
	 * clean screen. Nothing changes before onCreateOptionsMenu sets menu. Locked shows only Unlock
	 * among these items; the button screen offers Lock and Config; the editor hides Lock and the
	 * start-screen item while the table is empty, otherwise it shows Lock and shows the
	 * start-screen item when a clean-screen host exists.
	 */
	private void setMenu() {
		int startScreenHostCount = 0;
		Cursor c = database.getDb().rawQuery("select count(*) from " + Database.TABLE_DATA, null);
		if (c.moveToNext()) {
			startScreenHostCount = c.getInt(0);
		}
		c.close();
		boolean smartStart = false;
		for (int i = 0; i < hostConfigurations.size(); i++) {
			if (hostConfigurations.get(i).isCleanScreen()) {
				smartStart = true;
				break;
			}
		}
		if (menu != null) {
			if (database.isLocked()) {
				menu.findItem(R.id.unlock_settings_item).setVisible(true);
				menu.findItem(R.id.license_item).setVisible(false);
				menu.findItem(R.id.lock_settings_item).setVisible(false);
				menu.findItem(R.id.config_item).setVisible(false);
				menu.findItem(R.id.start_screen_item).setVisible(false);
			} else {
				switch (currentView) {
					case SMART_SCREEN:
						menu.findItem(R.id.unlock_settings_item).setVisible(false);
						menu.findItem(R.id.lock_settings_item).setVisible(true);
						menu.findItem(R.id.license_item).setVisible(false);
						menu.findItem(R.id.config_item).setVisible(true);
						menu.findItem(R.id.start_screen_item).setVisible(false);
						break;
					case CONFIG_SCREEN:
						if (startScreenHostCount == 0) {
							menu.findItem(R.id.unlock_settings_item).setVisible(false);
							menu.findItem(R.id.license_item).setVisible(true);
							menu.findItem(R.id.lock_settings_item).setVisible(false);
							menu.findItem(R.id.config_item).setVisible(false);
							menu.findItem(R.id.start_screen_item).setVisible(false);
						} else {
							menu.findItem(R.id.unlock_settings_item).setVisible(false);
							menu.findItem(R.id.lock_settings_item).setVisible(true);
							menu.findItem(R.id.license_item).setVisible(true);
							menu.findItem(R.id.config_item).setVisible(false);
							menu.findItem(R.id.start_screen_item).setVisible(smartStart);
						}
						break;
				}
			}
		}
	}

	MenuItem settingsItem;
	Menu menu;

	/**
	 * Handles the options menu. Locking needs at least one host with the clean-screen column true
	 * and otherwise shows a message. Clear log deletes the log file if it exists. Settings returns
	 * true at once; unmatched items go to the superclass.
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
			case R.id.config_item:
				try {
					showStartScreen(true);
					break;
				} catch (Exception ignored) {
					break;
				}
			case R.id.lock_settings_item:
				Cursor cursor = database.getDb().rawQuery("select count(*) from data where " + Database.COL_CLEAN_SCREEN + " is true", null);
				int i = 0;
				if (cursor.moveToFirst()) {
					i = cursor.getInt(0);
				}
				cursor.close();
				if (i < 1) {
					showMessage("At least one host must be added to the start screen", true);
					break;
				}
				LockSettingsFragment.newInstance(null).show(getFragmentManager(), "lockSettings");
				break;
			case R.id.send_mail_item:
				showSendEmailDialog("");
				break;
			case R.id.unlock_settings_item:
				String s = database.getPassword();
				LockSettingsFragment.newInstance(getString(R.string.unlock_settings)).show(getFragmentManager(), "unlockSettings");
				break;
			case R.id.settings_item:
				startActivity(new Intent(getBaseContext(), Preferences.class));
				return true;
			case R.id.about_item:
				showMessage(AnitaAndroid.version, false);
				showStartScreen(false);
				break;
			case R.id.help_item:
				showHelpDialog();

				break;
			case R.id.start_screen_item:
				showStartScreen(false);
				break;
			case R.id.license_item:
				Intent licenseActivity = new Intent(this, LicenseActivity.class);
				startActivityForResult(licenseActivity, 2);
				break;
			case R.id.switch_input_item:
				InputMethodManager imeManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imeManager.showInputMethodPicker();
				break;
			case R.id.clear_log_item:
				File f = new File(AnitaAndroid.LOG_FILE_SD);
				if (f.exists()) f.delete();
				break;
			default:
				return super.onMenuItemSelected(featureId, item);
		}
		return true;
	}

	/**
	 * Copies every field of the host into the current_host_* keys that ConfigActivity,
	 * startService and createNewHostConfiguration read. A host described as "New" also loses every
	 * autologin key. loadingSettings is true only for the duration of the commit, so
	 * onSharedPreferenceChanged does not recompute rows from the terminal written here.
	 */
	private void setPreferences(HostConfiguration configuration, SharedPreferences.Editor prefEditor) {
		if (configuration == null) return;
		Log.i(TAG, "setPreferences(Editor) : " + configuration.getProtocol());
		prefEditor.putInt(getString(R.string.current_host_id), configuration.getId());
		prefEditor.putString(getString(R.string.current_host_host), configuration.getHost());
		prefEditor.putString(getString(R.string.current_host_description), configuration.getDescription());
		prefEditor.putString(getString(R.string.current_host_user), configuration.getUser());
		prefEditor.putString(getString(R.string.current_host_password), configuration.getPassword());
		prefEditor.putString(getString(R.string.current_host_protocol), configuration.getProtocol().toString());
		prefEditor.putString(getString(R.string.current_host_platform), configuration.getPlatform());
		prefEditor.putString(getString(R.string.current_host_charset), configuration.getCharset());
		prefEditor.putString(getString(R.string.current_host_columns), configuration.getColumns());
		prefEditor.putString(getString(R.string.current_host_font_color), configuration.getFontColor());
		prefEditor.putString(getString(R.string.current_host_rows), configuration.getRows());
		prefEditor.putString(getString(R.string.current_host_font_size), configuration.getFontSize());
		prefEditor.putString(getString(R.string.current_host_background_color), configuration.getBackgroundColor());
		Log.i(TAG, "MainActivity.setPreferences: terminal " + configuration.getTerminal());
		prefEditor.putString(getString(R.string.current_host_terminal), configuration.getTerminal());
		boolean fullScreen = configuration.isFullScreen();
		prefEditor.putBoolean(getString(R.string.current_host_full_screen), fullScreen);
		prefEditor.putInt(getString(R.string.current_host_button_file), configuration.getButtonFileId());
		prefEditor.putBoolean(getString(R.string.current_host_autologin_boolean), configuration.isAutoLogin());
		prefEditor.putInt(getString(R.string.current_host_country), configuration.getCountry());
		prefEditor.putString(getString(R.string.current_host_charset), configuration.getCharset());
		prefEditor.putString(getString(R.string.current_host_keyfile), configuration.getConfigFiles()[Enums.FileType.KEY.getId()]);
		prefEditor.putString(getString(R.string.current_host_butfile), configuration.getConfigFiles()[Enums.FileType.BUT.getId()]);
		prefEditor.putString(getString(R.string.current_host_mapfile), configuration.getConfigFiles()[Enums.FileType.MAP.getId()]);
		if(configuration.getDescription().equals("New")) {
			String[] keys = getResources().getStringArray(R.array.autologin_keys);
				for(String key : keys) {
					prefEditor.remove(key);
				}
		}
		loadingSettings = true;
		prefEditor.commit();
		loadingSettings = false;

	}

	/**
	 * Fills the host's display settings from the preferences, with a default for each missing key.
	 * The platform may be stored as a number or a name: "Linux" becomes 10, "SCO" 1 and "DEC" 6,
	 * and any other non-numeric text is kept. User and password receive the text of their key
	 * resources and are replaced with the field contents by the callers.
	 */
	private void setPreferences(HostConfiguration configuration) {
		if (configuration == null) return;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		configuration.setTerminal(prefs.getString(getString(R.string.current_host_terminal), String.valueOf(HostConfiguration.DEFAULT_TERMINAL)));
		configuration.setRows(prefs.getString(getString(R.string.current_host_rows), "25"));
		String platform = prefs.getString(getString(R.string.current_host_platform), String.valueOf(10));
		try {
			int i = Integer.parseInt(platform);
		} catch (NumberFormatException e) {
			if (platform.equalsIgnoreCase("Linux")) {
				platform = String.valueOf(10);
			} else if (platform.equalsIgnoreCase("SCO")) {
				platform = String.valueOf(1);
			} else if (platform.equalsIgnoreCase("DEC")) {
				platform = String.valueOf(6);
			}
		}
		configuration.setUser(getString(R.string.current_host_user));
		configuration.setPassword(getString(R.string.current_host_password));
		configuration.setPlatform(platform);
		configuration.setFullScreen(prefs.getBoolean(getString(R.string.current_host_full_screen), true));
		configuration.setFontSize(prefs.getString(getString(R.string.current_host_font_size), "12"));
		configuration.setFontColor(prefs.getString(getString(R.string.current_host_font_color), "7"));
		configuration.setColumns(prefs.getString(getString(R.string.current_host_columns), "80"));
		configuration.setCharset(prefs.getString(getString(R.string.current_host_charset), "2"));
		configuration.setBackgroundColor(prefs.getString(getString(R.string.current_host_background_color), "2"));
	}


	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		Log.i("kontroll hostconfig", "onSharedPreferenceChanged: " + key);
		if (!loadingSettings) {
			if (key.equalsIgnoreCase(getString(R.string.current_host_terminal))) {
				int id;
				try {
					id = Integer.parseInt(sharedPreferences.getString(key, ""));
				} catch (NumberFormatException e) {
					Log.i(TAG, "onSharedPreferenceChanged: current_host_terminal" + " = " + "\"\"");
					return;
				}
				Enums.Terminal terminal = Enums.Terminal.getTerminal(id);
				if (terminal != null) {
					String rows = String.valueOf(terminal.getRows());
					if (currentHostConfiguration != null) currentHostConfiguration.setRows(rows);
					SharedPreferences.Editor prefEditor = sharedPreferences.edit();
					prefEditor.putString(getString(R.string.current_host_rows), rows);
					prefEditor.commit();
				}
			}
		}
	}

	@Override public boolean onCreateOptionsMenu (Menu menu) {
		// Keeps the menu so setMenu can show and hide its items later.
		this.menu = menu;
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.login, menu);

		setMenu();

		return true;
	}

	 /**
	  * Compares the view id with the field constants 1 and 3. Enter in the server field connects
	  * only in Telnet mode; Enter in the password field always connects.
	  */
	 public void loginKeyEnter(View v) {
		Object o = v.getId();
		switch (v.getId()) {
			case SERVER_FIELD:
				switch (mode) {
				case TELNET:
					checkLicense( v );
					break;
				default:
					break;
				}
				break;
			case PWD_FIELD:
				Button connectButton = (Button) findViewById(R.id.connect_button);
				if (connectButton != null) connectButton.setFocusable(true);
				checkLicense( v );
				break;
		}
	}
	
    boolean keyboardVisible = false;
    
    @Override
    public void onSoftKeyboardShown(boolean isShowing, int softKeyboardHeight, int newHeight){
    	keyboardVisible = isShowing;
    }

	class ComboView extends View {
		public ComboView(Context context) {
			super(context);
		}


	}

	/**
	 * Shows s in a dialog with a single button that only closes it.
	 */
	private void showMessage(String s, boolean isConfigMenu) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
		alertDialogBuilder.setMessage(s);
		alertDialogBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				arg0.dismiss();
			}
		});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * Shows the error and moves the spinner back to the position of the host that was tried.
	 */
	public void connectionFailed(String message) {
		showMessage(message, false);
		View view = findViewById(R.id.test_spinner);
		if (view != null) {
			Spinner spinner = (Spinner) view;
			spinner.setSelection(currentHostIndex);
		}
	}

	private void startActivity(){
		Intent intent = new Intent(this, AnitaAndroid.class);
		startActivity(intent);
	}

	/**
	 * The service comes from current_host_protocol, not from the argument. A missing key or
	 * "TELNET" gives Telnet and any other value gives SSH. A service object is created for
	 * UserLoginTask to call connect on, and the service is also started by an intent carrying the
	 * protocol.
	 */
	private void startService(Enums.Protocol protocol) {
		Intent intent;
		Enums.Protocol selectedProtocol = PreferenceManager.getDefaultSharedPreferences(this).getString(getString(R.string.current_host_protocol), Enums.Protocol.TELNET.toString()).equals(Enums.Protocol.TELNET.toString()) ? Enums.Protocol.TELNET : Enums.Protocol.SSH;
		switch (selectedProtocol) {
			case SSH:
				sshService = new SSHService();
				intent = new Intent(this, SSHService.class);
				intent.setAction("SSH_CONNECTION");
				intent.putExtra(getString(R.string.protocol), Enums.Protocol.SSH);
				break;
			case TELNET:
			default:
				telnetService = new TelnetService();
				intent = new Intent(this, TelnetService.class);
				intent.setAction("TELNET_CONNECTION");
				intent.putExtra(getString(R.string.protocol), Enums.Protocol.TELNET);
		}
		startService(intent);
	}

	public int getRowCount() {
		return rowCount;
	}

	public void setRowCount(int rowCount) {
		this.rowCount = rowCount;
	}

	public int getColumnCount() {
		return columnCount;
	}

	public void setColumnCount(int columnCount) {
		this.columnCount = columnCount;
	}

	@Override
	protected void onPause() {
		// The database is closed here and reopened in onResume.
		if (database != null) database.close();
		PreferenceManager.getDefaultSharedPreferences(getBaseContext()).registerOnSharedPreferenceChangeListener(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Registers the preference listener, reopens the database and refreshes the user and
		// password fields from the preferences, which ConfigActivity may have changed. The
		// autologin flag of the current host is synced. A database error is ignored.
		try {
			PreferenceManager.getDefaultSharedPreferences(getBaseContext()).registerOnSharedPreferenceChangeListener(this);
			Enums.printAutologin("MainActivity. onResume");
			database = new Database(this).open();
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			try {
				((EditText) findViewById(USER)).setText(prefs.getString(getString(R.string.current_host_user), ""));
				((EditText) findViewById(PASSWORD)).setText(prefs.getString(getString(R.string.current_host_password), ""));
			} catch (Exception e) {
				Log.i(TAG, "onResume: " + e.getMessage());
			}

			SharedPreferences.Editor prefEditor = prefs.edit();
			if (currentHostConfiguration != null) {
				boolean autologin = prefs.getBoolean(getString(R.string.current_host_autologin_boolean), false);
				currentHostConfiguration.setAutoLogin(autologin);
			}
		} catch (SQLException e) {
		} catch (Resources.NotFoundException e) {
			throw new RuntimeException(e);
		}
		super.onResume();
	}

	public boolean isConnecting() {
		return connecting;
	}

	public void setConnecting(boolean connecting) {
		this.connecting = connecting;
	}

	boolean connecting;

	/**
	 * Holds the activity through a weak reference. onPreExecute takes the current host and shows a
	 * spinner dialog. doInBackground starts the service and connects, returning "success" or an
	 * error text, and onPostExecute opens the terminal screen or reports the error.
	 */
	public static class UserLoginTask extends AsyncTask<Enums.Protocol, Void, String> {
		String success = "success";
		HostConfiguration hostConfiguration;
		ProgressDialog mProgressDialog = null;
		String serverFieldText = null;
		WeakReference<MainActivity> main;

		public UserLoginTask(MainActivity activity) {
			super();
			main = new WeakReference<>(activity);
		}

		@Override
		protected void onPreExecute() {
			MainActivity activity = main.get();
			super.onPreExecute();
			hostConfiguration = activity.currentHostConfiguration;
			Log.i(TAG, "onPreExecute: " + hostConfiguration.getTerminal());
			mProgressDialog = new ProgressDialog(activity);
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setProgressStyle(android.app.ProgressDialog.STYLE_SPINNER);
			mProgressDialog.show();
		}

		@Override
		protected String doInBackground(Enums.Protocol... params) {
			MainActivity activity = main.get();
			// Runs before the protocol switch, since connect needs the service object that
			// startService creates.
			activity.startService(hostConfiguration.getProtocol());
			try {
				activity.setConnecting(true);
				if (Debug.debug) {
					Log.i(TAG, hostConfiguration.getHost());
					Log.i(TAG, hostConfiguration.getUser());
					Log.i(TAG, "" + ttypes[Integer.parseInt(hostConfiguration.getTerminal())]);
					Log.i(TAG, "" + hostConfiguration.getRows());
					Log.i(TAG, "" + hostConfiguration.getColumns());
					Log.i(TAG, "" + hostConfiguration.getProtocol());
					Log.i(TAG, "" + hostConfiguration.getPort());
					Log.i(TAG, "" + hostConfiguration.getCharset());
					Log.i(TAG, "" + hostConfiguration.getCountry());
				}
				switch (hostConfiguration.getProtocol()) {
				case SSH:
					Log.i(TAG, "" + hostConfiguration.getTerminal());
					activity.setConnecting(true);
					String terminal = hostConfiguration.getTerminal();
					Log.i(TAG, "doInBackground: " + terminal);
					// Only the part of the host before ":" is used; "myhost:22" gives "myhost",
					// and the port comes from getPort. Rows, columns and terminal are parsed from
					// strings, so a non-numeric value ends in the generic catch below.
					activity.sshService.connect(activity, hostConfiguration.getHost().split(":")[0],
							hostConfiguration.getPort(),
							hostConfiguration.getUser(),
							hostConfiguration.getPassword(),
							Integer.parseInt(hostConfiguration.getRows()),
							Integer.parseInt(hostConfiguration.getColumns()),
							Integer.parseInt(hostConfiguration.getTerminal()));
					activity.setConnecting(false);
					break;
				default:
					activity.telnetService.connect(activity, hostConfiguration.getHost().split(":")[0],
							hostConfiguration.getPort(),
							hostConfiguration.getUser(),
							hostConfiguration.getPassword(),
							Integer.parseInt(hostConfiguration.getRows()),
							Integer.parseInt(hostConfiguration.getColumns()),
							Integer.parseInt(hostConfiguration.getTerminal()));
					activity.setConnecting(false);
					break;
				}
			} catch (JSchException e) {
				// A message with exactly one colon returns the text after it; "SSH_MSG_DISCONNECT:
				// 2 Too many" gives " 2 Too many". Other messages only lose the
				// "SSH_MSG_DISCONNECT:" prefix.
				String[] splitmess = e.getMessage().split(":");
				if (splitmess.length == 2) {
					return splitmess[1];
				} else {
					return e.getMessage().replace("SSH_MSG_DISCONNECT:", "");
				}
			} catch (UnknownHostException e) {
				return e.getMessage();
			} catch (Exception e) {
				Log.i(TAG, "onDoInbackground: " + Log.getStackTraceString(e));
				return e.getMessage();
			}
			return success;
		}

		@Override
		protected void onPostExecute(final String result) {
			MainActivity activity = main.get();
			activity.mAuthTask = null;
			// Only the exact success string counts as a connect; any other result is shown by
			// connectionFailed. The dialog is dismissed either way.
			if (result.equals(success)) {
				connected = true;
				try {
					activity.startActivity();
				} catch (Exception e) {
					Log.i(TAG, "onPostExecute: " + Log.getStackTraceString(e));
				}
			} else {
				Log.i(TAG, "onPostExecute: " + result);
				activity.connectionFailed(result);
			}
			mProgressDialog.dismiss();
		}

		@Override
		protected void onCancelled() {
			MainActivity activity = main.get();
			activity.mAuthTask = null;
		}
	}

	private enum CurrentView {
		SMART_SCREEN,
		CONFIG_SCREEN
	}

	/**
	 * Keeps the list it was built with. getDropDownView reuses convertView when given one, else
	 * inflates simple_list_item_1, and shows the item's toString.
	 */
	static class NewAdapter extends ArrayAdapter<HostConfiguration> {

		private final List<HostConfiguration> list;

		public NewAdapter(Context context, int resource, int textViewResourceId, List<HostConfiguration> objects) {
			super(context, resource, textViewResourceId, objects);
			list = objects;
		}

		public NewAdapter(Context context, int resource, List<HostConfiguration> objects) {
			super(context, resource, objects);
			list = objects;
		}


		@Override
		public View getDropDownView(final int position, View convertView, ViewGroup parent) {
			View retval = convertView;
			final TextView retTextView;
			if (retval == null) {
				retval = View.inflate(getContext(), android.R.layout.simple_list_item_1, null);
			}
			retTextView = (TextView) retval.findViewById(android.R.id.text1);
			retTextView.setText(getItem(position).toString());
			return retval;
		}


	}

	private ActionCallback actionCallback;

	/**
	 * Inflates the context menu for an action mode. onPrepareActionMode returns false, so the menu
	 * is never updated. Clicks return true only for About and Settings.
	 */
	class ActionCallback implements ActionMode.Callback {

		public ActionCallback() {
		}

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			mode.getMenuInflater().inflate(R.menu.context_menu, menu);
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			switch (item.getItemId()) {
				case R.id.about_item:
					showMessage(AnitaAndroid.version, false);
					return true;
				case R.id.license_item:
					Intent license = new Intent(MainActivity.this, LicenseActivity.class);
					startActivityForResult(license, 1);
					break;
				case R.id.settings_item:
					startActivity(new Intent(getBaseContext(), Preferences.class));
					return true;
				case R.id.switch_input_item:
					InputMethodManager imeManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imeManager.showInputMethodPicker();
					break;
				default:
					return false;
			}
			return false;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
		}

	}

	/**
	 * "Yes" closes the dialog and posts sendEmail with the given text, so the email intent starts
	 * after the dialog is gone.
	 */
	private void showSendEmailDialog(String stacktraceFromFile) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
		String s = "" + "An fatal exception occured, send the stacktrace to Example Corp?";
		final String content = stacktraceFromFile;
		alertDialogBuilder.setMessage(s);
		alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(final DialogInterface arg0, int arg1) {
				arg0.dismiss();
				new Handler().post(new Runnable() {

					@Override
					public void run() {
						sendEmail(true, content);
					}
				});
			}
		});
		alertDialogBuilder.setNegativeButton("NO", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				arg0.dismiss();
			}
		});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * On a crash, saves the exception message and trace under the crashlog preference, then passes
	 * the exception to the previous default handler.
	 */
	public class ExceptionHandler implements java.lang.Thread.UncaughtExceptionHandler {

		private MainActivity mainActivity;
		/** The handler that was the default before, so the app still ends as it would without this one */
		private final Thread.UncaughtExceptionHandler previous;

		public ExceptionHandler(MainActivity a) {
			mainActivity = a;
			Thread.UncaughtExceptionHandler h = Thread.getDefaultUncaughtExceptionHandler();
			// When the current default is already one of these handlers, as after the activity is
			// created again, its previous handler is taken instead, so handlers do not chain
			// through each other.
			previous = h instanceof ExceptionHandler ? ((ExceptionHandler) h).previous : h;
		}

		@Override
		public void uncaughtException(Thread thread, Throwable e) {
			// The trace is captured only when Debug.stacktrace is on; otherwise the field keeps
			// any earlier value. commit writes synchronously, so the value is stored before the
			// previous handler runs.
			if (Debug.stacktrace) stacktrace = Log.getStackTraceString(e);
			Log.i(TAG, "uncaughtException: " + stacktrace);
			SharedPreferences.Editor prefEditor = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
			prefEditor.putString(getString(R.string.crashlog), e.getMessage() + "\n" +stacktrace);
			prefEditor.commit();
			if (previous != null) previous.uncaughtException(thread, e);
		}
	}

	/**
	 * Shared by ExceptionHandler, restartAfterCrash and sendEmail.
	 */
	String stacktrace;
}
