/*
 * WyseEmulator turns a Wyse terminal byte stream into screen updates by routing every byte through
 * doChar. Escape sequences are collected in escBuffer, with inescape as the write index, and
 * wyseDoEscape decodes them. Each branch either sets inescape to 0 when its sequence is complete,
 * or returns without resetting it so that more bytes are collected. Run commands are buffered
 * until their terminator and then passed to doAniTaRunCommand. Control bytes go to doControlChar,
 * and printable bytes go to WyseDisplay. WyseDisplay picks a translation table from
 * charsetBank[charsetDisplayed], and do_reset restores that charset state.
 */
package se.valbero.janita.emulator;

import android.util.Log;

import se.valbero.janita.Debug;
import se.valbero.janita.Translate;
import se.valbero.janita.android.AnitaAndroid;

public class WyseEmulator extends BasicEmulator {
	String tag = "WyseEmulator";
	/**
	 * Index into charsetBank, 0 or 1. ESC c D sets it to 0 and ESC c E sets it to 1 ('D'/'E' minus
	 * 'D').
	 */
	int charsetDisplayed;
	/**
	 * Two charset banks: '3' selects Wyse30 graphics, '0' selects Wyse60 graphics, and any other
	 * value such as 'B' uses the default translation.
	 */
	char charsetBank[] = new char[] {'B','0'};
	/**
	 * Set by DC2 (18) and cleared by DC4 (20), CAN or ESC d #. inAuxPrintMode reports it.
	 */
	boolean wyseAuxPrintMode;

	/**
	 * Static counters, so they are shared by every instance. Each only ever increases.
	 */
	public static int doescapecounter = 0, docharcounter = 0;
	public WyseEmulator(AnitaAndroid japp) {
		super(japp);
		if (Debug.Emulator)
			Log.i(tag, "konstruktor");
	}

	@Override
	public void do_reset(boolean dostupid) {
		super.do_reset(dostupid);
		charsetDisplayed = 0;
		charsetBank[0] = 'B';
		charsetBank[1] = '0';
	}

	@Override
	public void doChar(char c) {
		docharcounter++;
		// An escape sequence in progress takes priority, so its bytes are never displayed.
		if (inescape != 0) {
			wyseDoEscape(c);
			return;
		}
		if (inruncommand != 0) {
			// NUL bytes are dropped and do not advance the run-command buffer.
			if (c != 0) {
				escBuffer[runcommandpos] = c;
				// Reaching escBuffer_sz abandons the command without running it.
				if (runcommandpos == escBuffer_sz) {
					inruncommand = 0;
					runcommandpos = 0;
				} else {
					// '&' commands end at CR. Fewer than four stored bytes, counting the CR,
					// counts as an abort. For example "ab\r" leaves runcommandpos at 3.
					if (inruncommand == '&') {
						++runcommandpos;
						if (c != ASCII_CR) {
							return;
						}
						if (runcommandpos < 4) {
							inruncommand = 0;
							runcommandpos = 0;
							return; /* abort! */
						}
					} else if (runcommandpos == 0 || escBuffer[runcommandpos - 1] != ASCII_ESC) {
						++runcommandpos;
						return; /* no <esc> \ yet... continue */
					}
					/* preliminaray seems ok */
					escBuffer[runcommandpos - 1] = 0; /* no <esc> */
					char ltr = inruncommand;
					inruncommand = 0;
					runcommandpos = 0;
					doAniTaRunCommand(ltr, par_no, params, escBuffer);
				}
			}
			return;
		}
		if (c == ASCII_ESC) {
			// escBuffer[0] is left unwritten. The byte after ESC lands at index 1 and selects the
			// command in wyseDoEscape.
			inescape = 1;
			return;
		}
		if (c < 32) {
			doControlChar(c);
			return;
		}
		WyseDisplay(c);
	}

