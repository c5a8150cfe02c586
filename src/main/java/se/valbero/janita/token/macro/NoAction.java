package se.valbero.janita.token.macro;

import se.valbero.janita.emulator.Emulator;
import se.valbero.janita.token.Token;

/**
 * Catch all for unimplemented functions.
 */
public class NoAction extends Macro {

	/**
	 * Takes the string first and next second, the reverse of the other macro constructors.
	 */
	public NoAction(String myString, Token next) {
		super(next, myString);
	}

	/**
	 * Does nothing and continues with the next token.
	 */
	@Override
	public Token action(Emulator emulator) {
		return next;
	}

}
