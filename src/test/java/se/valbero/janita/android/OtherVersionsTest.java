/*
 * Exercises, under Robolectric, classes that no screen starts by calling them directly: the two
 * button databases, the button-list fragment, the combo box and the button-line parser. Helpers
 * build button items and flatten button lists into short strings, so each test can compare a whole
 * order in one assertion. Every test reaches the application through ctx, so Enums.context is set
 * before any class reads it. host stores the hostid preference before it opens a ButtonDatabase1,
 * and the per-host test relies on that order to keep the two hosts' buttons apart.
 */
package se.valbero.janita.android;

import android.content.Context;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import se.valbero.android.config.ActionBarButton;
import se.valbero.android.config.ActionBarButtonFragment;
import se.valbero.android.config.ActionBarButtonListItem;
import se.valbero.android.config.ActionBarButtonListItem2;
import se.valbero.android.config.ButtonDatabase;
import se.valbero.android.config.ButtonDatabase1;
import se.valbero.android.config.ComboBox;
import se.valbero.janita.virtualkey.TerminalKey;
import se.valbero.janita.virtualkey.VirtualKey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Classes of other versions that no screen starts, called directly. */
@RunWith(RobolectricTestRunner.class)
public class OtherVersionsTest {
	/**
	 * Button-file line with three slots, filled in order as the designation, the name and the send
	 * string; the parse assertions below read them that way, and the angle-bracket escapes stay
	 * literal text.
	 */
	static final String LINE = "DATA: <esc>[7;-1;1;0;0;0;0;0;0;0;0y 0;%s;%s;0;%s<esc>\\";

	/** The application, also as Enums' context, which MainActivity sets at the program's start */
	static Context ctx() {
		// Assigning on every call keeps the field set whatever the test order, since Robolectric
		// gives each test a fresh application.
		return Enums.context = RuntimeEnvironment.getApplication();
	}

	/**
	 * Builds an in-memory item whose value is the lower-cased name, e.g. "A" at index 1 gives
	 * value "a", which names() prints as "A1 a".
	 */
	static ActionBarButtonListItem2 item2(String name, int index) {
		ActionBarButtonListItem2 i = new ActionBarButtonListItem2();
		i.setName(name);
		i.setValue(name.toLowerCase());
		i.setActionBarIndex(index);
		return i;
	}

	/**
	 * Builds the item by parsing a formatted line, so the name fills both the designation and name
	 * slots and the lower-cased name is the send string; only the bar index is set afterwards.
	 */
	static ActionBarButtonListItem item(String name, int index) {
		ActionBarButtonListItem i = new ActionBarButtonListItem(new ActionBarButton(String.format(LINE, name, name, name.toLowerCase())));
		i.setActionBarIndex(index);
		return i;
	}

	/** The buttons as "name+position send " */
	static String names(List<ActionBarButton> buttons) {
		StringBuilder sb = new StringBuilder();
		// Each entry is followed by a space, so every expected string in the asserts ends with
		// one.
		for (ActionBarButton b : buttons) sb.append(b.getName()).append(b.getActionBarIndex()).append(' ').append(b.getSendString()).append(' ');
		return sb.toString();
	}

	static ButtonDatabase1 host(int id) {
		// commit() writes synchronously, unlike apply(), so the hostid is already stored when the
		// database opens on the next line.
		PreferenceManager.getDefaultSharedPreferences(ctx()).edit().putInt("hostid", id).commit();
		return new ButtonDatabase1(ctx()).open();
	}

	@Test
	public void buttonDatabaseMovesOnlyTheWorkingSetsButtons() {
		ButtonDatabase db = new ButtonDatabase(ctx()).open();
		db.insertActionBarButtons(Arrays.asList(item2("A", 1), item2("B", 2), item2("C", 3)));
		// Saves the current set under id 7, so A to C are read back later with
		// getActionBarButtons(7) while id 0 takes the next insert.
		db.storeKeys(7);
		db.insertActionBarButtons(Arrays.asList(item2("D", 1), item2("E", 2), item2("F", 3)));
		// Moving position 2 by one affects the working set only, turning D E F into D F E, and
		// returns 2.
		assertEquals(2, db.moveActionBarButton(2, 1));
		assertEquals(0, db.moveActionBarButton(3, 1)); // past the last position
		assertEquals("D1 d F2 f E3 e ", names(db.getActionBarButtons(0)));
		assertEquals("A1 a B2 b C3 c ", names(db.getActionBarButtons(7)));
		db.insertActionBarButtons(Arrays.asList(item2("D", 1), item2("E", 2), item2("F", 3)));
		// Six rows: three stored under 7 and three in the working set.
		assertEquals(6, db.getCount()); // the working set is replaced, not added to
	}

