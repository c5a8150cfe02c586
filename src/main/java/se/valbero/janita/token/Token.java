package se.valbero.janita.token;

import se.valbero.janita.emulator.Emulator;
import se.valbero.janita.janita;
import se.valbero.janita.token.macro.IMacro;

/**
 * Node of a singly linked token chain. action runs the token and returns the token to run next, or
 * null to stop.
 */
public abstract class Token {
	protected Token next;
	protected String string;
	protected janita myJanita;
	protected IMacro anita;
		
	public Token(Token nextToken, String myString) {
		string = myString;
		next = nextToken;
	}
	
	/**
	 * This constructor stores none of its arguments. string, next and both context references stay
	 * null.
	 */
	public Token(String myString, Token nextToken, janita myJanita) {}
	
	public Token(janita myJanita, Token nextToken, String myString) {
		string = myString;
		next = nextToken;
		this.myJanita = myJanita;
	}

	
	public Token(IMacro anita,  Token nextToken, String myString) {
		string = myString;
		next = nextToken;
		this.anita = anita;
	}

	/**
	 * Only the macro context is set. string and next stay null.
	 */
	public Token(IMacro myAnita) {
		anita = myAnita;
	}
	
	public Token getNext() {
		return next;
	}
	public void setNext(Token next) {
		this.next = next;
	}
	
	@Override
	public String toString() {
		// Appends next, whose toString appends its own next, so the whole rest of the chain is
		// printed.
		return "Token [string=" + string + ", next=" + next + "]";
	}

	/**
	 * @return the string of this token.
	 */
	public String getString() {
		return string;
	}

	/**
	 * Replaces the string of this token.
	 * @param string the new string
	 */
	public void setString(String string) {
		this.string = string;	
	}

	/**
	 * Derived methods should perform the required action here.
	 * @return a pointer to the next available token. Should be next, but may be other.
	 */
	public abstract Token action(Emulator emulator);
}