	/**
	 * Writes one character at the cursor and advances the cursor. In insert mode, a blank is first
	 * inserted so the rest of the row shifts right.
	 */
	void WyseDisplay(char c) {
		if (insertmode) {
			InsertBlankInRow(1);
		}
		int fc = currentForegroundColor;
		int bc = curbgcolor;
		char chr;
		switch (charsetBank[charsetDisplayed]) {
		case '3':
			chr = myJanita.getTranslate().toUnicode((char)(c & 127), Translate.CS_WYSE30GRAPHICS);
			break;
		case '0':
			chr = myJanita.getTranslate().toUnicode((char)(c & 127), Translate.CS_WYSE60GRAPHICS);
			break;
		default:
			chr = myJanita.getTranslate().toUnicode(c);
			break;
		}
		myJanita.getScreen().setChar(chr, getRow(), getColumn(), true);
		
		make_dirty(getRow(), getColumn());
		// At the last column without autowrap the cursor stays put, so the next character
		// overwrites this cell.
		if (getColumn() < (maxcols - 1))
			setColumn(getColumn()+1);
		else if (c_autowrap) {
			setColumn(0);
			// On the bottom row, wrapping calls doDeleteLine(1, toprow) instead of moving down, so
			// the cursor stays on the last row.
			if (getRow() == (maxrows - 1))
				doDeleteLine(1, toprow);
			else
				setRow(getRow()+1);
		}
	}

	@Override
	public void doControlChar(char c) {
		switch (c) {
		// In Wyse semantics FF moves the cursor right and VT moves it up, unlike the base
		// handling.
		case ASCII_FF:
			terminfo_cuf1();
			break;
		case ASCII_VT:
			terminfo_cuu1();
			break;
		case ASCII_SO:
		case ASCII_SI:
			break;
		case (18):
			wyseAuxPrintMode = true;
			break;
		case (20):
			wyseAuxPrintMode = false;
			break;
		case ASCII_CAN: // Can
			wyseAuxPrintMode = false;
			break;
		case ASCII_SUB: // Substitute
			// clears the screen and homes the cursor
			terminal_ed_maybe_2(false);
			terminfo_home();
			terminal_protected_mode_dont();
			break;
		case (30):
			// homes the cursor to the upper left
			terminfo_home();
			break;
		default:
			super.doControlChar(c);
			break;
		}
	}

