/*
 * Macro token whose action calls hangup on its IMacro and returns the following token for
 * processing.
 */
package se.valbero.janita.token.macro;

import se.valbero.janita.emulator.Emulator;
import se.valbero.janita.token.Token;

public class Hangup extends Macro {

	public Hangup(IMacro anita, Token next, String myString) {
		super(anita, next, myString);
	}

	@Override
	public Token action(Emulator emulator) {
		anita.hangup();
		return next;
	}

}
