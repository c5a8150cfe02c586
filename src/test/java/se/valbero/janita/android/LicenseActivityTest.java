/*
 * Drives the licence screen through Robolectric. openFromMenu clicks the licence item of a started
 * MainActivity, checks the intent it fires and builds a LicenseActivity from that intent. click
 * finds a view by its visible text, and stored reads the key back through Database2. With these,
 * one test enters a key, clears a stored one and goes up, reopening the screen from the menu each
 * time. A second test builds License objects directly to find which key formats are refused.
 */
package se.valbero.janita.android;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.core.app.NavUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

import se.valbero.janita.License;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static se.valbero.janita.android.MainActivityTest.idle;
import static se.valbero.janita.android.MainActivityTest.start;

/** The licence screen as MainActivity's options menu opens it. */
@RunWith(RobolectricTestRunner.class)
public class LicenseActivityTest {

	static LicenseActivity openFromMenu(MainActivity a) {
		shadowOf(a).clickMenuItem(R.id.license_item);
		// The menu must start the screen for a result; started with a plain start, this would be
		// null and the next line would throw.
		ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(LicenseActivity.class.getName(), next.intent.getComponent().getClassName());
		return Robolectric.buildActivity(LicenseActivity.class, next.intent).setup().get();
	}

	static void click(Activity a, String text) {
		ArrayList<View> found = new ArrayList<>();
		a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		// Only the first view carrying the text is clicked; if none carries it, get(0) throws and
		// the test fails here.
		found.get(0).performClick();
	}

	static String stored(Activity a) {
		Database2 db = new Database2(a).open();
		License l = db.getLicense();
		db.close();
		// Returns null both when getLicense finds nothing and when the License it finds has no
		// key.
		return l == null ? null : l.getKey();
	}

	@Test
	public void undecodedKeyIsRefusedClearRemovesAStoredOneAndUpReturns() {
		MainActivity a = start();
		LicenseActivity l = openFromMenu(a);
		int[] fields = {R.id.license_field1, R.id.license_field2, R.id.license_field3, R.id.license_field4, R.id.license_field5};
		for (int id : fields) ((EditText) l.findViewById(id)).setText("abcd");
		// Runs the queued main-thread work so the fields react to the typed text; the fifth field
		// then reads upper-cased, and the user count stays empty because the key did not decode.
		idle();
		assertEquals("ABCD", ((EditText) l.findViewById(R.id.license_field5)).getText().toString());
		assertEquals("", ((EditText) l.findViewById(R.id.n_users_text)).getText().toString());
		click(l, "OK");
		assertTrue(l.isFinishing());
		// OK closes the screen even for a refused key, and nothing reaches the database.
		assertNull(stored(a));

		Database2 db = new Database2(a).open();
		// Written straight to the database, past the screen's checks, so that Clear has a stored
		// key to remove.
		db.insertValue(Database2.LICENSE, "ABCDABCDABCDABCDABCD");
		db.close();
		l = openFromMenu(a);
		click(l, "Clear");
		// Back after Clear must not bring the key back.
		l.onBackPressed();
		assertNull(stored(a));

		l = openFromMenu(a);
		assertTrue(shadowOf(l).clickMenuItem(android.R.id.home));
		Intent up = NavUtils.getParentActivityIntent(l);
		// Up is checked through the declared parent activity, not by starting one.
		assertEquals(MainActivity.class.getName(), up.getComponent().getClassName());
	}

	@Test
	public void keyFormatChecksRefuseTheKey() {
		// Every License here gets this same code, so only the key decides the outcome.
		byte code = 0x58;
		// length: only 20 characters, or 24 with dashes after each group of four, are read
		assertNull(new License(code, "ABCDABCDABCDABCDABC").getKey());
		assertNull(new License(code, "ABCD-ABCD-ABCD-ABCDABCD").getKey());
		// 24 characters without dashes is refused, even though 24 is the length of the dashed
		// form.
		assertNull(new License(code, "ABCDABCDABCDABCDABCDABCD").getKey());
		// The dashed form is read, and getKey returns it with its four dashes removed.
		assertEquals("ABCDABCDABCDABCDABCD", new License(code, "ABCD-ABCD-ABCD-ABCD-ABCD").getKey());
		// characters: O, V, I, Z and non-alphanumerics are refused before decoding
		for (String key : new String[] {"OBCDABCDABCDABCDABCD", "ABVDABCDABCDABCDABCD", "ABCIABCDABCDABCDABCD",
				"ZBCDABCDABCDABCDABCD", "AB-DABCDABCDABCDABCD"}) {
			License l = new License(code, key);
			assertFalse(key, l.setKey(key));
			// A refused key leaves the user count at -1.
			assertEquals(-1, l.getUsers());
		}
		// code check: a readable key that decodes to another product code is refused
		License l = new License(code);
		assertFalse(l.setKey("00000000000000000000"));
		assertEquals(-1, l.getUsers());
		// Without an accepted key the licence counts as expired and has no expiry date.
		assertTrue(l.hasExpired());
		assertNull(l.getExpires());
	}
}
