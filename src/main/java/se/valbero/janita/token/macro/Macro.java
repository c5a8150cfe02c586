/*
 * Abstract base for macro tokens; each constructor passes the chain link and string to Token and
 * picks which context the token keeps: an IMacro, a janita, or none.
 */
package se.valbero.janita.token.macro;

import se.valbero.janita.janita;
import se.valbero.janita.token.Token;

public abstract class Macro extends Token {

	public Macro(IMacro anita, Token nextToken, String myString) {
		super(anita, nextToken, myString);
	}
	
	public Macro(janita myJanita, Token nextToken, String myString) {
		super(myJanita, nextToken, myString);
	}
	
	public Macro(Token nextToken, String myString) {
		super(nextToken, myString);
	}

	/**
	 * Returns null here, and no macro class shown overrides it.
	 */
	public String getTooltip() {
		return null;
	}
}
