/*
 * Macro token that pauses the calling thread for the milliseconds given in the following token,
 * then returns the token after that one.
 */
package se.valbero.janita.token.macro;

import se.valbero.janita.emulator.Emulator;
import se.valbero.janita.janita;
import se.valbero.janita.token.Token;

public class Wait extends Macro {

	public Wait(janita myJanita, Token next, String myString) {
		super(myJanita, next, myString);
	}

	@Override
	public Token action(Emulator emulator) {
		if  (next == null) {
			return null;
		}
		long millis;
		try {
			// A parameter of 1000 sleeps one second; a non-numeric one is returned unskipped, with
			// no wait.
			millis = Long.parseLong(next.getString());
		} catch (NumberFormatException e) {
			return next;
		}
		try {
			// An interrupt ends the wait early, and the parameter is still skipped.
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// Ignore
		}
		return next.getNext();
	}

}
