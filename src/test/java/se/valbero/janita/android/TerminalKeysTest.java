/*
 * Drives the host settings screens end to end. A host is made through MainActivityTest's helpers,
 * its settings list opens the terminal-key or action-bar-button screen, and each test acts through
 * views, menus and dialogs as a user would. Results are checked on screen, through helpers that
 * flatten the key table or the button list into strings, and in the default shared preferences,
 * where current_host_keyfile and current_host_butfile hold the texts the screens write back.
 * Several tests seed those two preferences directly and start a screen without a host, and one
 * test checks the line parsers and TerminalKeyMap on their own.
 */
package se.valbero.janita.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import se.valbero.android.config.ConfigListItem;
import se.valbero.android.config.VirtualKeysTableLayout;
import se.valbero.janita.virtualkey.TerminalKey;
import se.valbero.janita.virtualkey.TerminalKeyMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static se.valbero.janita.android.MainActivityTest.idle;
import static se.valbero.janita.android.MainActivityTest.lastMessage;
import static se.valbero.janita.android.MainActivityTest.newHost;
import static se.valbero.janita.android.MainActivityTest.start;

/** A host's terminal keys and action-bar buttons: edited from its settings, used in the terminal. */
@RunWith(RobolectricTestRunner.class)
public class TerminalKeysTest {
	/**
	 * Two button lines, PF1 and PF2 at bar indexes 1 and 2, each ending in a newline; tests use
	 * the whole text or cut it at the first newline to keep only the PF1 line.
	 */
	static final String DEF_BUT = "DATA: <esc>[7;-1;1;0;0;0;0;0;0;0;0y 0;PF1;PF1;0;<esc>OP<esc>\\\n"
			+ "DATA: <esc>[7;-1;2;0;0;0;0;0;0;0;0y 0;PF2;PF2;0;<esc>OQ<esc>\\\n";

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** A new host (default VT220 files), its settings, and the settings row with this label */
	static <T extends Activity> ActivityController<T> row(String label, Class<T> cls) {
		// The host is made through the main screen, so its key and button files are the defaults
		// the first assertions of the tests below expect: four PF keys.
		MainActivity m = newHost(start(), "k", "k.test", true, false);
		m.findViewById(R.id.button_more_settings).performClick();
		// The settings screen starts from the intent the main activity fired, as Android would
		// start it.
		ConfigActivity c = Robolectric.buildActivity(ConfigActivity.class, shadowOf(m).getNextStartedActivity()).setup().get();
		ListView l = c.configFragment.getListView();
		for (int p = 0; p < l.getCount(); p++)
			if (((ConfigListItem) l.getItemAtPosition(p)).getName().equals(label)) l.performItemClick(null, p, p);
		Intent i = shadowOf(c).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		// Returned as a controller so tests can pause and resume the screen later.
		return show(Robolectric.buildActivity(cls, i));
	}

	/**
	 * setup() runs the lifecycle up to resumed, and idle() drains posted work, so lists and tables
	 * are filled before the caller reads them.
	 */
	static <T extends Activity> ActivityController<T> show(ActivityController<T> c) {
		c.setup().visible();
		idle();
		return c;
	}

