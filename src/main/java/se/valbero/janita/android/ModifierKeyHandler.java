/*
 * Tracks shift, alt and control, each as its own ModifierState. keyDown sets a modifier to
 * PRESSED. consumeCharacter and keyUp each move a modifier one step, PRESSED to USED and USED to
 * INACTIVE. The query methods report any state other than INACTIVE, and reset clears all three.
 * For example, shift pressed and released with no character typed goes PRESSED then USED. It
 * therefore still applies to the next character, whose consumeCharacter makes it INACTIVE.
 */
package se.valbero.janita.android;

import android.util.Log;
import android.view.KeyEvent;

public class ModifierKeyHandler {

	public enum ModifierState { INACTIVE, PRESSED, RELEASED, USED }

	private ModifierState shiftState = ModifierState.INACTIVE;
	private ModifierState controlState = ModifierState.INACTIVE;
	private ModifierState altState = ModifierState.INACTIVE;
	private boolean DEBUG = false;

	String modlog = "modlog";

	/**
	 * Only for codes 59 and 60 does a PRESSED shift become USED. Every other code, or any other
	 * shift state, leaves things unchanged.
	 */
	public void afterAscii(int ascii) {
		if (ascii != 59 && ascii != 60) {
			return;
		}
		switch (shiftState) {
			case PRESSED:
				shiftState = ModifierState.USED;
		}
		
	}

	/**
	 * Returns true only for the six modifier keycodes, so the caller can treat those events as
	 * handled. Any other key returns false and changes no state.
	 */
	public boolean keyDown(int keycode) {
		switch (keycode) {
			case KeyEvent.KEYCODE_SHIFT_LEFT:
			case KeyEvent.KEYCODE_SHIFT_RIGHT:
				if (DEBUG) {
					Log.i(modlog, "ModifierKeyHandler.keyDown shift PRESSED");
				}
				shiftState = ModifierState.PRESSED;
				return true;
			case KeyEvent.KEYCODE_ALT_LEFT:
			case KeyEvent.KEYCODE_ALT_RIGHT:
				if (DEBUG) {
					Log.i(modlog, "ModifierKeyHandler.keyDown alt PRESSED");
				}
				altState = ModifierState.PRESSED;
				return true;
			case KeyEvent.KEYCODE_CTRL_LEFT:
			case KeyEvent.KEYCODE_CTRL_RIGHT:
				if (DEBUG) {
					Log.i(modlog, "ModifierKeyHandler.keyDown control PRESSED");
				}
				controlState = ModifierState.PRESSED;
				return true;
		}
		return false;
	}

	/* Advances each modifier: PRESSED becomes USED, USED becomes INACTIVE.
	   A pressed control turns the character into a control code. */
	public int consumeCharacter(int ascii) {
		if (DEBUG) {
			Log.i(modlog, "Fr?gar " + ascii);
		}
		// Control masking happens only on the PRESSED step, so only the first character typed
		// after control goes down becomes a control code.
		switch (shiftState) {
			case PRESSED:
				if (DEBUG) {
					Log.i(modlog, "ModifierKeyHandler.consumeCharacter PRESSED til USED");
				}
				shiftState = ModifierState.USED;
				break;
			case USED:
				if (DEBUG) {
					Log.i(modlog, "ModifierKeyHandler.consumeCharacter USED til INACTIVE");
				}
				shiftState = ModifierState.INACTIVE;
				break;
		}
		switch (altState) {
			case PRESSED:
				if (DEBUG) {
					Log.i(modlog, "ModifierKeyHandler.consumeCharacter atl PRESSED til USED");
				}
				altState = ModifierState.USED;
				break;
			case USED:
				if (DEBUG) {
					Log.i(modlog, "ModifierKeyHandler.consumeCharacter alt USED til INACTIVE");
				}
				altState = ModifierState.INACTIVE;
				break;
		}
		switch (controlState) {
			case PRESSED:
				if (DEBUG) {
					Log.i(modlog, "ModifierKeyHandler.consumeCharacter control PRESSED til USED");
				}
				controlState = ModifierState.USED;
				// Keeps the low five bits: 'c' (99) and 'C' (67) both become 3.
				ascii &= 0x1f;
				break;
			case USED:
				if (DEBUG) {
					Log.i(modlog, "ModifierKeyHandler.consumeCharacter control USED til INACTIVE");
				}
				controlState = ModifierState.INACTIVE;
				break;
		}
		if (DEBUG) {
			Log.i(modlog, "Svarar " + ascii);
		}
		return ascii;
	}

	public boolean keyUp(int keycode) {
		if (DEBUG) {
			Log.i("modlog", "f?rst i ModifierKeyHandler.keyUp " + keycode);
		}
		// Through the fall-throughs, releasing shift also steps alt and control, and releasing alt
		// also steps control. Releasing control steps only control.
		switch (keycode) {
			case KeyEvent.KEYCODE_SHIFT_LEFT:
			case KeyEvent.KEYCODE_SHIFT_RIGHT: // There are two shift keys, one in each side of the tableau
				switch (shiftState) {
					case PRESSED:
						if (DEBUG) {
							Log.i(modlog, "keyUp shift PRESSED till USED");
						}
						shiftState = ModifierState.USED;
						break;
					case USED:
						if (DEBUG) {
							Log.i(modlog, "keyUp shift USED till INACTIVE");
						}
						shiftState = ModifierState.INACTIVE;
						break;
				}
				// falls through to the alt and control handling
			case KeyEvent.KEYCODE_ALT_LEFT:
			case KeyEvent.KEYCODE_ALT_RIGHT:
				switch (altState) {
					case PRESSED:
						if (DEBUG) {
							Log.i(modlog, "ModifierKeyHandler.keyUp alt PRESSED til USED");
						}
						altState = ModifierState.USED;
						break;
					case USED:
						if (DEBUG) {
							Log.i(modlog, "ModifierKeyHandler.keyUp alt USED till INACTIVE");
						}
						altState = ModifierState.INACTIVE;
						break;
				}
				// falls through to the control handling
			case KeyEvent.KEYCODE_CTRL_LEFT:
			case KeyEvent.KEYCODE_CTRL_RIGHT:
				switch (controlState) {
					case PRESSED:
						if (DEBUG) {
							Log.i(modlog, "ModifierKeyHandler.keyUp control PRESSED til USED");
						}
						controlState = ModifierState.USED;
						break;
					case USED:
						if (DEBUG) {
							Log.i(modlog, "ModifierKeyHandler.keyUp control USED till INACTIVE");
						}
						controlState = ModifierState.INACTIVE;
						break;
				}
				break;
			default:
				return false;
		}
		// Returns false in every case, for modifier and other keys alike.
		return false;
		
	}

	/**
	 * 
	 * @return True if the shift is pressed, false if not
	 */
	public boolean shiftPressed() {
		// True in both PRESSED and USED, so a shift released but not yet used still counts.
		return shiftState != ModifierState.INACTIVE;
	}

	/**
	 * 
	 * @return True if the alt modifier is in any other state than inactive
	 */
	public boolean isAlt() {
		return altState != ModifierState.INACTIVE;
	}

	public boolean controlPressed() {
		return controlState != ModifierState.INACTIVE;
	}

	public void reset() {
		if (DEBUG) {
			Log.i(modlog, "RESET");
		}
		controlState = shiftState = altState = ModifierState.INACTIVE;
	}
}
