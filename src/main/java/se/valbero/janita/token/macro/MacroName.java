package se.valbero.janita.token.macro;

/**
 * Known macros with their percent-enclosed spelling and an optional tooltip. The tooltip text is
 * shown as given and may contain HTML.
 */
public enum MacroName {
	
	// Removes the selection.
	CLEARSELECT("%clearselect%", "remove selection"),
	// Connects.
	CONNECT("%connect%", "koppla upp"),
	CONNECTTO("%connectto%"),
	// Copies the selected text.
	COPY("%copy%", "kopiera"),
	// Copies the selected text and pastes it.
	COPYANDPASTE("%copyandpaste%"),
	// Exits the application.
	EXIT("%exit%", "avslutar AniTa for the Web"),
	// Ends the session.
	HANGUP("%hangup%", "avsluta session"),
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
	TX("%tx%",
	"<html>Causes the following data to be sent to the host.<br>This is the default behavior and is not normally required.<br>However it can be useful when combined with another macro,<br>in which case it is used to terminate a parameter following a macro.<br>For example %local%<esc>[69y%tx%ls -l<cr><html>"),
	TXT("%txt%"),
	USERS("%users%"),
	COL("%col%"),
	COLUP("%colup%"),
	ROW("%row%"),
	ROWUP("%rowup%"),
	SHIFTSTATE("%shiftstate%"),
	// Waits the number of milliseconds given after the macro.
	WAIT("%wait%", "exempel: %wait%1000 v?ntar ett antal millisekunder");
	
	
	/**
	 * Includes the percent signs, e.g. "%wait%" for WAIT.
	 */
	private String name;
	private String tooltip;
	
	/**
	 * Without a tooltip, getTooltip returns null for this constant.
	 */
	private MacroName(String myName) {
		name = myName;
	}
	
	private MacroName(String myName, String myTooltip) {
		name = myName;
		tooltip = myTooltip;
	}
	
	public String getName() {
		return name;
	}
	
	public String getTooltip() {
		return tooltip;
	}
	
	@Override
	public String toString() {
		// Returns the percent-enclosed spelling rather than the constant name, so WAIT prints as
		// "%wait%".
		return name;
	}
}
