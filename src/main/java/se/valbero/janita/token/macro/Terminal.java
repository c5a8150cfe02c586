/*
 * Macro token whose action makes no IMacro call and passes straight on to the following token.
 */
package se.valbero.janita.token.macro;

import se.valbero.janita.emulator.Emulator;
import se.valbero.janita.token.Token;

public class Terminal extends Macro {

	public Terminal(IMacro anita, Token next, String myString) {
		super(anita, next, myString);
	}

	@Override
	public Token action(Emulator emulator) {
		return next;
	}

}
