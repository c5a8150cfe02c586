/*
 * Macro token whose action asks its IMacro to copy the selection, then continues with the
 * following token.
 */
package se.valbero.janita.token.macro;

import se.valbero.janita.emulator.Emulator;
import se.valbero.janita.token.Token;

public class Copy extends Macro {

	public Copy(IMacro anita, Token next, String myString) {
		super(anita, next, myString);
	}

	/**
	 * Copies the selected text.
	 */
	@Override
	public Token action(Emulator emulator) {
		anita.copy();
		return next;
	}

}
