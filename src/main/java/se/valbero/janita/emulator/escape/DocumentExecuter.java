package se.valbero.janita.emulator.escape;

import java.util.ArrayList;
import java.util.List;

import se.valbero.janita.android.AnitaAndroid;

/**
 * Escape handler that collects the semicolon separated parameters of a document.
 * An ESC character ends the collection.
 */

public class DocumentExecuter extends EscapeHandler {
	private StringBuilder parameter;
	private List<String> params;
	private State state;
	
	public DocumentExecuter(AnitaAndroid myAnita, int[] characteristics) {
		parameter = new StringBuilder();
		params = new ArrayList<>();
		anita = myAnita;
		emulator = anita.getEmulator();
		transport = anita.getTransport();
		translate = anita.getTranslate();
		state = State.COLLECTING_PARAMETERS;
	}
	
	@Override
	public void receive(char c) {
		// Characters in the STRING state are dropped. The ESCAPE state collects characters the
		// same way as COLLECTING_PARAMETERS.
		switch (state) {
		case STRING:
			break;
		case ESCAPE:
		case COLLECTING_PARAMETERS:
			switch (c) {
			case '\033':
				// ESC stores the last parameter, ends the collection and hands control back to
				// the emulator.
				collectParameter(c);
				emulator.setEmulator(emulator);
				break;
			case ';':
				try {
					// A ';' closes the current parameter even when it is empty, so ";;" adds an
					// empty string to params.
					params.add(parameter.toString());
				} catch (NumberFormatException ignore) {
				}
				parameter.delete(0, parameter.length());
				break;
			default:
				// Each character is translated to Unicode before it is appended to the current
				// parameter.
				parameter.append(translate.toUnicode(c));
				break;
			}	
		}
	}

	/**
	 * When a parameter has been collected, do something with it here.
	 * @param c look ahead
	 */
	private void collectParameter(final char c) {
		params.add(parameter.toString()); 
		if (c == '\033') {
			state = State.ESCAPE;
		} else {
			parameter.delete(0, parameter.length());
		}
	}

	@Override
	public String toString() {
		return "";
	}

	@Override
	public boolean inAuxPrintMode() {
		return false;
	}
	
	private enum State {
		ESCAPE, COLLECTING_PARAMETERS, STRING
	}
}
