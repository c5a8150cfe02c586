/*
 * Callbacks a macro token runs on the application; ClearSelect, Copy, CopyAndPaste, Hangup and
 * Local each call one of these from action.
 */
package se.valbero.janita.token.macro;

public interface IMacro {

	public void clearSelect();
	public void copy();
	public void copyAndPaste();
	public void hangup();
	public void hostname();
	public void local();
	public void macroWait();
	public void noAction();
	public void paste();
	public void run();
	public void serial();
	public void terminal();
	public void tx();
	public void users();
}
