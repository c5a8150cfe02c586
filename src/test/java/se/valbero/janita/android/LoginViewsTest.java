/*
 * Builds LoginEditTextAuto, MainInputConnection and LoginTopLayout on their own, inside a started
 * MainActivity. The first test feeds text through the input connection as a soft keyboard would.
 * It checks where the text lands and that nothing typed shows up under the "AnitaInputConnection"
 * log tag. The second test measures the top layout twice with different specs.
 */
package se.valbero.janita.android;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static se.valbero.janita.android.MainActivityTest.start;

/** The login field and top layout of MainActivity's other version, used on their own. */
@RunWith(RobolectricTestRunner.class)
public class LoginViewsTest {

	@Test
	public void theSoftKeyboardsTextLandsAtTheSelectionAndStaysOutOfTheLog() {
		MainActivity m = start();
		LoginEditTextAuto field = new LoginEditTextAuto(m);
		MainInputConnection input = new MainInputConnection(m, field);
		field.setText("P8qR");
		field.setSelection(3, 1); // "8q", chosen backwards
		// The selection is replaced whichever way it was made: "P" + "Q9x" + "R" gives "PQ9xR",
		// and the cursor ends after the inserted text at 1 + 3 = 4.
		input.commitText("Q9x", 1);
		assertEquals("PQ9xR", field.getText().toString());
		assertEquals(4, field.getSelectionStart());
		field.setSelection(5);
		// Committing empty text changes nothing; "Z7" then goes in at 5, leaving the cursor at 5 +
		// 2 = 7.
		input.commitText("", 1);
		input.commitText("Z7", 1);
		assertEquals("PQ9xRZ7", field.getText().toString());
		assertEquals(7, field.getSelectionStart());
		input.setComposingText("W5", 1); // a word the keyboard is still making
		// Text still being composed already counts as text before the cursor.
		assertEquals("W5", input.getTextBeforeCursor(2, 0).toString());
		// Only messages logged under this tag are searched, and none may contain any of the three
		// typed pieces.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AnitaInputConnection"))
			assertFalse(item.msg, item.msg.contains("Q9") || item.msg.contains("Z7") || item.msg.contains("W5"));
	}

	@Test
	public void theTopLayoutMeasuresItsChildrenOnEveryPass() {
		MainActivity m = start();
		LoginTopLayout top = new LoginTopLayout(m);
		top.setListener(m);
		TextView child = new TextView(top.getContext());
		top.addView(child, new LoginTopLayout.LayoutParams(LoginTopLayout.LayoutParams.MATCH_PARENT, 10));
		top.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
		// The second pass must use its own specs: the child follows the new width of 200 rather
		// than the first pass's 400.
		top.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.AT_MOST));
		assertEquals(200, child.getMeasuredWidth());
		assertEquals(10, top.getMeasuredHeight()); // its child's, not the limit
	}
}
