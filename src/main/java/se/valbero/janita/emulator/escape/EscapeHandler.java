/*
 * Gives every method of the Emulator interface an empty body or a fixed default result of 0, false
 * or null, so an escape handler subclass overrides only the calls it reacts to, such as
 * receive(char) in DocumentExecuter or doChar(char) in UnsupportedEscapeCodeHandler, and inherits
 * the rest. The protected fields hold the context a subclass fills in its constructor:
 * DocumentExecuter sets all four from its AnitaAndroid, while UnsupportedEscapeCodeHandler sets
 * only the emulator. A subclass hands control back by calling setEmulator on the stored emulator
 * field, never on itself.
 */
package se.valbero.janita.emulator.escape;

import android.graphics.Rect;

import java.io.IOException;
import java.util.List;

import se.valbero.janita.Translate;
import se.valbero.janita.Transport;
import se.valbero.janita.android.Janita;
import se.valbero.janita.emulator.Emulator;
import se.valbero.janita.emulator.EmulatorBuffer;
import se.valbero.janita.janita;
import se.valbero.janita.virtualkey.KeyboardKeyMap;
import se.valbero.janita.virtualkey.VirtualKeyMap;

public class EscapeHandler implements Emulator {
	/**
	 * Stays null unless a subclass constructor assigns it; UnsupportedEscapeCodeHandler leaves it
	 * unset.
	 */
	protected Janita anita;
	/**
	 * The emulator a subclass talks back to: both subclasses call setEmulator on it, and
	 * UnsupportedEscapeCodeHandler also passes a character on through its doChar.
	 */
	protected Emulator emulator;
	protected Transport transport;
	/**
	 * DocumentExecuter runs each received char through this to get the Unicode text it appends to
	 * a parameter.
	 */
	protected Translate translate;
		
	@Override
	public void setJanita(Janita myJanita) {}

	/**
	 * Ignores its argument, so calling this on a handler switches nothing; the switch only takes
	 * effect when called on the stored emulator.
	 */
	@Override
	public void setEmulator(Emulator myEmulator) {}

	@Override
	public void disconnect() {}

	@Override
	public void connected() {}

	@Override
	public void do_reset(boolean arg0) {}

	@Override
	public void do_resized() {}

	@Override
	public void do_refresh() {}

	@Override
	public void done_char() {}

	public void do_char(char c) {}

	@Override
	public int setMaxcols(int n) {
		return 0;
	}

	@Override
	public void setMaxRows(int n) {}
	
	@Override
	public void loadParameterValues() {}
	
	public void do_reset() {}

	public void make_dirty() {}

	public void make_dirty(int row, int col) {}
	
	@Override
	public int getMaxcols() { return 0; }

	@Override
	public int getMaxRows() { return 0; }
	
	@Override
	public String get_emulation() { return null; }

	@Override
	public Rect getRect() { return null; }

	@Override
	public void send(String message) {}

	@Override
	public void send(byte[] message) throws IOException {}

	@Override
	public void refresh_all() {}

	@Override
	public void terminfo_clear() {}

	@Override
	public void sendWithMacro(String message) {}

	@Override
	public void sendWithMacro(int[] message) {}

	@Override
	public void sendWithoutMacro(String message) {}

	public void send_without_macro(String message) {}

	@Override
	public int getRow() {
		return 0;
	}

	@Override
	public int getColumn() {
		return 0;
	}

	@Override
	public void setColumn(int col) {}

	@Override
	public void setRow(int row) {}

	@Override
	public void setColumnFromDatabase(int col) {}

	public void trace(char c) {}

	@Override
	public void setInputBufferInterval(long interval) {}

	@Override
	public void init(Janita myJanita, boolean keepCursor) {}

	public void init(janita myJanita) {}

	public void init_keyb() {}

	@Override
	public void touch_cursor() {}

	@Override
	public void send(char c) {}

	@Override
	public void receive(String message, boolean debug) {}

	/**
	 * Returns null rather than an empty list, so a caller must check the result before iterating
	 * it.
	 */
	@Override
	public List<Character> getTempBuffer() {
		return null;
	}

	@Override
	public void setTempBuffer(List<Character> arr) {}

	public void send_with_macro(String message) {}

	@Override
	public void send_with_macro(int[] message) {}

	@Override
	public void receive(Object data, int len) {}

	@Override
	public void setLocal(boolean isLocal) {}

	public void receive(char[] data, int offset, int len) {}

	/**
	 * Drops the character; DocumentExecuter overrides this to split input into parameters at each
	 * ';' and stop at ESC.
	 */
	@Override
	public void receive(char c) {}

	@Override
	public void doControlChar(char c) {}
	
	/**
	 * Drops the character; UnsupportedEscapeCodeHandler overrides this to wait for ESC and then
	 * return control.
	 */
	@Override
	public void doChar(char c) {}
	
	@Override
	public void initKeyboard(VirtualKeyMap keyb) {}

	@Override
	public int getMessageType(int arg0) {
		return 0;
	}

	@Override
	public boolean getBlankautologin() {
		return false;
	}

	@Override
	public int getTerminalType() {
		return 0;
	}

	@Override
	public void setTerminalType(int type) {}
	
	@Override
	public void receive(String data) {}
	
	@Override
	public void setBuffer(EmulatorBuffer buffer) {}
	
	@Override
	public boolean inAuxPrintMode() {
		return false;
	}

	@Override
	public void doCsi(char csiCharacter) {}
	
	public boolean TermPrt(char c) {
		return false;
	}
	
	public void TermOut(String str) {}
		
	public void TermPrtOpen() {}

	public void TermPrtClose() {}
	
	/**
	 * Returns the char with value 0 instead of echoing c back.
	 */
	@Override
	public char CollectEscapeSeq(char c) {
		return 0;
	}

	@Override
	public void scrollToBottom() {}

	@Override
	public void scrollToBottom(int row) {}
	
	@Override
	public void doZapBol(int startRow, int startCol, char color, int max) {}

	@Override
	public void doZapEol(int startRow, int startCol, char color, int max) {}

	@Override
	public void doZapLines(int startLine, int endLine, char color, int max) {}

	@Override
	public void doZapBol(int startRow, int startCol) {}

	@Override
	public void doZapEol(int startRow, int startCol) {}

	@Override
	public void doZapLines(int startLine, int endLine) {}

	@Override
	public void initKeyboard(KeyboardKeyMap keyboard) {}

	@Override
	public void send(int[] str) {}
	
	@Override
	public void display(String str) {}
}
