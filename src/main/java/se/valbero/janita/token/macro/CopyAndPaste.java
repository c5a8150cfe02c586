/*
 * Macro token whose action calls copyAndPaste on its IMacro and then continues with the following
 * token.
 */
package se.valbero.janita.token.macro;

import se.valbero.janita.emulator.Emulator;
import se.valbero.janita.token.Token;

public class CopyAndPaste extends Macro {

	public CopyAndPaste(IMacro anita, Token next, String myString) {
		super(anita, next, myString);
	}

	@Override
	public Token action(Emulator emulator) {
		anita.copyAndPaste();
		return next;
	}

}
