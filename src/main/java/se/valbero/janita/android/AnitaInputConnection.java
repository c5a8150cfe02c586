/*
 * Connects an Android input method to the AnitaAndroid object. Committed text goes straight to
 * anita.commitText, and each delete request becomes a single backspace code sent through
 * anita.sendChar. Composing text stays in the base class's editable until finishComposingText
 * sends the captured buffer. composedText is the shared state: getEditable refreshes it and
 * finishComposingText uses and clears it. Every other callback logs when debug is set and then
 * defers to BaseInputConnection.
 */
package se.valbero.janita.android;

import android.os.Bundle;
import android.text.Editable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;

import se.valbero.janita.AbstractScreen;

public class AnitaInputConnection extends BaseInputConnection {
	private static String tag = "AnitaInputConnection";
	/**
	 * Gates most of the logging here, but finishComposingText logs whether or not this is set.
	 */
	private static boolean debug = true;
	private AnitaAndroid anita;
	
	
	/**
	 * Passing true as fullEditor makes the base class keep an editable buffer, which getEditable
	 * and composedText depend on.
	 */
	public AnitaInputConnection(AnitaAndroid anita, AbstractScreen abstractScreen) {
		super(abstractScreen, true);
		this.anita = anita;
	}
	/**
	 * Holds the full editable content as of the latest getEditable call, not only the composing
	 * region, and is reset to "" once sent.
	 */
	String composedText = "";
	/**
	 * Every call overwrites composedText, so any base class method that fetches the editable also
	 * refreshes the snapshot.
	 */
	@Override
	public Editable getEditable() {
		composedText = super.getEditable().toString();
		return super.getEditable();
	}

	@Override
	public boolean beginBatchEdit() {
		if (debug)
			Log.i(tag, "beginBatchEdit()");
		return super.beginBatchEdit();
	}

	@Override
	public boolean clearMetaKeyStates(int states) {
		if (debug)
			Log.i(tag, "clearMetaKeyStates(int states) " + states);
		return super.clearMetaKeyStates(states);
	}

	@Override
	public boolean commitCompletion(CompletionInfo text) {
		if (debug)
			Log.i(tag, "commitCompletion(CompletionInfo text) " + text);
		return super.commitCompletion(text);
	}

	@Override
	public boolean commitText(CharSequence text, int newCursorPosition) {
		if (debug)
			Log.i(tag, "commitText ==" + text + "==" + anita);
		// anita gets the text before super commits it, so the same text also builds up in the base
		// editable.
		anita.commitText(text);
		return super.commitText(text, newCursorPosition);
	}

	/**
	 * Both lengths are ignored: one call sends one backspace, and true is returned without
	 * changing the editable, so the base buffer keeps the characters anita was told to delete.
	 */
	@Override
	public boolean deleteSurroundingText(int leftLength, int rightLength) {
		if (debug)
			Log.i(tag, "deleteSurroundingText(int leftLength, int rightLength)");
		// 8 = backspace
		anita.sendChar(8);
		return true;
	}

	@Override
	public boolean endBatchEdit() {
		if (debug)
			Log.i(tag, "endBatchEdit()");
		super.endBatchEdit();
		return super.endBatchEdit();
	}
	private boolean composingFinished;
	/**
	 * Text goes out only when super returns true. For example, a snapshot of "hej" calls
	 * anita.commitText("hej") and leaves composedText as "".
	 */
	@Override
	public boolean finishComposingText() {
		if (debug)
			Log.i(tag, "finishComposingText()");
		boolean bol = super.finishComposingText();
		if (bol) {
			composingFinished = true;
			Log.i(tag, "skickar talad text " + composedText);
			anita.commitText(composedText);
			composedText = "";
			
		}
		Log.i(tag, "finfish " + bol);
		return bol;
	}

	@Override
	public int getCursorCapsMode(int reqModes) {
		if (debug)
			Log.i(tag, "getCursorCapsMode(int reqModes)");
		return super.getCursorCapsMode(reqModes);
	}

	@Override
	public ExtractedText getExtractedText(ExtractedTextRequest request, int flags) {
		if (debug) {
			Log.i(tag, "getExtractedText(ExtractedTextRequest request, int flags)");
			Log.i(tag, request.toString());
		}
		return super.getExtractedText(request, flags);
	}

	@Override
	public CharSequence getTextAfterCursor(int length, int flags) {
		if (debug)
			Log.i(tag, "getTextAfterCursor(int length, int flags)");
		return super.getTextAfterCursor(length, flags);
	}

	@Override
	public CharSequence getTextBeforeCursor(int length, int flags) {
		String tmp = super.getTextBeforeCursor(length, flags).toString();
		if (debug)
			Log.i(tag, "getTextBeforeCursor(int length, int flags)");
		return super.getTextBeforeCursor(length, flags);
	}

	@Override
	public boolean performContextMenuAction(int id) {
		if (debug)
			Log.i(tag, "performContextMenuAction(int id)");
		return super.performContextMenuAction(id);
	}

	@Override
	public boolean performEditorAction(int actionCode) {
		if (debug)
			Log.i(tag, "performEditorAction(int actionCode)");
		return super.performEditorAction(actionCode);
	}

	@Override
	public boolean performPrivateCommand(String action, Bundle data) {
		if (debug)
			Log.i(tag, "performPrivateCommand(String action, Bundle data)");
		return super.performPrivateCommand(action, data);
	}

	@Override
	public boolean reportFullscreenMode(boolean enabled) {
		if (debug)
			Log.i(tag, "reportFullscreenMode(boolean enabled)");
		return super.reportFullscreenMode(enabled);
	}

	@Override
	public boolean sendKeyEvent(KeyEvent event) {
		if (debug) {
			Log.i(tag, "sendKeyEvent(KeyEvent event)");
			Log.i(tag, event.toString());
		}
		return super.sendKeyEvent(event);
	}

	/**
	 * Composing text is only written into the base editable here; anita gets it later, when
	 * finishComposingText sends the snapshot.
	 */
	@Override
	public boolean setComposingText(CharSequence text, int newCursorPosition) {
		if (debug) {
			Log.i(tag, "setComposingText(CharSequence text, int newCursorPosition)");
			Log.i(tag, "text=" + text + " newCursorPosition=" + newCursorPosition);
		}
		return super.setComposingText(text, newCursorPosition);
	}

	@Override
	public boolean setSelection(int start, int end) {
		if (debug)
			Log.i(tag, "setSelection(start, end) " + start + " " + end);
		return super.setSelection(start, end);
	}
	
	
}
