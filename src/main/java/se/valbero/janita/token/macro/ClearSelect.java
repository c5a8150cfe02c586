/*
 * Macro token whose action clears the selection through its IMacro and then returns null rather
 * than the following token.
 */
package se.valbero.janita.token.macro;

import se.valbero.janita.emulator.Emulator;
import se.valbero.janita.token.Token;

public class ClearSelect extends Macro {

	public ClearSelect(IMacro anita, Token next, String myString) {
		super(anita, next, myString);
	}

	/**
	 * Clears the selection.
	 */
	@Override
	public Token action(Emulator emulator) {
		anita.clearSelect();
		return null;
	}

}
