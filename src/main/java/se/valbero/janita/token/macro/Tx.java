/*
 * Macro token that sends the string of the following token through the emulator and then returns
 * that following token itself.
 */
package se.valbero.janita.token.macro;

import se.valbero.janita.emulator.Emulator;
import se.valbero.janita.janita;
import se.valbero.janita.token.Token;

public class Tx extends Macro {

	public Tx(janita myJanita, Token next, String myString) {
		super(myJanita, next, myString);
	}

	@Override
	public Token action(Emulator emulator) {
		// With no following token nothing is sent and null is returned.
		if (next == null) {
			return null;
		}
		emulator.send(next.getString());
		return next;
	}

}
