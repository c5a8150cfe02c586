package se.valbero.janita.token;

/**
 * Kind of a parsed token: a macro between percent signs, a mnemonic in angle brackets, or plain
 * text.
 */
public enum TokenType {
	/**
	 * A valid macro string enclosed in % signs, %macro%.
	 */
	MACRO,
	/**
	 * A mnemonic <> like <esc> or <c>c</>.
	 */
	MNOMIC,
	/**
	 * Plain text characters.
	 */
	PLAIN
}
