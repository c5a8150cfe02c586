/*
 * Drives the automatic-login screen through the app under Robolectric. A host is typed on
 * MainActivity, its more-settings button starts ConfigActivity, and a list row there starts
 * AutomaticLoginActivity; each hop is checked by reading the started intent and building the
 * target activity from it. The test fills three prompt/reply pairs, a delay and the enable flag,
 * then checks four things: what OK writes to the default shared preferences, that Cancel leaves
 * them alone, what saving the host puts in the database, and that switching hosts in the spinner
 * swaps the current_host_ preferences out and back.
 */
package se.valbero.janita.android;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import se.valbero.android.config.ConfigFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;
import static se.valbero.janita.android.MainActivityTest.idle;
import static se.valbero.janita.android.MainActivityTest.type;

/** Automatic login set per host: MainActivity -> more settings -> ConfigActivity -> AutomaticLoginActivity. */
@RunWith(RobolectricTestRunner.class)
public class AutomaticLoginTest {

	static <T extends Activity> T follow(Activity from, Class<T> expected) {
		// getNextStartedActivity takes the next queued start off Robolectric's list, so each call
		// consumes one start; if nothing was started it returns null and the assert below throws.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		// The target is built from the same intent so any extras the caller put on it reach the
		// new activity; setup() runs it through create, start and resume.
		return Robolectric.buildActivity(expected, next).setup().get();
	}

	/** Taps the row of ConfigActivity's list that shows the label */
	static void tapRow(FragmentActivity config, String label) {
		// ConfigActivity keeps its ConfigFragment in R.id.config_item, and that fragment's
		// ListView holds the rows to tap.
		ConfigFragment fragment = (ConfigFragment) config.getSupportFragmentManager().findFragmentById(R.id.config_item);
		ListView list = fragment.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A row matches when its toString or its ConfigListItem name equals the label; the
			// cast runs only when toString differs, and it throws ClassCastException for an item
			// that is not a ConfigListItem.
			if (list.getAdapter().getItem(i).toString().equals(label) || ((se.valbero.android.config.ConfigListItem) list.getAdapter().getItem(i)).getName().equals(label)) {
				// A null view is enough here: position and id are both i, which is what the list's
				// item-click handling receives.
				list.performItemClick(null, i, i);
				return;
			}
		}
		// Only reached when no row matched, so a renamed or hidden row fails with its label in the
		// message.
		throw new AssertionError("no row " + label);
	}

	/**
	 * Each call goes through the more-settings button, so it opens a new ConfigActivity and
	 * AutomaticLoginActivity built from MainActivity's current state.
	 */
	static AutomaticLoginActivity openAutologin(MainActivity main) {
		main.findViewById(R.id.button_more_settings).performClick();
		ConfigActivity config = follow(main, ConfigActivity.class);
		// The label comes from the string resource, so it matches whatever text the row shows.
		tapRow(config, config.getString(R.string.automatic_login));
		return follow(config, AutomaticLoginActivity.class);
	}

	static void fill(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Three prompt/reply pairs: user, password and terminal type */
	static void fillPairs(Activity auto) {
		fill(auto, R.id.autologin1, "login:");
		fill(auto, R.id.autologin2, "anna");
		fill(auto, R.id.autologin3, "Password:");
		fill(auto, R.id.autologin4, "secret");
		fill(auto, R.id.autologin5, "TERM?");
		fill(auto, R.id.autologin6, "vt220");
	}

	@Test
	public void pairsAreSetStoredWithTheHostAndLoadedAgain() {
		MainActivity main = MainActivityTest.start();
		// A new host is entered but not yet saved: description, host name and the telnet protocol.
		main.findViewById(R.id.new_host_button).performClick();
		type(main, R.id.hosts_description_input, "unix");
		type(main, R.id.hosts_host_input, "unix.test");
		main.findViewById(R.id.telnetRadioButton).performClick();

		AutomaticLoginActivity auto = openAutologin(main);
		// Before anything is typed, the first prompt field already holds "ogin:".
		assertEquals("ogin:", ((EditText) auto.findViewById(R.id.autologin1)).getText().toString());
		fillPairs(auto);
		((CheckBox) auto.findViewById(R.id.autologin_delayed_reply)).setChecked(true);
		fill(auto, R.id.millisec_input, "250");
		((CheckBox) auto.findViewById(R.id.checkbox_autologin)).setChecked(true);
		// OK copies the screen into the current_host_ preferences read below.
		auto.findViewById(R.id.edit_autologin_ok_button).performClick();

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
		assertEquals("login:", prefs.getString("current_host_autofield_1", null));
		// The password reply is not stored as typed, yet the reopened screen shows "secret" again
		// (see the check on autologin4).
		assertNotEquals("secret", prefs.getString("current_host_autofield_4", null));
		// The delay typed as the text "250" is stored as a long.
		assertEquals(250L, prefs.getLong("current_host_autologin_millis_long", 0));

		// Cancel keeps the stored values
		AutomaticLoginActivity again = openAutologin(main);
		assertEquals("login:", ((EditText) again.findViewById(R.id.autologin1)).getText().toString());
		assertEquals("secret", ((EditText) again.findViewById(R.id.autologin4)).getText().toString());
		fill(again, R.id.autologin2, "bertil");
		again.findViewById(R.id.autologin_cancel_button).performClick();
		// Cancel dropped "bertil", so the stored reply is still "anna".
		assertEquals("anna", prefs.getString("current_host_autofield_2", null));

		main.findViewById(R.id.button_save_configuration).performClick();
		idle();
		Database db = new Database(main).open();
		List<HostConfiguration> hosts = db.getHosts();
		// Autologin rows are keyed by the host id as a string. Index 1 is the first reply, 5 the
		// third reply, 15 the delay flag and 16 the delay in ms as text.
		List<String> stored = db.getAutologinValues(String.valueOf(hosts.get(0).getId()));
		db.close();
		assertEquals("anna", stored.get(1));
		assertEquals("vt220", stored.get(5));
		assertEquals("true", stored.get(15));
		assertEquals("250", stored.get(16));

		// Another host, then back: the first host's pairs return to the preferences
		MainActivityTest.newHost(main, "other", "other.test", true, false);
		// The new host becomes current, so its empty first prompt replaces "login:" in the
		// preferences.
		assertEquals("", prefs.getString("current_host_autofield_1", null));
		((Spinner) main.findViewById(R.id.test_spinner)).setSelection(0);
		// Choosing spinner position 0, the first host, loads its stored pairs, delay flag and
		// delay back into the preferences.
		idle();
		assertEquals("login:", prefs.getString("current_host_autofield_1", null));
		assertEquals(true, prefs.getBoolean("current_host_delay_boolean", false));
		assertEquals(250L, prefs.getLong("current_host_autologin_millis_long", 0));
		// The password reply shows on the screen in its typed form again after the round trip
		// through the database.
		assertEquals("secret", ((EditText) openAutologin(main).findViewById(R.id.autologin4)).getText().toString());
	}
}