	/** The table's rows as "name=send " */
	static String rows(TerminalKeysActivity a) {
		ViewGroup table = a.findViewById(R.id.machines_list);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < table.getChildCount(); i++) {
			TableRow r = (TableRow) table.getChildAt(i);
			// Each row's first two children hold the name and then the send string.
			sb.append(((TextView) r.getChildAt(0)).getText()).append('=').append(((TextView) r.getChildAt(1)).getText()).append(' ');
		}
		return sb.toString();
	}

	static void choose(TerminalKeysActivity a, int row) {
		((ViewGroup) a.findViewById(R.id.machines_list)).getChildAt(row).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
	}

	static String field(Activity a, int id) {
		return ((EditText) a.findViewById(id)).getText().toString();
	}

	/** Types designation (when given) and send string, presses Update, and the question it asks */
	static String update(TerminalKeysActivity a, String designation, String send) {
		// A null designation leaves the field as the chosen key or the starting intent filled it.
		if (designation != null) ((EditText) a.findViewById(R.id.designation_field)).setText(designation);
		EditText def = a.findViewById(R.id.definitionField);
		def.setText(send);
		((ViewGroup) def.getParent()).getChildAt(3).performClick();
		return lastMessage();
	}

	static void yes() {
		// Presses the positive button of the latest dialog, then drains the looper so the change
		// it starts is done.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** The list as "name+index " (checked) or "name-index " */
	static String list(ActionBarButtonsListActivity a) {
		StringBuilder sb = new StringBuilder();
		for (int p = 0; p < a.getListView().getAdapter().getCount(); p++) {
			Enums.ActionBarButtonListItem b = (Enums.ActionBarButtonListItem) a.getListView().getAdapter().getItem(p);
			// The checkbox state comes from a freshly built row view, so it reflects the adapter's
			// data rather than whatever is drawn on screen.
			sb.append(b.getName()).append(box(a, p).isChecked() ? "+" : "-").append(b.getActionBarIndex()).append(' ');
		}
		return sb.toString();
	}

	static CheckBox box(ActionBarButtonsListActivity a, int p) {
		// Passing null as the convert view makes the adapter build a new row for position p on
		// each call.
		return a.getListView().getAdapter().getView(p, null, a.getListView()).findViewById(R.id.actionBarButtonListItemCheckBox);
	}

	static boolean context(ActionBarButtonsListActivity a, String title) {
		// A bare menu item with only a title is enough here; the return value is whether the
		// activity handled it.
		RoboMenuItem item = new RoboMenuItem();
		item.setTitle(title);
		return a.onContextItemSelected(item);
	}

	@Test
	public void terminalKeysAreListedChosenUpdatedDeletedAddedWrittenAndDefaulted() {
		TerminalKeysActivity a = row("Terminal keys", TerminalKeysActivity.class).get();
		// key-file keys, and the button-file buttons of the same names
		assertEquals("PF1=<esc>OP PF1=<esc>OP PF2=<esc>OQ PF2=<esc>OQ PF3=<esc>OR PF3=<esc>OR PF4=<esc>OS PF4=<esc>OS ", rows(a));
		// Row 2 is the first of the two PF2 rows.
		choose(a, 2);
		assertEquals("PF2", field(a, R.id.designation_field));
		assertEquals("<esc>OQ", field(a, R.id.definitionField));
		// Changes only the send string of the chosen key; yes() confirms the change.
		update(a, null, "<esc>Oq");
		yes();
		// A designation that is not in the table makes Update offer to create a key, and the new
		// key is listed first.
		assertEquals("Create new Terminal Key?", update(a, "NEW", "x"));
		yes();
		// Only the chosen PF2 row now sends <esc>Oq; the other PF2 row still sends <esc>OQ.
		assertTrue(rows(a).startsWith("NEW=x PF1=<esc>OP PF1=<esc>OP PF2=<esc>Oq PF2=<esc>OQ "));
		// Row 5 is now the first PF3 row, one further down because NEW was inserted at the top:
		// NEW, PF1, PF1, PF2, PF2, PF3.
		choose(a, 5);
		assertEquals("PF3", field(a, R.id.designation_field));
		a.findViewById(R.id.terminalkey_delete_button).performClick();
		assertEquals("Delete Terminal Key?", lastMessage());
		yes();
		a.finish(); // leaving: back finishes it
		// Finishing writes one line per key, NEW first, PF2 edited and no PF3 after the delete;
		// the duplicate rows add no lines of their own.
		assertEquals("define: NEW tx: \"x\"\ndefine: PF1 tx: \"<esc>OP\"\ndefine: PF2 tx: \"<esc>Oq\"\ndefine: PF4 tx: \"<esc>OS\"\n",
				prefs().getString("current_host_keyfile", null));

		// A second screen, started without an intent, reads back the file just written.
		TerminalKeysActivity b = show(Robolectric.buildActivity(TerminalKeysActivity.class)).get();
		assertTrue(rows(b).startsWith("NEW=x "));
		// The menu's load-default item restores the four default keys and drops NEW.
		shadowOf(b).clickMenuItem(R.id.load_default_terminal_keys_item);
		idle();
		assertEquals("PF1=<esc>OP PF1=<esc>OP PF2=<esc>OQ PF2=<esc>OQ PF3=<esc>OR PF3=<esc>OR PF4=<esc>OS PF4=<esc>OS ", rows(b));
		b.finish();
		assertEquals("define: PF1 tx: \"<esc>OP\"\ndefine: PF2 tx: \"<esc>OQ\"\ndefine: PF3 tx: \"<esc>OR\"\ndefine: PF4 tx: \"<esc>OS\"\n",
				prefs().getString("current_host_keyfile", null));
	}

	@Test
	public void actionBarButtonsAreCheckedMovedEditedDeselectedDefaultedAndWritten() {
		ActivityController<ActionBarButtonsListActivity> c = row("Action bar buttons", ActionBarButtonsListActivity.class);
		ActionBarButtonsListActivity a = c.get();
		// Checked bar buttons come first with indexes 1 to 4; the same names follow, unchecked at
		// index 0, as keys.
		assertEquals("PF1+1 PF2+2 PF3+3 PF4+4 PF1-0 PF2-0 PF3-0 PF4-0 ", list(a));
		box(a, 5).performClick(); // check the key PF2
		box(a, 1).performClick(); // uncheck the button PF2
		// Unchecking the button PF2 takes it off the bar, so PF3 and PF4 move up to 2 and 3; the
		// newly checked key PF2 takes the last index, 4, and the unchecked entry joins the off-bar
		// entries.
		assertEquals("PF1+1 PF3+2 PF4+3 PF2+4 PF2-0 PF1-0 PF3-0 PF4-0 ", list(a));
		// Row 2 is PF4, which Move then shifts up one place on the bar.
		a.getListView().performItemClick(null, 2, 2);
		context(a, "Move");
		AlertDialog move = ShadowAlertDialog.getLatestAlertDialog();
		move.getListView().getAdapter().getView(0, null, move.getListView()).performClick(); // Up
		assertEquals("PF1+1 PF4+2 PF3+3 PF2+4 PF2-0 PF1-0 PF3-0 PF4-0 ", list(a));
		move.getListView().getAdapter().getView(1, null, move.getListView()).performClick(); // Done
		assertFalse(move.isShowing());

		// Edit opens the key screen for a result with the chosen button's name and bar index,
		// under request code 55.
		context(a, "Edit");
		ShadowActivity.IntentForResult edit = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(55, edit.requestCode);
		assertEquals("PF4", edit.intent.getStringExtra("action_bar_button_name"));
		assertEquals(2, edit.intent.getIntExtra("button_index", 0));
		// Pausing writes the button file: one line per checked button in bar order, renumbered 1
		// to 4, and no line for the unchecked entries.
		c.pause();
		assertEquals("DATA: <esc>[7;-1;1;0;0;0;0;0;0;0;0y 0;PF1;PF1;0;<esc>OP<esc>\\\n"
				+ "DATA: <esc>[7;-1;2;0;0;0;0;0;0;0;0y 0;PF4;PF4;0;<esc>OS<esc>\\\n"
				+ "DATA: <esc>[7;-1;3;0;0;0;0;0;0;0;0y 0;PF3;PF3;0;<esc>OR<esc>\\\n"
				+ "DATA: <esc>[7;-1;4;0;0;0;0;0;0;0;0y 0;PF2;PF2;0;<esc>OQ<esc>\\", prefs().getString("current_host_butfile", null));
		// The key screen starts from the same intent, so it opens on PF4's send string.
		TerminalKeysActivity t = show(Robolectric.buildActivity(TerminalKeysActivity.class, edit.intent)).get();
		assertEquals("<esc>OS", field(t, R.id.definitionField));
		update(t, null, "<esc>Os");
		yes();
		// Confirming an edit that came from the button list finishes the key screen.
		assertTrue(t.isFinishing());
		c.resume();
		// The result is delivered with the original request intent and the key screen's result
		// intent.
		shadowOf(a).receiveResult(edit.intent, Activity.RESULT_OK, shadowOf(t).getResultIntent());
		// The bar order survives the edit, while the off-bar entries come back in name order.
		assertEquals("PF1+1 PF4+2 PF3+3 PF2+4 PF1-0 PF2-0 PF3-0 PF4-0 ", list(a));
		// Position 1 is PF4, which now sends the edited string.
		assertEquals("<esc>Os", ((Enums.ActionBarButtonListItem) a.getListView().getAdapter().getItem(1)).getSendstring());

		shadowOf(a).clickMenuItem(R.id.deselect_all_item);
		// Deselect all leaves no entry checked, so the button file written on the next pause is
		// empty.
		assertFalse(list(a).contains("+"));
		c.pause();
		assertEquals("", prefs().getString("current_host_butfile", null));
		c.resume();
		shadowOf(a).clickMenuItem(R.id.load_default_item);
		// Load default brings back the four default buttons, and the file written on pause starts
		// with the default PF1 and PF2 lines.
		assertEquals("PF1+1 PF2+2 PF3+3 PF4+4 PF1-0 PF2-0 PF3-0 PF4-0 ", list(a));
		c.pause();
		assertTrue(prefs().getString("current_host_butfile", null).startsWith(DEF_BUT));

		// a key added from the settings row after an edit is a new key, not the edited one
		TerminalKeysActivity k = show(Robolectric.buildActivity(TerminalKeysActivity.class)).get();
		assertEquals("Create new Terminal Key?", update(k, "NEW", "x"));
		yes();
		k.finish();
		// NEW is written first, with the default keys after it, rather than replacing PF4.
		assertTrue(prefs().getString("current_host_keyfile", null).startsWith("define: NEW tx: \"x\"\ndefine: PF1 tx: \"<esc>OP\"\n"));
	}

	@Test
	public void theOptionsMenusEditOpensTheChosenButton() {
		ActionBarButtonsListActivity a = row("Action bar buttons", ActionBarButtonsListActivity.class).get();
		shadowOf(a).clearNextStartedActivities();
		shadowOf(a).clickMenuItem(R.id.edit_item); // no row chosen: nothing opens
		assertNull(shadowOf(a).getNextStartedActivityForResult());
		// Row 1 is PF2 in the default list, and the menu's Edit then opens it for a result.
		a.getListView().performItemClick(null, 1, 1);
		shadowOf(a).clickMenuItem(R.id.edit_item);
		ShadowActivity.IntentForResult edit = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(TerminalKeysActivity.class.getName(), edit.intent.getComponent().getClassName());
		assertEquals("PF2", edit.intent.getStringExtra("action_bar_button_name"));
	}

	@Test
	public void theTerminalShowsTheVisibleButtonsInOrderAndAFailingTapFailsAlone() {
		newHost(start(), "k", "k.test", true, false);
		String[] but = prefs().getString("current_host_butfile", null).split("\n");
		prefs().edit().putString("current_host_butfile", but[1] + "\n" + but[0]).commit(); // PF2 before PF1
		AnitaAndroid a = show(Robolectric.buildActivity(AnitaAndroid.class)).get();
		Menu bar = shadowOf(a).getOptionsMenu();
		// Two lines remain in the swapped file, so the bar shows two items, in file order rather
		// than by the index field inside each line.
		assertEquals(2, bar.size());
		assertEquals("PF2", bar.getItem(0).getTitle());
		assertEquals("PF1", bar.getItem(1).getTitle());
		// the send-string parser's patterns are blank: making the bytes fails, only this tap
		assertTrue(a.onOptionsItemSelected(bar.getItem(0)));
		// The failed tap is logged under the activity's tag with the button's name.
		assertTrue(ShadowLog.getLogsForTag("AnitaAndroidTag").get(0).msg.startsWith("onOptionsItemSelected: PF2 not sent"));
		// The second tap is handled as well; the activity stays open and connected, so one failing
		// button does not end the session.
		assertTrue(a.onOptionsItemSelected(bar.getItem(1)));
		assertFalse(a.isFinishing());
		assertTrue(AnitaAndroid.connected);
	}

	@Test
	public void keyAndButtonFileLinesAreReadAndWrittenBack() {
		TerminalKey d = new TerminalKey("define: F1 tx: \"<esc>OP\"");
		// The compact form, a name then tx: then the send string without quotes, parses too and is
		// written back in the long quoted form.
		TerminalKey c = new TerminalKey("F2tx:<esc>OQ");
		assertEquals("F2", c.getName());
		assertEquals("<esc>OQ", c.getSendstring());
		assertEquals("define: F1 tx: \"<esc>OP\"", d.toKeyFileEntry());
		assertEquals("define: F2 tx: \"<esc>OQ\"", c.toKeyFileEntry());
		// a 'y' in the names or the send string is no block separator
		String line = "DATA: <esc>[7;-1;3;0;0;0;0;0;0;0;0y 0;Yank;Copy;0;yes<cr><esc>\\";
		// In a button line, the first field is the designation and the second is the name.
		TerminalKey b = new TerminalKey(line);
		assertEquals("Copy", b.getName());
		assertEquals("Yank", b.getDesignation());
		assertEquals("yes<cr>", b.getSendstring());
		assertEquals(3, b.getActionBarIndex());
		// getButfileLine rewrites only the bar index and appends a newline; index 0 yields an
		// empty string, so an off-bar entry adds no line.
		assertEquals(line.replace(";3;", ";1;") + "\n", b.getButfileLine(1));
		assertEquals("", b.getButfileLine(0));

		// a host's files: other lines skipped, a button named as a key kept beside it, the keys written back
		prefs().edit().putString("current_host_keyfile", "# keys\nPF1tx:<esc>OP\n\ndefine: F2 tx: \"<esc>OQ\"\n")
				.putString("current_host_butfile", DEF_BUT.substring(0, DEF_BUT.indexOf('\n') + 1) + line).commit();
		TerminalKeyMap m = new TerminalKeyMap(RuntimeEnvironment.getApplication());
		// Keys are sorted by name; the button PF1 is kept under PF1_0 beside the key PF1, and
		// Copy, the second line of the button file, gets bar index 2 instead of the 3 in its line.
		assertEquals("[Copy, F2, PF1, PF1_0]", m.keySet().toString());
		assertEquals(2, m.get("Copy").getActionBarIndex());
		// Only key-file entries are written back, sorted and in the long form; the comment line,
		// the blank line and the buttons are dropped.
		assertEquals("define: F2 tx: \"<esc>OQ\"\ndefine: PF1 tx: \"<esc>OP\"\n", m.toKeyfileString());
	}

	@Test
	public void atMostThirtyButtonsAndTheOrderAfterMoves() {
		StringBuilder but = new StringBuilder();
		for (int i = 1; i <= 30; i++)
			but.append(String.format("DATA: <esc>[7;-1;%d;0;0;0;0;0;0;0;0y 0;B%02d;B%02d;0;b<esc>\\\n", i, i, i));
		// The key file adds one key, X, which is listed at position 30, after the thirty buttons.
		prefs().edit().putString("current_host_keyfile", "Xtx:x\n").putString("current_host_butfile", but.toString()).commit();
		ActivityController<ActionBarButtonsListActivity> c = show(Robolectric.buildActivity(ActionBarButtonsListActivity.class));
		ActionBarButtonsListActivity a = c.get();
		// Checking a thirty-first entry is refused with a dialog, and X stays unchecked.
		box(a, 30).performClick();
		assertEquals("Sorry! No more than 30 selected buttons!", lastMessage());
		yes();
		assertTrue(list(a).endsWith("B29+29 B30+30 X-0 "));

		shadowOf(a).clickMenuItem(R.id.move_up_item); // nothing chosen: nothing moves
		a.getListView().performItemClick(null, 0, 0);
		shadowOf(a).clickMenuItem(R.id.move_up_item); // the first stays first, and checked
		// Moving B01 down swaps it with B02, and the indexes follow the new order.
		shadowOf(a).clickMenuItem(R.id.move_down_item);
		assertTrue(list(a).startsWith("B02+1 B01+2 B03+3 "));
		c.pause();
		// The written file follows the new order and renumbers the lines from 1.
		assertTrue(prefs().getString("current_host_butfile", null).startsWith("DATA: <esc>[7;-1;1;0;0;0;0;0;0;0;0y 0;B02;B02;0;b<esc>\\\n"
				+ "DATA: <esc>[7;-1;2;0;0;0;0;0;0;0;0y 0;B01;B01;0;b<esc>\\\nDATA: <esc>[7;-1;3;"));
	}

	@Test
	public void theOptionsMenusMovesLeaveAKeyOffTheBarWhereItIs() {
		ActionBarButtonsListActivity a = row("Action bar buttons", ActionBarButtonsListActivity.class).get();
		a.getListView().performItemClick(null, 5, 5); // the key PF2
		shadowOf(a).clickMenuItem(R.id.move_up_item); // past the key PF1, which stays off the bar too
		// The list reads exactly as before, so neither the bar order nor the off-bar order
		// changed.
		assertEquals("PF1+1 PF2+2 PF3+3 PF4+4 PF1-0 PF2-0 PF3-0 PF4-0 ", list(a));
	}

	@Test
	public void editingAButtonKeepsTheButtonFilesOtherLines() {
		prefs().edit().putString("current_host_keyfile", "").putString("current_host_butfile", "# buttons\n" + DEF_BUT).commit();
		// The extras match those the Edit test saw, plus action and is_butfile_button, and open
		// the button-file entry PF2 at bar index 2 for editing.
		Intent edit = new Intent(RuntimeEnvironment.getApplication(), TerminalKeysActivity.class).putExtra("action", "edit")
				.putExtra("button_index", 2).putExtra("is_butfile_button", true).putExtra("action_bar_button_key", "PF2")
				.putExtra("action_bar_button_name", "PF2").putExtra("action_bar_button_sendstring", "<esc>OQ");
		TerminalKeysActivity t = show(Robolectric.buildActivity(TerminalKeysActivity.class, edit)).get();
		update(t, null, "<esc>Oq");
		yes();
		// No finish or pause comes first: the button file is read straight after the confirmation.
		String but = prefs().getString("current_host_butfile", null);
		// The comment line and the untouched PF1 line stay ahead of the edited one.
		assertTrue(but, but.startsWith("# buttons\n" + DEF_BUT.substring(0, DEF_BUT.indexOf('\n') + 1)));
		assertTrue(but, but.contains("y 0;PF2;PF2;0;<esc>Oq"));
	}

	@Test
	public void theKeyTableShowsEachKeyOnceAfterARemovalAndAsksBeforeChangingOne() {
		TerminalKeysActivity a = row("Terminal keys", TerminalKeysActivity.class).get();
		VirtualKeysTableLayout table = a.findViewById(R.id.machines_list);
		choose(a, 0);
		// removeButton drops the chosen row, the first PF1, and leaves the other PF1 row.
		table.removeButton();
		idle();
		assertEquals("PF1=<esc>OP PF2=<esc>OQ PF2=<esc>OQ PF3=<esc>OR PF3=<esc>OR PF4=<esc>OS PF4=<esc>OS ", rows(a));
		// Update on an existing name asks first, and the negative answer leaves PF2 as it was.
		table.update(new TerminalKey("PF2", "x"));
		assertEquals("Existing Terminal Key! Update?", lastMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// PF3 is confirmed, and its row now sends y.
		table.update(new TerminalKey("PF3", "y"));
		yes();
		assertTrue(rows(a).contains(" PF3=y "));
		a.finish();
		// The key file has no PF1 after the removal and holds PF3's new send string.
		assertEquals("define: PF2 tx: \"<esc>OQ\"\ndefine: PF3 tx: \"y\"\ndefine: PF4 tx: \"<esc>OS\"\n",
				prefs().getString("current_host_keyfile", null));
	}

	@Test
	public void buttonFileLinesWithAnEmptyFieldAreListed() {
		// a button that sends a key by its name, with no display name; a button with no send string
		prefs().edit().putString("current_host_keyfile", "define: PF1 tx: \"<esc>OP\"\n")
				.putString("current_host_butfile", "DATA: <esc>[7;-1;1;0;0;0;0;0;0;0;0y 0;;Help;0;PF1<esc>\\\n"
						+ "DATA: <esc>[7;-1;2;0;0;0;0;0;0;0;0y 0;PF2;PF2;0;<esc>\\\n").commit();
		ActionBarButtonsListActivity a = show(Robolectric.buildActivity(ActionBarButtonsListActivity.class)).get();
		// Both lines go on the bar: Help despite its empty first field and PF2 despite its empty
		// send string; the key PF1 stays off the bar.
		assertEquals("Help+1 PF2+2 PF1-0 ", list(a));
	}

	@Test
	public void uncheckingAButtonWhenEveryItemIsOnTheBarKeepsItInTheList() {
		// Two buttons and no keys, so every list item starts on the bar.
		prefs().edit().putString("current_host_keyfile", "").putString("current_host_butfile", DEF_BUT).commit();
		ActionBarButtonsListActivity a = show(Robolectric.buildActivity(ActionBarButtonsListActivity.class)).get();
		assertEquals("PF1+1 PF2+2 ", list(a));
		box(a, 0).performClick();
		// The unchecked PF1 stays in the list, off the bar at index 0, and PF2 moves up to 1.
		assertEquals("PF2+1 PF1-0 ", list(a));
	}
}
