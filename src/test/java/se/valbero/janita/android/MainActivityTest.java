/*
 * Holds the helpers the other test classes import, and tests MainActivity's host handling. start
 * clears a static and builds a visible activity. newHost fills the host form and saves it, while
 * hosts and lastMessage read back the database and the newest alert. The tests cover the two views
 * (configuration and start screen), save checks, edit and delete, and per-host autologin
 * preferences. They also connect to local SSH and Telnet servers from TerminalSessionTest, upgrade
 * older database files and check the crash handler.
 */
package se.valbero.janita.android;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import androidx.preference.PreferenceManager;

import org.apache.sshd.server.Environment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start screen and host management of MainActivity, on a fresh install. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	static MainActivity start() {
		AnitaAndroid.connected = false; // a static that an earlier test's terminal may have left set
		// setup takes the activity through create, start and resume, and visible makes its window
		// visible.
		return Robolectric.buildActivity(MainActivity.class).setup().visible().get();
	}

	static void idle() {
		// Runs the tasks queued on the main looper, so work the activity posted after a click has
		// happened before the next assertion.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	static void type(MainActivity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String lastMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Null when no alert has been shown yet.
		return dialog == null ? null : shadowOf(dialog).getMessage().toString();
	}

	/** New, fill the fields, Save: the host as the user gave it */
	static MainActivity newHost(MainActivity a, String description, String host, boolean telnet, boolean startScreen) {
		// User and password are typed even for Telnet hosts. The checkbox is set rather than
		// clicked, so it ends in the requested state whatever its starting state.
		a.findViewById(R.id.new_host_button).performClick();
		type(a, R.id.hosts_description_input, description);
		type(a, R.id.hosts_host_input, host);
		type(a, R.id.hosts_user_input, "user");
		type(a, R.id.hosts_password_input, "secret");
		((RadioButton) a.findViewById(telnet ? R.id.telnetRadioButton : R.id.sshRadioButton)).performClick();
		((CheckBox) a.findViewById(R.id.checkbox_add_to_clean_screen)).setChecked(startScreen);
		a.findViewById(R.id.button_save_configuration).performClick();
		// Lets the save's posted work finish before the caller reads the views or the database.
		idle();
		return a;
	}

	static List<HostConfiguration> hosts(MainActivity a) {
		// A fresh Database is opened for each read, so it sees whatever the saves have stored.
		Database db = new Database(a).open();
		List<HostConfiguration> hosts = db.getHosts();
		db.close();
		return hosts;
	}

	@Test
	public void freshInstallShowsHostConfigurationWithNewOnly() {
		MainActivity a = start();
		// With no hosts stored, the configuration view shows and only New is offered.
		assertNotNull(a.findViewById(R.id.test_spinner));
		assertEquals(View.VISIBLE, a.findViewById(R.id.new_host_button).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.button_save_configuration).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.connect_button).getVisibility());
	}

	@Test
	public void startScreenHasOneButtonPerStartScreenHost() {
		MainActivity a = start();
		newHost(a, "alpha", "alpha.test", false, true);
		newHost(a, "beta", "beta.test:2222", true, false);
		newHost(a, "gamma", "gamma.test", true, true);
		// A second start opens on the start screen: one button per start-screen host, in save
		// order, beta skipped and the third button hidden.
		MainActivity b = start();
		assertNull(b.findViewById(R.id.test_spinner));
		assertEquals("alpha", ((Button) b.findViewById(R.id.connect_button1)).getText().toString());
		assertEquals("gamma", ((Button) b.findViewById(R.id.connect_button2)).getText().toString());
		assertEquals(View.GONE, b.findViewById(R.id.connect_button3).getVisibility());
	}

	@Test
	public void newHostIsStoredAndShownInTheSpinner() {
		MainActivity a = newHost(start(), "office", "office.test:2323", true, false);
		List<HostConfiguration> hosts = hosts(a);
		assertEquals(1, hosts.size());
		HostConfiguration h = hosts.get(0);
		assertEquals("office", h.getDescription());
		assertEquals("office.test:2323", h.getHost());
		// The port is taken from the text after the colon, while getHost keeps the text as typed.
		assertEquals(2323, h.getPort());
		assertEquals(Enums.Protocol.TELNET, h.getProtocol());
		assertEquals(false, h.isCleanScreen());
		Spinner spinner = a.findViewById(R.id.test_spinner);
		assertEquals(View.VISIBLE, spinner.getVisibility());
		assertEquals("office", spinner.getSelectedItem().toString());
		assertEquals("Connect to office", ((Button) a.findViewById(R.id.connect_button)).getText().toString());
	}

	@Test
	public void saveChecksShowTheirMessageAndStoreNothing() {
		MainActivity a = start();
		newHost(a, "nohost", "", false, true);
		assertEquals("Please, provide a host!", lastMessage());
		newHost(a, "", "h.test", false, true);
		assertEquals("Please, provide a description!", lastMessage());
		a.findViewById(R.id.new_host_button).performClick();
		type(a, R.id.hosts_description_input, "d");
		type(a, R.id.hosts_host_input, "h.test");
		a.findViewById(R.id.sshRadioButton).performClick();
		a.findViewById(R.id.button_save_configuration).performClick();
		assertEquals("Please, provide a user!", lastMessage());
		type(a, R.id.hosts_user_input, "u");
		a.findViewById(R.id.button_save_configuration).performClick();
		assertEquals("Please, provide a password!", lastMessage());
		assertEquals(0, hosts(a).size());
	}

	@Test
	public void editThenSaveUpdatesAndDeleteRemoves() {
		MainActivity a = newHost(start(), "one", "one.test", false, false);
		a.findViewById(R.id.new_host_button).performClick();
		// Cancel after New returns to the saved host, so its connect button shows again.
		a.findViewById(R.id.button_cancel_host).performClick();
		idle();
		assertEquals("Cancel leaves the new host", View.VISIBLE, a.findViewById(R.id.connect_button).getVisibility());
		a.findViewById(R.id.button_edit_host).performClick();
		// Edit unlocks the fields that the saved view keeps disabled.
		assertTrue(a.findViewById(R.id.hosts_host_input).isEnabled());
		type(a, R.id.hosts_host_input, "two.test:2200");
		a.findViewById(R.id.button_save_configuration).performClick();
		idle();
		List<HostConfiguration> hosts = hosts(a);
		assertEquals(1, hosts.size());
		assertEquals("two.test:2200", hosts.get(0).getHost());

		a.findViewById(R.id.button_delete_host_configuration).performClick();
		// Delete only asks first; the host goes when the positive button is pressed.
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Delete host?", shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0, hosts(a).size());
	}

	@Test
	public void choosingAHostLoadsItsAutologinValues() {
		MainActivity a = start();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(a);
		newHost(a, "first", "first.test", true, false);
		a.findViewById(R.id.new_host_button).performClick();
		type(a, R.id.hosts_description_input, "second");
		type(a, R.id.hosts_host_input, "second.test");
		a.findViewById(R.id.telnetRadioButton).performClick();
		// Written to the current-host preferences before Save, so the second host is saved with
		// these autologin values.
		prefs.edit().putString("current_host_autofield_1", "login:").putString("current_host_autofield_2", "anna").commit();
		a.findViewById(R.id.button_save_configuration).performClick();
		idle();
		Spinner spinner = a.findViewById(R.id.test_spinner);
		spinner.setSelection(0);
		idle();
		// The first host was saved with nothing in these fields, so choosing it writes empty
		// strings back.
		assertEquals("", prefs.getString("current_host_autofield_1", null));
		spinner.setSelection(1);
		idle();
		// Choosing the second host loads its values back into the preferences.
		assertEquals("login:", prefs.getString("current_host_autofield_1", null));
		assertEquals("anna", prefs.getString("current_host_autofield_2", null));
	}

	@Test
	public void eachStartScreenButtonConnectsWithItsOwnHostsProtocol() throws Exception {
		// Local servers from TerminalSessionTest; the finally block hangs up and stops both even
		// when an assertion fails.
		TerminalSessionTest.Ssh ssh = new TerminalSessionTest.Ssh();
		TerminalSessionTest.Telnet telnet = new TerminalSessionTest.Telnet();
		try {
			MainActivity a = start();
			newHost(a, "ssh", "127.0.0.1:" + ssh.server.getPort(), false, true);
			newHost(a, "telnet", "127.0.0.1:" + telnet.socket.getLocalPort(), true, true);
			MainActivity b = start(); // the Telnet host, saved last, is in the preferences
			for (int button : new int[]{R.id.connect_button1, R.id.connect_button2}) {
				// Reset so that lastMessage, used as the failure text, shows only an error raised
				// by this click.
				ShadowAlertDialog.reset();
				b.findViewById(button).performClick();
				// await retries the supplier until it returns something other than null; here,
				// until the button has started the terminal activity.
				assertNotNull(lastMessage(), TerminalSessionTest.await(() -> shadowOf(b).getNextStartedActivity()));
			}
			// Both sessions must ask for a VT220 terminal: the SSH one through its TERM variable,
			// the Telnet one in the text telnet.got returns.
			assertEquals("vt220", ssh.env.getEnv().get(Environment.ENV_TERM));
			assertNotNull(TerminalSessionTest.await(() -> telnet.got().contains("VT220")));
		} finally {
			TerminalSessionTest.hangUp();
			ssh.server.stop(true);
			telnet.socket.close();
		}
	}

	@Test
	public void aStoredHostKeepsItsRowsWhenChosenAndConnected() throws Exception {
		TerminalSessionTest.Ssh ssh = new TerminalSessionTest.Ssh();
		try {
			String host = "127.0.0.1:" + ssh.server.getPort();
			MainActivity a = newHost(start(), "linux", host, false, false);
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(a);
			a.findViewById(R.id.button_edit_host).performClick();
			// Changing the terminal preference alone moves rows to 25; 30 is then written over it,
			// so the saved host should carry 30.
			prefs.edit().putString("current_host_terminal", "15").commit(); // Linux console in Terminal settings: rows follow
			assertEquals("25", prefs.getString("current_host_rows", null));
			prefs.edit().putString("current_host_rows", "30").commit();
			a.findViewById(R.id.button_save_configuration).performClick();
			idle();
			// A second host saved afterwards becomes current, so selecting position 0 has to load
			// the first host's rows back.
			newHost(a, "vt220", host, false, false);
			((Spinner) a.findViewById(R.id.test_spinner)).setSelection(0);
			idle();
			Intent intent = TerminalSessionTest.pressConnect(a);
			// The stored 30 rows reach both the SSH session's LINES and the terminal activity.
			assertEquals("30", ssh.env.getEnv().get(Environment.ENV_LINES));
			AnitaAndroid t = Robolectric.buildActivity(AnitaAndroid.class, intent).setup().visible().get();
			assertEquals(30, t.getMaxRows());
		} finally {
			TerminalSessionTest.hangUp();
			ssh.server.stop(true);
		}
	}

	/** a database of version 9, 10 or 11 with one host: the start screen lists it after the upgrade */
	@Test
	public void hostsOfEarlierDatabaseVersionsAreListedAfterTheUpgrade() {
		android.content.Context c = org.robolectric.RuntimeEnvironment.getApplication();
		String[] tables = {Database.CREATE_TABLE_AUTOMATIC_LOGIN, Database.CREATE_TABLE_MAPFILES, Database.CREATE_TABLE_SETTINGS, Database.CREATE_TABLE_VIRTUAL_KEYS};
		String row = "'h.test', 'anna', 'pw', 0, 'TELNET', 0, 1, 1, '10', '15', '3', '30', '80', '12', '3', '2', 0, 1";
		// Each pass deletes the "data" file, builds it by hand in the layout of that version and
		// lets start upgrade it.
		for (int version = 9; version <= 11; version++) {
			c.deleteDatabase("data");
			android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(c.getDatabasePath("data"), null);
			if (version == 9) {
				// Version 9 has only this five-column table; its one host gets a description built
				// from host, user and protocol.
				db.execSQL("create table data (host text, user text, pwd text, time_ssh long, time_telnet long)");
				db.execSQL("insert into data values ('h.test', 'anna', 'pw', 5, 0)");
			} else {
				db.execSQL(version == 10 ? Database.CREATE_TABLE_DATA_10 : Database.CREATE_TABLE_DATA_11);
				for (String table : tables) db.execSQL(table);
				// Version 11's data row has one value more than version 10's, hence the extra
				// trailing 0.
				db.execSQL("insert into data values ('v" + version + "', " + row + (version == 10 ? ")" : ", 0)"));
				db.execSQL("insert into virtual_keys values ('PF1', 'PF1', 'x', 1, 1, 1)");
				db.execSQL("insert into table_mapfiles values (1, '1', 'map')");
			}
			// Stamps the file so that the next open sees version 9, 10 or 11 and upgrades from
			// there.
			db.setVersion(version);
			db.close();
			List<HostConfiguration> hosts = hosts(start());
			assertEquals(1, hosts.size());
			HostConfiguration h = hosts.get(0);
			assertEquals(version == 9 ? "h.test/anna SSH" : "v" + version, h.getDescription());
			assertEquals("h.test", h.getHost());
			// Version 9 has no rows column and no map file table, so only the description and host
			// are checked.
			if (version == 9) continue;
			assertEquals("30", h.getRows());
			Database d = new Database(c).open();
			assertEquals("map", d.getMapFile(1)); // the map file rows of version 10 come along too
			d.close();
		}
	}

	@Test
	public void anUncaughtExceptionIsStoredAndStillEndsTheApp() throws Exception {
		// The default handler is saved and restored in finally; the one put in its place records
		// each exception it receives.
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		List<Throwable> ended = new java.util.ArrayList<>();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> ended.add(e));
		try {
			MainActivity a = start();
			start(); // a second start screen hands it on once, too
			RuntimeException boom = new RuntimeException("boom");
			Thread thread = new Thread(() -> { throw boom; });
			thread.start();
			thread.join();
			// The list holds boom exactly once, although two start screens ran.
			assertEquals(List.of(boom), ended);
			// The crash log preference begins with the message followed by a newline.
			assertTrue(PreferenceManager.getDefaultSharedPreferences(a).getString("crashlog", "").startsWith("boom\n"));
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}
}