	void wyseDoEscape(char c) {
		int param1, param2;
		doescapecounter++;
		// A full buffer drops the whole sequence; the overflowing byte is not stored.
		if (inescape == (escBuffer.length)) {
			/*
			 * PUSH ERROR!
			 */
			inescape = 0;
			return;
		}
		if (c == 0)
			return;
		escBuffer[inescape++] = c;
		// escBuffer[1] is the command byte. Later indices hold parameters that arrive on later
		// calls.
		switch (escBuffer[1]) {
		case '"':
		case '#':
		case '0':
		case 'E':
		case 'J':
		case 'K':
		case 'Q':
		case 'R':
		case 'j':
			inescape = 0;
			return;

		// clear the screen
		case 42:
		case 43:
			inescape = 0;
			terminfo_clear();
			terminal_protected_mode_off();
			terminfo_rmir();
			terminal_protected_mode_dont();
			break;

		// ',' only breaks, so its whole effect comes from the steps after the switch.
		case ',':
			break;

		// disable protected mode
		case '\'':
			inescape = 0;
			terminal_protected_mode_dont();
			return;

		// enable protected mode
		case '&':
			inescape = 0;
			terminal_protected_mode_do();
			return;

		case '(':
			inescape = 0;
			if (!terminal_is_protected_mode())
				return;
			terminal_normal_video();
			terminal_protected_mode_off();
			return;

		case ')':
			inescape = 0;
			if (terminal_is_protected_mode())
				return;
			terminal_normal_video();
			terminal_protected_mode_on();
			return;

		// clear the screen to protected or non-protected depending on whether P defaults on or off
		case '.':
			if (inescape < 3)
				return;
			inescape = 0;
			terminal_ed_maybe_2(false, escBuffer[2]);
			// cursor home
			terminfo_home();
			// set protected mode off
			terminal_protected_mode_dont();
			return;

		// clear tab at cursor position
		case '2':
			inescape = 0;
			terminal_clr_tab();
			return;

		// set tab at cursor position
		case '1':
			inescape = 0;
			terminfo_hts();
			return;

		case ':':
		case ';':
			inescape = 0;
			terminal_ed_maybe_2(false);
			terminfo_home();
			terminal_protected_mode_dont();
			return;

		case '=':
			// ESC = row col. Each byte is offset by 0x1f, so '!' (0x21) gives 2. Bytes below space
			// discard the sequence.
			if (inescape < 4)
				return;
			inescape = 0;
			param1 = escBuffer[2];
			param2 = escBuffer[3];
			if (param1 < 0x20 || param2 < 0x20)
				return;
			terminfo_cup(param1 - 0x1f, param2 - 0x1f);
			return;

		// print the screen
		case '@':
		case 'L':
		case 'P':
		case 'p':
			inescape = 0;
			terminal_printer_screen_dump();
			return;

		case 'A':
			if (inescape < 4)
				return;
			inescape = 0;
			return;

		case 'G':
			if (inescape < 3)
				return;
			inescape = 0;
			terminal_normal_video();
			// insert 1 space that WILL hold attrib
			if (c_terminal != 8 && c_terminal != 9)
				WyseDisplay(' ');
			// Every case starts from normal video, so '0' leaves plain attributes. From '1' to
			// '>', the low bits 1, 2, 4 and 8 map to invisible, blink, standout and underline. For
			// example '5' gives standout plus invisible. From 'p' to 127 the same nibble adds to
			// bold, so 'x' gives bold plus underline.
			switch (escBuffer[2]) {
			case '1':
				terminfo_invis();
				break;
			case '2':
				terminfo_blink();
				break;
			case '3':
				terminfo_blink();
				terminfo_invis();
				break;
			case '4':
				terminfo_smso();
				break;
			case '5':
				terminfo_smso();
				terminfo_invis();
				break;
			case '6':
				terminfo_smso();
				terminfo_blink();
				break;
			case '7':
				terminfo_smso();
				terminfo_blink();
				terminfo_invis();
				break;
			case '8':
				terminfo_smul();
				break;
			case '9':
				terminfo_smul();
				terminfo_invis();
				break;
			case ':':
				terminfo_smul();
				terminfo_blink();
				break;
			case ';':
				terminfo_smul();
				terminfo_blink();
				terminfo_invis();
				break;
			case '<':
				terminfo_smul();
				terminfo_smso();
				break;
			case '=':
				terminfo_smul();
				terminfo_smso();
				terminfo_invis();
				break;
			case '>':
				terminfo_smul();
				terminfo_smso();
				terminfo_blink();
				break;
			case '?':
				terminfo_smso();
				terminfo_blink();
				terminfo_invis();
				break;

			case 'p':
				terminfo_bold();
				break;
			case 'q':
				terminfo_bold();
				terminfo_invis();
				break;
			case 'r':
				terminfo_bold();
				terminfo_blink();
				break;
			case 's':
				terminfo_bold();
				terminfo_blink();
				terminfo_invis();
				break;
			case 't':
				terminfo_bold();
				terminfo_smso();
				break;
			case 'u':
				terminfo_bold();
				terminfo_smso();
				terminfo_invis();
				break;
			case 'v':
				terminfo_bold();
				terminfo_blink();
				terminfo_smso();
				break;
			case 'w':
				terminfo_bold();
				terminfo_blink();
				terminfo_smso();
				terminfo_invis();
				break;
			case 'x':
				terminfo_bold();
				terminfo_smul();
				break;
			case 'y':
				terminfo_bold();
				terminfo_smul();
				terminfo_invis();
				break;
			case 'z':
				terminfo_bold();
				terminfo_smul();
				terminfo_blink();
				break;
			case '{':
				terminfo_bold();
				terminfo_smul();
				terminfo_blink();
				terminfo_invis();
				break;
			case '|':
				terminfo_bold();
				terminfo_smul();
				terminfo_smso();
				break;
			case '}':
				terminfo_bold();
				terminfo_smul();
				terminfo_smso();
				terminfo_invis();
				break;
			case '~':
				terminfo_bold();
				terminfo_smul();
				terminfo_blink();
				terminfo_smso();
				break;
			case 127:
				terminfo_bold();
				terminfo_smul();
				terminfo_blink();
				terminfo_smso();
				terminfo_invis();
				break;
			}
			return;

		case 'H':
			if (inescape < 3)
				return;
			inescape = 0;
			switch (escBuffer[2]) {
			// ESC H STX selects Wyse30 graphics for bank 0, and ESC H ETX restores 'B'.
			case 2:
				charsetBank[0] = '3';
				break;
			case 3:
				charsetBank[0] = 'B';
				break;
			default:
				// display a single character from the graphics set
				if (c >= '0' && c <= '?') {
					char bank = charsetBank[0];
					charsetBank[0] = '3';
					WyseDisplay(c);
					charsetBank[0] = bank;
				}
				break;
			}
			return;

		case 'e':
			if (inescape < 3)
				return;
			inescape = 0;
			switch (escBuffer[2]) {
			case 'F':
				terminfo_clear();
				break;
			case 'G':
				terminal_columns(80);
				break;
			}
			return;
			
		case 'q':
			inescape = 0;
			terminfo_smir();
			return;
			
		case 'r':
			inescape = 0;
			terminfo_rmir();
			return;

		case 'Y':
		case 'y':
			inescape = 0;
			terminal_ed_maybe(false);
			return;
		case 'T':
		case 't':
			inescape = 0;
			terminal_el_maybe(false);
			return;
			
		case '{':
			terminfo_home();
			inescape = 0;
			return;

		case 'W':
			inescape = 0;
			terminfo_dch1();
			return;

		case 'i':
			inescape = 0;
			terminfo_ht();
			return;

		case 'Z':
			if (inescape < 4)
				return;
			if (escBuffer[3] == '~') {
				inescape = 0;
				return;
			}
			if (c != 127)
				return;
			param1 = escBuffer[2];
			if (param1 < 0x30 || param1 > 0x33)
				return;
			inescape = 0;
			return;

		case '[':
			if (inescape < 3)
				return;
			// Digits and ';' keep collecting. Only a final 'y' or 'i' is passed to doCsi; any
			// other final byte ends the sequence silently.
			if ((c >= '0' && c <= '9') || c == ';')
				return;
			inescape = 0;
			if (c != 0x79 && c != 0x69)
				return;
			CollectEscapeSeq(c);
			doCsi(c);
			return;

		case '-':
			if (inescape < 5)
				return;
			// ESC - page row col. The page byte must be at least '0' but is otherwise unused, and
			// row and column use the same 0x1f offset as '='.
			inescape = 0;
			param1 = escBuffer[2];
			param2 = escBuffer[3];
			if (param1 < 0x30 || param2 < 0x20 || escBuffer[4] < 0x20)
				return;
			terminfo_cup(param2 - 0x1f, escBuffer[4] - 0x1f);
			return;

		case '`':
			if (inescape < 3)
				return;
			switch (escBuffer[2]) {
			/*
			 * Hmm... below is not really correct, depends on caps in terminfo...
			 */
			// const cursor:
			case '1':
				terminfo_cnorm();
				break;
			case '2':
			case '5':
				terminfo_cnorm();
				terminal_cursor_block();
				break;
			case '3':
			case '4':
				terminfo_cnorm();
				terminal_cursor_underline();
				break;
			case '0':
				terminfo_cinvis();
				break;
			/*
			 * End incorrect part
			 */
			case (';'):
				terminal_columns(132);
				break;
			case (':'):
				terminal_columns(80);
				break;
			}
			inescape = 0;
			return;

		case 'a':
			// Sequences longer than ten bytes without a closing 'C' are dropped.
			if (inescape > 10) {
				inescape = 0;
				return;
			}
			if (c != 'C')
				return;
			inescape = 0;
			// decimal row, a separator, decimal column, ended by 'C'
			int pos = 2;
			while (escBuffer[pos] == ' ')
				pos++;
			param1 = 0;
			while (escBuffer[pos] >= '0' && escBuffer[pos] <= '9') {
				param1 = param1 * 10 + (escBuffer[pos] - '0');
				pos++;
			}
			// The byte after the row is a separator. If it is 'C', there is no column and the
			// cursor is not moved. For example "12R40C" gives cup(12, 40).
			if (escBuffer[pos++] == 'C')
				return;
			while (escBuffer[pos] == ' ')
				pos++;
			param2 = 0;
			while (escBuffer[pos] >= '0' && escBuffer[pos] <= '9') {
				param2 = param2 * 10 + (escBuffer[pos] - '0');
				pos++;
			}
			terminfo_cup(param1, param2);
			return;

		case 'F':
			if (inescape < 3)
				return;
			// Bytes are collected until CR, which ends the sequence.
			if (c == '\r') {
				escBuffer[inescape] = '\0';
				/*
				 * Select printer port, but ignore...
				 */
				inescape = 0;
			}
			return;
		case '^':
		case 'w':
		case '~':
			if (inescape < 3)
				return;
			inescape = 0;
			return;
		case 'I':
			inescape = 0;
			terminfo_cbt();
			return;
			
		case 'c':
			if (inescape < 3)
				return;
			switch (escBuffer[2]) {
			case ('?'):
				// Each sub-command waits for its own length, from 4 bytes for '?' up to 38 for
				// 'A', before it is consumed.
				if (inescape < 4)
					return;
				break;
			case ('@'):
				if (inescape < 5)
					return;
				break;
			case ('A'):
				if (inescape < 38)
					return;
				break;
			case ('B'):
			case ('C'):
				if (inescape < 4)
					return;
				// Bank 0 ('B') or bank 1 ('C') gets Wyse60 graphics for '1' or 'A', and the
				// default set otherwise.
				if (escBuffer[3] == '1' || escBuffer[3] == 'A') {
					charsetBank[escBuffer[2] - 'B'] = '0';
				} else {
					charsetBank[escBuffer[2] - 'B'] = 'B';
				}
				break;
			case ('D'):
			case ('E'):
				charsetDisplayed = escBuffer[2] - 'D';
				break;
			case ('O'):
			case ('L'):
			case ('R'):
			case ('S'):
				inescape = 0;
				terminal_el_maybe(true);
				return;
			case ('P'):
			case ('Q'):
				inescape = 0;
				terminal_ed_maybe(true);
				return;
			}
			inescape = 0;
			return;
		case 'd':
			if (inescape < 3)
				return;
			inescape = 0;
			if (escBuffer[2] == '#')
				wyseAuxPrintMode = false;
			return;
		case 'z':
			if (inescape < 3)
				return;
			switch (escBuffer[2]) {
			case ('@'):
			case ('B'):
			case ('C'):
			case ('A'):
			case ('D'):
			case ('E'):
			case ('F'):
			case ('G'):
			case ('H'):
			case ('I'):
			case ('J'):
			case ('K'):
			case ('L'):
			case ('M'):
			case ('N'):
			case ('O'):
			case ('`'):
			case ('a'):
			case ('b'):
			case ('c'):
			case ('d'):
			case ('e'):
			case ('f'):
			case ('g'):
			case ('h'):
			case ('i'):
			case ('j'):
			case ('k'):
			case ('l'):
			case ('m'):
			case ('n'):
			case ('o'):
				// Letter labels end at DEL; '(' and ')' end at CR. Until then inescape keeps
				// growing.
				if (c != 127)
					return;
				break;
			case '(':
				if (c != ASCII_CR)
					return;
				escBuffer[inescape - 1] = '\0';
				break;
			case (')'):
				if (c != ASCII_CR)
					return;
				break;
			default:
				inescape = 0;
				return; // Unknown setup command
			}
			inescape = 0;
			return;
		default: // not implemented
			inescape = 0;
			return;
		}
		// Reached only by '*', '+' and ','. Clears with spaces, homes the cursor and turns
		// protected mode and insert mode off.
		inescape = 0;
		terminal_clear_screen(' ', 1);
		terminfo_home();
		terminal_protected_mode_off();
		terminfo_rmir();
		terminal_protected_mode_dont();
	}
	
	@Override
	public boolean inAuxPrintMode() {
		return wyseAuxPrintMode;
	}
}
