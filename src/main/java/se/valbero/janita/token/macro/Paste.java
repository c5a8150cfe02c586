/*
 * Macro token whose action makes no call on its IMacro and just returns the following token.
 */
package se.valbero.janita.token.macro;

import se.valbero.janita.emulator.Emulator;
import se.valbero.janita.token.Token;

public class Paste extends Macro {

	public Paste(IMacro anita, Token next, String myString) {
		super(anita, next, myString);
	}

	@Override
	public Token action(Emulator emulator) {
		return next;
	}

}
