/*
 * Checks the trial gate that runs when connect is pressed. On a fresh install, connect goes
 * straight to the progress dialog. After a start time 31 days back is stored, countdown presses
 * connect and finds the timer dialog with the expired text. It then polls the dialog's seconds
 * field until the dialog closes and checks that a progress dialog follows it. A stored key that
 * does not decode leaves that countdown in place.
 */
package se.valbero.janita.android;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static se.valbero.janita.android.MainActivityTest.idle;
import static se.valbero.janita.android.MainActivityTest.newHost;
import static se.valbero.janita.android.MainActivityTest.start;

/** MainActivity.checkLicense before each connect: the 30-day trial and the countdown past it. */
@RunWith(RobolectricTestRunner.class)
public class LicenseTrialTest {

	/**
	 * Opens Database2 around one insert, so MainActivity finds the value on the next connect.
	 */
	static void store(MainActivity a, String column, String value) {
		Database2 db = new Database2(a).open();
		db.insertValue(column, value);
		db.close();
	}

	/** Connects and follows the countdown dialog to zero; returns the numbers it showed. */
	static List<String> countdown(MainActivity a, int text) throws InterruptedException {
		a.findViewById(R.id.connect_button).performClick();
		Dialog timer = ShadowDialog.getLatestDialog();
		// The first dialog after the press must be the timer, not the connecting progress dialog.
		assertFalse(timer instanceof ProgressDialog);
		ArrayList<View> found = new ArrayList<>();
		timer.getWindow().getDecorView().findViewsWithText(found, a.getString(text), View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, found.size());
		TextView seconds = timer.findViewById(R.id.licens_timer_seconds);
		List<String> shown = new ArrayList<>();
		// Up to 100 polls of 100 ms bound the wait at about ten seconds; idle after each sleep
		// lets the main looper run the timer's ticks.
		for (int i = 0; i < 100 && timer.isShowing(); i++) {
			Thread.sleep(100);
			idle();
			String s = seconds.getText().toString();
			// Each distinct text is kept once, in order, so the list ends with the last number and
			// whatever replaced it.
			if (!shown.contains(s)) shown.add(s);
		}
		assertFalse(timer.isShowing());
		List<Dialog> after = ShadowDialog.getShownDialogs();
		// Only dialogs shown from the timer onward are searched, so the progress dialog of the
		// first connect does not count.
		assertTrue(after.subList(after.indexOf(timer), after.size()).stream().anyMatch(d -> d instanceof ProgressDialog));
		return shown;
	}

	@Test
	public void trialConnectsAtOnceThenCountsDownPastThirtyDays() throws Exception {
		int port;
		// Binding port 0 and closing the socket at once gives a local port with no listener, so
		// the connect has no server to reach.
		try (ServerSocket closed = new ServerSocket(0)) { port = closed.getLocalPort(); }
		MainActivity a = newHost(start(), "local", "127.0.0.1:" + port, true, false);
		a.findViewById(R.id.connect_button).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);

		long day = 24L * 60 * 60 * 1000;
		// 31 days before now, one day past the 30-day trial.
		store(a, "start", String.valueOf(System.currentTimeMillis() - 31 * day));
		List<String> shown = countdown(a, R.string.trial_expired);
		// The countdown must reach 1 and then show "Connecting..." as the dialog gives way to the
		// connect.
		assertEquals(List.of("1", "Connecting..."), shown.subList(shown.size() - 2, shown.size()));

		// a stored key that does not decode is no licence: the trial countdown stays
		store(a, Database2.LICENSE, "ABCDABCDABCDABCDABCD");
		assertTrue(countdown(a, R.string.trial_expired).contains("Connecting..."));
	}
}
