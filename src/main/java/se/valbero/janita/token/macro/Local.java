/*
 * Macro token whose action calls local on its IMacro and then returns the following token.
 */
package se.valbero.janita.token.macro;

import se.valbero.janita.emulator.Emulator;
import se.valbero.janita.token.Token;

public class Local extends Macro {

	public Local(IMacro anita, Token next, String myString) {
		super(anita, next, myString);
	}

	@Override
	public Token action(Emulator emulator) {
		anita.local();
		return next;
	}

}
