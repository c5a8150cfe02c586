/*
 * Macro token that makes no call and returns the token two links ahead, or null when nothing
 * follows it.
 */
package se.valbero.janita.token.macro;

import se.valbero.janita.emulator.Emulator;
import se.valbero.janita.token.Token;

public class Run extends Macro {

	public Run(IMacro anita, Token next, String myString) {
		super(anita, next, myString);
	}

	@Override
	public Token action(Emulator emulator) {
		if (next == null) {
			return null;
		}
		// Skips the parameter token following the macro.
		return next.getNext();
	}

}
