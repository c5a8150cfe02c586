package se.valbero.janita.emulator.escape;

import se.valbero.janita.emulator.Emulator;

/**
 * Escape handler for unsupported escape sequences.
 * After an ESC, the next character hands control back to the emulator;
 * a '\\' is swallowed, any other character is passed on to the emulator.
 */

public class UnsupportedEscapeCodeHandler extends EscapeHandler {
	private State state;	
	
	enum State {
		RECEIVING, ESCAPE
	}
	
	public UnsupportedEscapeCodeHandler(Emulator myEmulator) {
		emulator = myEmulator;
		state = State.RECEIVING;
	}
	
	/**
	 * Ignores characters until ESC. The character after ESC hands control back to the emulator,
	 * and unless it is '\\' that character is then given to the emulator so it is kept.
	 */
	@Override
	public void doChar(char c) {
		switch (state) {
		case ESCAPE:
			if (c == '\\') {  // '\\' ends the escape sequence
				emulator.setEmulator(emulator);
				break;
			} 
			emulator.setEmulator(emulator);
			// This runs after control has been handed back.
			emulator.doChar(c);
			break;
		case RECEIVING:
			switch (c) {
			case '\033':
				state = State.ESCAPE;
				break;
			}
			break;
		}
	}

	@Override
	public boolean inAuxPrintMode() {
		return false;
	}
}
