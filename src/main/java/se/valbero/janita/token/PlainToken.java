package se.valbero.janita.token;

import se.valbero.janita.emulator.Emulator;

/**
 * Token holding literal text. Its action sends the text and continues with the next token.
 */
public class PlainToken extends Token {

	public PlainToken(Token nextToken, String myString) {
		super(nextToken, myString);
	}

	/**
	 * Sends the literal string through the emulator.
	 */
	@Override
	public Token action(Emulator emulator) {
		emulator.send(string);
		return next;
	}

}
