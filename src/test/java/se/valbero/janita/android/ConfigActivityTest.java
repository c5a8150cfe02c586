/*
 * Tests the more-settings screen opened while a saved host is edited. It covers the rows
 * ConfigActivity lists and the screen each row starts, and how settings chosen in Preferences
 * reach the current_host_ preferences and then the host on save. It also covers the country row
 * and dialog that appear for charset "1", the dialog offering default key files after a terminal
 * or platform change, and that a stored lock password never reaches the log. The helpers simulate
 * Preferences by setting its list preferences directly, then hand a cancelled result back to
 * ConfigActivity, as returning from that screen would.
 */
package se.valbero.janita.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragment;
import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static se.valbero.janita.android.MainActivityTest.hosts;
import static se.valbero.janita.android.MainActivityTest.idle;
import static se.valbero.janita.android.MainActivityTest.newHost;
import static se.valbero.janita.android.MainActivityTest.start;

/** More settings: ConfigActivity's rows, the terminal settings (Preferences) and the country. */
@RunWith(RobolectricTestRunner.class)
public class ConfigActivityTest {

	/** Edit the saved host and press "More settings": ConfigActivity, started for request 4 */
	static ActivityController<ConfigActivity> moreSettings(MainActivity a) {
		a.findViewById(R.id.button_edit_host).performClick();
		a.findViewById(R.id.button_more_settings).performClick();
		// The start is popped together with its request code; 4 is the code this screen must be
		// started with.
		ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(ConfigActivity.class.getName(), next.intent.getComponent().getClassName());
		assertEquals(4, next.requestCode);
		// The controller is returned, not the activity, so tests can pause, resume and destroy
		// ConfigActivity themselves.
		return Robolectric.buildActivity(ConfigActivity.class, next.intent).setup();
	}

