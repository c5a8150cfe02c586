package se.valbero.janita.token.macro;

/**
 * Mnemonic constants with the macro spelling each maps to. Unlike MacroName, there are no
 * tooltips.
 */
public enum MnemonicName {
	// Removes the selection.
	CLEARSELECT("%clearselect%"),
	// Connects.
	CONNECT("%connect%"),
	/**
	 * Both CONNECTTO constants share "%connectto%", so getName cannot tell them apart.
	 */
	CONNECTTO_HOSTNAME("%connectto%"),
	CONNECTTO_HOSTNAM_PORT("%connectto%"),
	// Copies the selected text.
	COPY("%copy%"),
	// Copies the selected text and pastes it.
	COPYANDPASTE("%copyandpaste%"),
	// Exits the application.
	EXIT("%exit%"),
	// Ends the session.
	HANGUP("%hangup%"),
	LOCAL("%local%"),
	PASTE("%paste%"),
	PRINTSCREEN("%printscreen%"),
	RUN("%run%"),
	RUNWAIT("%runwait%"),
	SELECTALL("%selectall%"),
	SERIAL("%serial%"),
	SRC("%src%"),
	TERMINAL("%terminal%"),
	// Sends the following data to the host.
	TX("%tx%"),
	TXT("%txt%"),
	USERS("%users%"),
	COL("%col%"),
	COLUP("%colup%"),
	ROW("%row%"),
	ROWUP("%rowup%"),
	SHIFTSTATE("%shiftstate%");
	
	private String name;
	
	private MnemonicName(String myName) {
		name = myName;
	}
	
	public String getName() {
		return name;
	}
}
