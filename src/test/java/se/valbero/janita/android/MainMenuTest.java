/*
 * Drives MainActivity's options menu through Robolectric's shadow. click presses an item and
 * idles, password fills the lock or unlock dialog and confirms it, and visible lists which of the
 * five controlled items are showing. The tests check that locking needs a start-screen host and
 * that only the exact password unlocks. They also run the remaining menu items, follow the visible
 * set as the view and lock change, and recreate the activity while the unlock dialog is open.
 */
package se.valbero.janita.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragment;
import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static se.valbero.janita.android.MainActivityTest.idle;
import static se.valbero.janita.android.MainActivityTest.lastMessage;
import static se.valbero.janita.android.MainActivityTest.newHost;
import static se.valbero.janita.android.MainActivityTest.start;

/** MainActivity's options menu and the settings lock. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

	static void click(MainActivity a, int item) {
		// clickMenuItem reports whether the click was handled; false means the item is missing or
		// does nothing.
		assertTrue(shadowOf(a).clickMenuItem(item));
		idle();
	}

	/** Type the password into the lock or unlock dialog and press its positive button */
	static void password(int field, String pwd) {
		// Takes the newest alert dialog, so it must be called right after the menu item that opens
		// the lock or unlock dialog.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(field)).setText(pwd);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Those of the items that setMenu shows or hides that are visible, in menu order; the others are always visible */
	static String visible(MainActivity a) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < a.menu.size(); i++) {
			// Items are matched by resource entry name; any item outside CONTROLLED that is hidden
			// fails the assertion.
			String name = a.getResources().getResourceEntryName(a.menu.getItem(i).getItemId());
			if (!CONTROLLED.contains(name)) assertTrue(a.menu.getItem(i).isVisible());
			else if (a.menu.getItem(i).isVisible()) sb.append(name).append(' ');
		}
		return sb.toString().trim();
	}

	/**
	 * visible lists names in menu order, not in the order of this list.
	 */
	static final List<String> CONTROLLED = Arrays.asList("config_item", "start_screen_item", "lock_settings_item", "unlock_settings_item", "license_item");

	@Test
	public void lockNeedsAStartScreenHostAndUnlockNeedsThePassword() {
		MainActivity a = newHost(start(), "beta", "beta.test", true, false);
		// The only host is not on the start screen, so locking is refused with a message.
		click(a, R.id.lock_settings_item);
		assertEquals("At least one host must be added to the start screen", lastMessage());
		newHost(a, "alpha", "alpha.test", true, true);
		click(a, R.id.lock_settings_item);
		password(R.id.lock_settings_pwd, "pw1");
		assertEquals("alpha", ((Button) a.findViewById(R.id.connect_button1)).getText().toString());
		assertEquals(View.GONE, a.findViewById(R.id.connect_button2).getVisibility());
		assertNull(a.findViewById(R.id.test_spinner));
		// Once locked, only unlock is left among the controlled items.
		assertEquals("unlock_settings_item", visible(a));

		click(a, R.id.unlock_settings_item);
		password(R.id.unlock_settings_pwd, "pw2");
		assertEquals("Invalid password", lastMessage());
		// A fresh start screen is still locked after the wrong password, so the lock is kept
		// beyond the activity.
		assertEquals("unlock_settings_item", visible(start()));
		click(a, R.id.unlock_settings_item);
		password(R.id.unlock_settings_pwd, "pw1");
		assertEquals("config_item lock_settings_item", visible(a));
	}

	@Test
	public void menuItemsDoTheirJob() throws Exception {
		MainActivity a = newHost(start(), "alpha", "alpha.test", true, true);
		a = start();
		click(a, R.id.settings_item);
		Intent settings = shadowOf(a).getNextStartedActivity();
		assertEquals(Preferences.class.getName(), settings.getComponent().getClassName());
		Preferences p = Robolectric.buildActivity(Preferences.class, settings).setup().get();
		((ListPreference) ((PreferenceFragment) p.getFragmentManager().findFragmentById(android.R.id.content))
				.findPreference("current_host_terminal")).setValue("15");
		idle();
		assertEquals("25", PreferenceManager.getDefaultSharedPreferences(a).getString("current_host_rows", null));
		click(a, R.id.config_item);
		assertNotNull(a.findViewById(R.id.test_spinner));
		// In the configuration view, start screen and licence are offered but config is not.
		assertEquals("start_screen_item lock_settings_item license_item", visible(a));
		click(a, R.id.start_screen_item);
		assertEquals("alpha", ((Button) a.findViewById(R.id.connect_button1)).getText().toString());

		click(a, R.id.about_item);
		assertEquals(AnitaAndroid.version, lastMessage());

		click(a, R.id.help_item);
		Dialog help = ShadowDialog.getLatestDialog();
		assertTrue(help.isShowing());
		help.findViewById(R.id.help_close).performClick();
		assertFalse(help.isShowing());

		// Only checked to be handled.
		click(a, R.id.switch_input_item);

		click(a, R.id.send_mail_item);
		// Sending mail asks first; the positive button starts an ACTION_SEND intent.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Intent mail = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[]{"crash@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

		File log = new File(AnitaAndroid.LOG_FILE_SD);
		log.getParentFile().mkdirs();
		// createNewFile returns true only when the file did not exist, so the deletion checked
		// below is clear_log_item's doing.
		assertTrue(log.createNewFile());
		click(a, R.id.clear_log_item);
		assertFalse(log.exists());
	}

	@Test
	public void menuFollowsTheViewAndTheLock() {
		MainActivity a = start();
		// A fresh install shows only licence; lock needs a host, and start screen needs a
		// start-screen host.
		assertEquals("license_item", visible(a));
		newHost(a, "beta", "beta.test", true, false);
		assertEquals("lock_settings_item license_item", visible(a));
		newHost(a, "alpha", "alpha.test", true, true);
		assertEquals("start_screen_item lock_settings_item license_item", visible(a));
		a = start();
		// The start screen view drops licence and start screen and offers config instead.
		assertEquals("config_item lock_settings_item", visible(a));
		click(a, R.id.lock_settings_item);
		String secret = "Räksmörgås";
		password(R.id.lock_settings_pwd, secret);
		// Each near miss is refused: lower case, first character dropped, a trailing space and the
		// empty string.
		for (String wrong : new String[]{secret.toLowerCase(), secret.substring(1), secret + " ", ""}) {
			click(a, R.id.unlock_settings_item);
			password(R.id.unlock_settings_pwd, wrong);
			assertEquals("Invalid password", lastMessage());
		}
		assertEquals("unlock_settings_item", visible(a));
		click(a, R.id.unlock_settings_item);
		password(R.id.unlock_settings_pwd, secret);
		assertEquals("config_item lock_settings_item", visible(a));
	}

	@Test
	public void theUnlockDialogStaysAnUnlockDialogWhenRecreated() {
		newHost(start(), "alpha", "alpha.test", true, true);
		// The controller is kept so that the activity can be recreated while the dialog is open.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup().visible();
		click(c.get(), R.id.lock_settings_item);
		password(R.id.lock_settings_pwd, "pw1");
		click(c.get(), R.id.unlock_settings_item);
		c.recreate(); // e.g. a screen rotation
		idle();
		// The dialog reshown after recreation still has the unlock field, and the next line shows
		// it still unlocks with the right password.
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.unlock_settings_pwd));
		password(R.id.unlock_settings_pwd, "pw1");
		assertEquals("config_item lock_settings_item", visible(c.get()));
	}
}