	static String row(ConfigActivity c, int i) {
		ListView list = c.findViewById(android.R.id.list);
		// The row view is built from the adapter instead of read from a laid-out child, so the
		// label can be read without the list being measured; the text comes from the row layout's
		// configListItemName view.
		return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.configListItemName)).getText().toString();
	}

	/** Tap row i; the screen it starts */
	static Intent tap(ConfigActivity c, int i) {
		ListView list = c.findViewById(android.R.id.list);
		list.performItemClick(null, i, i);
		// Nothing is launched; the tap only queues the intent, and null comes back when the row
		// started nothing.
		return shadowOf(c).getNextStartedActivity();
	}

	/** The terminal configuration row opens Preferences (request 2); set its list preferences and return */
	static void settings(ConfigActivity c, String... keyValues) {
		((ListView) c.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
		ShadowActivity.IntentForResult next = shadowOf(c).getNextStartedActivityForResult();
		assertEquals(Preferences.class.getName(), next.intent.getComponent().getClassName());
		// The terminal settings row must use the TERMINAL_SETTINGS request code so ConfigActivity
		// can tell this result apart.
		assertEquals(ConfigActivity.TERMINAL_SETTINGS, next.requestCode);
		// The real Preferences activity is built so its fragment's ListPreferences write to the
		// same default shared preferences the tests read.
		Preferences p = Robolectric.buildActivity(Preferences.class, next.intent).setup().get();
		PreferenceFragment f = (PreferenceFragment) p.getFragmentManager().findFragmentById(android.R.id.content);
		// keyValues is read in key, value pairs; with an odd count the last key's value index is
		// out of bounds and it throws.
		for (int i = 0; i < keyValues.length; i += 2) ((ListPreference) f.findPreference(keyValues[i])).setValue(keyValues[i + 1]);
		idle();
		// A cancelled result for the same intent stands in for leaving Preferences with back;
		// ConfigActivity's dialogs asserted after this call show up only after it.
		shadowOf(c).receiveResult(next.intent, Activity.RESULT_CANCELED, null);
	}

	@Test
	public void moreSettingsShowsTheRowsAndEachRowOpensItsScreen() {
		ConfigActivity c = moreSettings(newHost(start(), "h", "h.test", true, false)).get();
		String[] rows = {"Terminal configuration", "Automatic login", "Action bar buttons", "Terminal keys", "Import settings"};
		Class<?>[] screens = {Preferences.class, AutomaticLoginActivity.class, ActionBarButtonsListActivity.class,
				TerminalKeysActivity.class, ImportSettingsActivity.class};
		// The count is checked first, so an extra or missing row fails even if the first five
		// match.
		assertEquals(rows.length, ((ListView) c.findViewById(android.R.id.list)).getCount());
		for (int i = 0; i < rows.length; i++) {
			assertEquals(rows[i], row(c, i));
			// Row i must show rows[i] and start screens[i].
			assertEquals(screens[i].getName(), tap(c, i).getComponent().getClassName());
		}
	}

	@Test
	public void terminalSettingsAreSavedWithTheHost() {
		MainActivity a = newHost(start(), "h", "h.test", true, false);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(a);
		ActivityController<ConfigActivity> cc = moreSettings(a);
		ConfigActivity c = cc.get();
		// Sets terminal 15, 132 columns and background colour 5; rows is not among them.
		settings(c, "current_host_terminal", "15", "current_host_columns", "132", "current_host_background_color", "5");
		// Rows reads "25" although the call above never set it.
		assertEquals("25", prefs.getString("current_host_rows", null));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Load the default keys for Linux and Linux console?", shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// The first entry of the Wtlinux_key array is the prefix the key file must have once Yes
		// has loaded the defaults.
		String linuxKeys = a.getResources().getStringArray(R.array.Wtlinux_key)[0];
		assertTrue(prefs.getString("current_host_keyfile", "").startsWith(linuxKeys));

		// ConfigActivity is taken down before Save is pressed on MainActivity, as on going back.
		cc.pause().stop().destroy();
		a.findViewById(R.id.button_save_configuration).performClick();
		idle();
		HostConfiguration h = hosts(a).get(0);
		assertEquals("15", h.getTerminal());
		assertEquals("25", h.getRows());
		assertEquals("132", h.getColumns());
		assertEquals("5", h.getBackgroundColor());
		assertTrue(h.isFullScreen());
		// The saved key file starts with the loaded defaults' first line.
		assertTrue(h.getKeyFile().startsWith("F1tx:<esc>[[A"));
	}

	@Test
	public void sevenBitCharsetShowsTheCountryRowAndTheCountryIsStored() {
		MainActivity a = newHost(start(), "h", "h.test", true, false);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(a);
		ActivityController<ConfigActivity> cc = moreSettings(a);
		ConfigActivity c = cc.get();
		// The activity is paused before the charset changes and resumed after it, so the resume
		// sees charset "1"; the country dialog is the latest dialog after that.
		cc.pause();
		settings(c, "current_host_charset", "1");
		cc.resume();
		AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
		// Item 11 is checked; after the positive button it is stored both as an int preference and
		// on the host at once, before any save.
		choose.getListView().performItemClick(null, 11, 11);
		choose.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(11, prefs.getInt("current_host_country", 0));
		assertEquals(11, hosts(a).get(0).getCountry());

		// With charset 1 a Country row is inserted at position 1, shifting the later rows down by
		// one.
		assertEquals("Country", row(c, 1));
		tap(c, 1);
		choose = ShadowAlertDialog.getLatestAlertDialog();
		// Reopening the dialog pre-checks the stored country 11.
		assertEquals(11, choose.getListView().getCheckedItemPosition());
		choose.getListView().performItemClick(null, 3, 3);
		choose.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(3, prefs.getInt("current_host_country", 0));
		cc.pause().stop().destroy();
		a.findViewById(R.id.button_save_configuration).performClick();
		idle();
		assertEquals(3, hosts(a).get(0).getCountry());
		// The charset chosen earlier is saved with the host as "1".
		assertEquals("1", hosts(a).get(0).getCharset());
	}

	@Test
	public void rowsFollowTheCharsetAndRouteByTheirLabel() {
		MainActivity a = newHost(start(), "h", "h.test", true, false);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(a);
		ActivityController<ConfigActivity> cc = moreSettings(a);
		ConfigActivity c = cc.get();
		// The charset preference is written directly, and a pause/resume cycle rebuilds the rows
		// without opening Preferences.
		prefs.edit().putString("current_host_charset", "1").commit();
		cc.pause().resume();
		assertEquals("Country", row(c, 1));
		assertEquals(AutomaticLoginActivity.class.getName(), tap(c, 2).getComponent().getClassName());
		// With Country at 1, Automatic login sits at row 2 and Import settings at row 5, and
		// tapping those rows starts the matching screens.
		assertEquals(ImportSettingsActivity.class.getName(), tap(c, 5).getComponent().getClassName());
		prefs.edit().putString("current_host_charset", "2").commit();
		cc.pause().resume();
		// Charset "2" drops the Country row, back to five rows with Automatic login at 1.
		assertEquals(5, ((ListView) c.findViewById(android.R.id.list)).getCount());
		assertEquals(AutomaticLoginActivity.class.getName(), tap(c, 1).getComponent().getClassName());
	}

	@Test
	public void defaultFilesPromptFollowsTerminalAndPlatform() {
		MainActivity a = newHost(start(), "h", "h.test", true, false);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(a);
		ConfigActivity c = moreSettings(a).get();
		// Clears the dialogs recorded so far, so the null check below sees only a dialog shown
		// after this point.
		ShadowAlertDialog.reset();
		settings(c, "current_host_font_color", "4");
		// Changing only the font colour shows no dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		settings(c, "current_host_terminal", "12");
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// The question names the platform first and the terminal second: Linux for the unchanged
		// platform, Wyse 50 for terminal 12.
		assertEquals("Load the default keys for Linux and Wyse 50?", shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(prefs.getString("current_host_keyfile", "").contains("PF1"));
		// After No, the key file contains "PF1" and the terminal stays "12".
		assertEquals("12", prefs.getString("current_host_terminal", null));

		settings(c, "current_host_platform", "8");
		ask = ShadowAlertDialog.getLatestAlertDialog();
		// With platform 8 the platform part of the question becomes DEC while the terminal part
		// stays Wyse 50.
		assertEquals("Load the default keys for DEC and Wyse 50?", shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// Yes loads the defaults for DEC and Wyse 50, and the key file then contains "<soh>@".
		assertTrue(prefs.getString("current_host_keyfile", "").contains("<soh>@"));

		settings(c, "current_host_terminal", "2");
		ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(prefs.getString("current_host_keyfile", "").contains("PF1"));
		// Changing the terminal to 2 keeps platform "8", and after Yes the key file contains "PF1"
		// again.
		assertEquals("8", prefs.getString("current_host_platform", null));
	}

	/** whether a view of the window shows this text */
	static boolean shows(Activity a, String text) {
		ArrayList<View> found = new ArrayList<>();
		// Searches every view under the window's decor view for the text and collects the matches.
		a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return !found.isEmpty();
	}

	@Test
	public void terminalSettingsListRowsShowTheirChosenEntry() {
		ConfigActivity c = moreSettings(newHost(start(), "h", "h.test", true, false)).get();
		((ListView) c.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
		// visible() attaches the window so the preference rows are laid out and their text can be
		// found.
		Preferences p = Robolectric.buildActivity(Preferences.class, shadowOf(c).getNextStartedActivity()).setup().visible().get();
		idle();
		assertTrue(shows(p, "DEC VT220"));
		// The list rows show the names of the chosen entries, not the stored values.
		assertTrue(shows(p, "Linux"));
		PreferenceFragment f = (PreferenceFragment) p.getFragmentManager().findFragmentById(android.R.id.content);
		((ListPreference) f.findPreference("current_host_terminal")).setValue("12");
		idle();
		assertTrue(shows(p, "Wyse 50"));
		// After terminal 12 is set, its row shows Wyse 50 and no view shows the earlier name.
		assertFalse(shows(p, "DEC VT220"));
	}

	@Test
	public void theSettingsScreenLogsNoLockPassword() {
		MainActivity a = newHost(start(), "alpha", "alpha.test", true, false);
		// The lock password is stored before the settings screen opens.
		PreferenceManager.getDefaultSharedPreferences(a).edit().putString("lock_password", "Tr0ub4dor").commit();
		moreSettings(a);
		// Every line ShadowLog captured is checked not to contain the password, and the line
		// itself is the failure message.
		for (ShadowLog.LogItem l : ShadowLog.getLogs()) assertFalse(l.msg, l.msg.contains("Tr0ub4dor"));
	}
}
