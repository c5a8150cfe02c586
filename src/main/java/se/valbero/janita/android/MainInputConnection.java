/*
 * Wraps the platform's base input connection for a login edit view, logging most calls an input
 * method makes and passing nearly all of them to the base class unchanged. Two calls take a
 * different path. Committed text is routed to the edit view itself and sets the committed flag.
 * Finishing composition reports success without reaching the base class. The activity reference is
 * read only when building a log message.
 */
package se.valbero.janita.android;

import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;

public class MainInputConnection extends BaseInputConnection {

	LoginEditTextAuto edit;
	private static String tag = "AnitaInputConnection";
	String latest = "";
	/**
	 * Set to true by commitText and never reset to false in this class, so it tells only whether
	 * any commit has happened since the connection was built.
	 */
	boolean committed;
	private MainActivity main;
	private SpannableStringBuilder editable = new SpannableStringBuilder();

	public MainInputConnection(MainActivity main, LoginEditTextAuto edit) {
		// Passing false tells BaseInputConnection that the view is not a full text editor.
		super(edit, false);
		this.edit = edit;
		this.main = main;
	}

	@Override
	public boolean beginBatchEdit() {
		Log.i(tag, "beginBatchEdit");
		return super.beginBatchEdit();
	}

	@Override
	public boolean clearMetaKeyStates(int states) {
		Log.i(tag, "clearMetaKeyStates");
		return super.clearMetaKeyStates(states);
	}

	@Override
	public boolean commitCompletion(CompletionInfo text) {
		Log.i(tag, "commitCompletion");
		return super.commitCompletion(text);
	}

	/**
	 * Committed text goes to the edit view's own commitText instead of the base class, and the
	 * call always reports success. The text stays out of the log: the field may hold a password.
	 */
	@Override
	public boolean commitText(CharSequence text, int newCursorPosition) {
		Log.i(tag, "commitText " + main);
		System.out.println("commitText");
		// The base class's commitText is bypassed entirely, so the edit view alone decides where
		// the text goes and how newCursorPosition is applied.
		edit.commitText(text, newCursorPosition);
		committed = true;
		return true;
	}

	@Override
	public boolean deleteSurroundingText(int leftLength, int rightLength) {
		Log.i(tag, "deleteSurroundingText " + leftLength + " " + rightLength);
		return super.deleteSurroundingText(leftLength, rightLength);
	}

	@Override
	public boolean endBatchEdit() {
		Log.i(tag, "EndbatchEdit");
		return super.endBatchEdit();
	}

	@Override
	public boolean finishComposingText() {
		Log.i(tag, "finishComposingText");
		// The base class is never called here, so its handling of the composing region is skipped
		// while the input method is still told the call succeeded.
		return true;
	}

	@Override
	public int getCursorCapsMode(int reqModes) {
		Log.i(tag, "getCursorCapsMode");
		return super.getCursorCapsMode(reqModes);
	}

	@Override
	public ExtractedText getExtractedText(ExtractedTextRequest request, int flags) {
		Log.i(tag, "getExtractedText");
		return super.getExtractedText(request, flags);
	}

	@Override
	public CharSequence getTextAfterCursor(int n, int flags) {
		Log.i(tag, "getTextAfterCursor");
		return super.getTextAfterCursor(n, flags);
	}

	@Override
	public CharSequence getTextBeforeCursor(int n, int flags) {
		// Only the length asked for is logged, not the text: the field may hold a password.
		CharSequence s = super.getTextBeforeCursor(n, flags);
		Log.i(tag, "getTextBeforeCursor " + n);
		return s;
	}

	@Override
	public boolean performContextMenuAction(int id) {
		Log.i(tag, "AnitaInputConn ====8");
		return super.performContextMenuAction(id);
	}

	@Override
	public boolean performEditorAction(int editorAction) {
		Log.i(tag, "AnitaInputConn ====9");
		return super.performEditorAction(editorAction);
	}

	@Override
	public boolean performPrivateCommand(String action, Bundle data) {
		return super.performPrivateCommand(action, data);
	}

	@Override
	public boolean reportFullscreenMode(boolean enabled) {
		return super.reportFullscreenMode(enabled);
	}

	@Override
	public boolean sendKeyEvent(KeyEvent event) {
		// Key events take the base class path and leave the committed flag untouched, so text
		// typed as raw keys is not counted as a commit.
		Log.i(tag, "sendKeyEvent");
		return super.sendKeyEvent(event);
	}

	@Override
	public boolean setComposingText(CharSequence text, int newCursorPosition) {
		// Composing text also goes through the base class without setting committed; only
		// commitText sets the flag.
		return super.setComposingText(text, newCursorPosition);
	}

	@Override
	public boolean setSelection(int start, int end) {
		return super.setSelection(start, end);
	}

	@Override
	public Editable getEditable() {
		Log.i(tag, "getEditable ");
		return super.getEditable();
	}

	@Override
	public CharSequence getSelectedText(int flags) {
		CharSequence t = super.getSelectedText(flags);
		Log.i(tag, "getSelectedText");
		return t;
	}

}