	@Test
	public void buttonDatabase1KeepsEachHostsButtons() {
		ButtonDatabase1 h3 = host(3);
		h3.insertActionBarButtons(Arrays.asList(item("A", 1), item("B", 2), item("C", 3)));
		ButtonDatabase1 h10 = host(10);
		h10.insertActionBarButtons(Arrays.asList(item("E", 1), item("A", 2)));
		h10.insertActionBarButtons(Arrays.asList(item("A", 1), item("E", 2))); // the reordered list, saved again
		assertTrue(h10.isLoaded());
		assertEquals("A1 a E2 e ", names(h10.getActionBarButtons()));
		assertEquals(0, h10.moveActionBarButton(2, 1)); // past this host's last position
		// Moving position 1 by one puts E first and returns 2.
		assertEquals(2, h10.moveActionBarButton(1, 1));
		// The key A, now at index 2, gets send string x; one row changes, which the next assertion
		// shows as "A2 x".
		assertEquals(1, h10.updateVirtualKey(new VirtualKey("A", "A", "x", 2)));
		assertEquals("E1 e A2 x ", names(h10.getActionBarButtons()));
		// None of host 10's writes reach host 3's buttons.
		assertEquals("A1 a B2 b C3 c ", names(h3.getActionBarButtons()));
	}

	@Test
	public void aTerminalWithoutItsOwnArraysGetsTheDecKeys() {
		assertNotNull(new ButtonDatabase(ctx()).getDefaultButtons().get("PF1")); // the default terminal, DEC VT220
	}

	@Test
	public void theFragmentsListKeepsAHiddenButtonAndMovesTheChosenOne() throws Exception {
		// Sets Enums.context before the fragment is built.
		ctx();
		FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		ActionBarButtonFragment f = new ActionBarButtonFragment();
		f.setActionBarButtonList(new ArrayList<>(Arrays.asList(new TerminalKey("A", "a", 1), new TerminalKey("B", "b", 2), new TerminalKey("C", "c", 3))));
		a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
		// itemSetVisible is private, so it is reached by reflection and made accessible.
		Method setVisible = ActionBarButtonFragment.class.getDeclaredMethod("itemSetVisible", int.class, boolean.class);
		setVisible.setAccessible(true);
		setVisible.invoke(f, 1, false); // B's box unchecked while every button is visible
		// The hidden button moves after the visible ones, giving A+ C+ B- rather than A+ B- C+.
		assertEquals("A+ C+ B- ", order(f));
		// Row 1 is now C, and upDownAction(-1) moves it up one place, ahead of A.
		f.getListView().performItemClick(null, 1, 1);
		f.upDownAction(-1);
		assertEquals("C+ A+ B- ", order(f));
		f.upDownAction(-1); // the first stays first
		assertEquals("C+ A+ B- ", order(f));
		// The selection follows the moved button to position 0.
		assertEquals(0, f.getSelectedArrayIndex());
	}

	static String order(ActionBarButtonFragment f) {
		StringBuilder sb = new StringBuilder();
		// Enums.ActionBarButtonListItem is a different type from the config package's
		// ActionBarButtonListItem imported above, hence the qualified name.
		for (Enums.ActionBarButtonListItem i : f.getActionBarButtonList()) sb.append(i.getName()).append(i.isVisible() ? "+ " : "- ");
		return sb.toString();
	}

	@Test
	public void theComboBoxGivesTheKeyboardATextType() {
		EditorInfo info = new EditorInfo();
		((AutoCompleteTextView) new ComboBox(ctx()).getChildAt(0)).onCreateInputConnection(info);
		// Masking with TYPE_MASK_CLASS keeps only the class bits, so flags set alongside the text
		// class do not fail the comparison.
		assertEquals(InputType.TYPE_CLASS_TEXT, info.inputType & InputType.TYPE_MASK_CLASS);
	}

	@Test
	public void aButtonLineWithAnEmptyFieldIsRead() {
		// With the first slot empty, the designation comes out as the name, PF1.
		ActionBarButton b = new ActionBarButton(String.format(LINE, "", "PF1", "<esc>OP"));
		assertEquals("PF1", b.getDesignation());
		// An empty third slot reads as an empty send string, not as null.
		assertEquals("", new ActionBarButton(String.format(LINE, "PF2", "PF2", "")).getSendString());
	}
}
