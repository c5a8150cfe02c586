/*
 * Adds ANSI and VT-style terminal handling on top of BasicEmulator, covering control characters,
 * ESC 7/8, CSI sequences, CSI ? private modes and CSI = color sequences. Each handler reads the
 * parameter state par_no and params[], which comes from the base class, and changes the inherited
 * cursor, attribute and color fields. A deferred-wrap flag, linewrapneeded, is either carried out
 * or dropped by control characters and cursor moves before they act. ESC 7 saves cursor and
 * attribute state and ESC 8 restores it, while CSI = Y saves the color palette and CSI = Z
 * restores it. do_reset puts both saved states back to their defaults.
 */
package se.valbero.janita.emulator;

import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import se.valbero.janita.Translate;
import se.valbero.janita.android.AnitaAndroid;

/**
 * Any sequence or character that these overrides do not handle falls through to the BasicEmulator
 * implementation through the super calls.
 */
public class AnsiEmulator extends BasicEmulator {

	/**
	 * Log tag used only when playing the bell sound fails.
	 */
	private static String tag = "AnsiEmulatorTag";
	private AnitaAndroid anitaAndroid;
	
    /**
     * Compared against originmode when placing the cursor with CUP.
     */
    static final boolean OM_ABSOLUTE = false;   /* cursor home is absolute 1,1 */
    static final boolean OM_RELATIVE = true;    /* cursor home is relative to origin line */
    /**
     * When this equals OM_RELATIVE, CUP rows are offset by toprow and clamped to bottomrow;
     * do_reset sets it back to absolute.
     */
    boolean originmode;
	
    /*
     * Escape save/restore variables
     */
    int savedrow;
    /**
     * With savedrow, this is filled by ESC 7. do_reset sets both to -1, and ESC 8 treats a
     * savedrow of -1 as "nothing saved".
     */
    int savedcolumn;
    int savedbgcolor;
    int savedfgcolor;
    /*
     * These are for restoring mode-bits.
     */
    int savedfonttype;
    /**
     * Mode flags captured by ESC 7 together with savedfonttype and written back by ESC 8.
     */
    int savedbold;
    int savedblank;
    int savedreverse;
    int savedunderline;
    int savedblinking;
    /*
     * Cached saved color-settings (save/restore)
     */
    int savednormalfgcolor;
    /**
     * Palette snapshot written by CSI = Y and read back by CSI = Z. do_reset seeds it, so a Z with
     * no earlier Y restores the colors that were in effect after reset.
     */
    int savednormalbgcolor;
    int savedreversefgcolor;
    int savedreversebgcolor;
	
    /*
     * Pending line wrap flag
     */
    boolean linewrapneeded;
    /*
     * We save alt_font here
     */
    int ansialtfont;

	public AnsiEmulator(AnitaAndroid anitaAndroid) {
		super(anitaAndroid);
	}

    /**
     * The base reset runs first because the saved palette copies below read normalfgcolor and the
     * other colors it may have changed; in the opposite order the snapshot would hold the colors
     * from before the reset.
     */
    public void do_reset(boolean hard) {
        super.do_reset(hard);
        originmode = false;
        savedrow = -1;
        savedcolumn = -1;
        savednormalfgcolor = normalfgcolor;
        savednormalbgcolor = normalbgcolor;
        savedreversefgcolor = reversefgcolor;
        savedreversebgcolor = reversebgcolor;
        ansialtfont = 0;
    }

    /**
     * Handles C0 control characters, making sure a pending deferred wrap is resolved before the
     * base class moves the cursor.
     */
    public void doControlChar(char c) {
    	switch (c) {
    	// ENQ replies with the configured answerback string, sent through sendWithMacro.
    	case 0x05 : // ANSWER_BACK
    		sendWithMacro(c_answerback);
    		break;
    	// BEL plays the system default notification sound. Any exception is caught and logged, so
    	// a missing or failing ringtone does not stop processing of the incoming stream.
    	case 0x07: /* BEL */
			try {
			    Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			    Ringtone r = RingtoneManager.getRingtone(myJanita.getTransport().getAnita(), notification);
			    r.play();
			} catch (Exception e) {
			    Log.e(tag, Log.getStackTraceString(e));
			}
			break;
		// Backspace goes through terminfo_cub1 rather than the base handling.
		case 0x08: /* BACKSPACE */
			terminfo_cub1();
			break;
		// A carriage return goes to column 0, so a pending wrap no longer applies and is dropped
		// before the base class acts.
		case 0x0d: /* CR */
			linewrapneeded = false;
			super.doControlChar(c);
			break;
		// LF, VT and FF are all handed to the base class as '\n'. If a wrap is pending, the cursor
		// first returns to column 0, so text that filled the last column followed by LF ends up at
		// the start of the next line and not one line further down.
		case '\n':
		case 0x0b: /* VT */
		case 0x0c: /* FF */
			if (linewrapneeded) {
				linewrapneeded = false;
				terminfo_cr();
			}
			super.doControlChar('\n');
			break;
		// With a wrap pending, the wrap is carried out first (column 0, one row down), so the tab
		// then advances from the start of the new line.
		case 0x09: /* TAB */
			if (linewrapneeded) {
				linewrapneeded = false;
				terminfo_cr();
				terminfo_cud1();
			}
			super.doControlChar(c);
			break;
		default:
			super.doControlChar(c);
		}
    }

	/**
	 * Only DECSC and DECRC are handled; any other ESC final character is ignored here.
	 */
	public void doEscape(char c) {
        switch (c) {
            // Stores the colors currently in effect, not the normal palette, so a restore brings
            // back exactly what was being drawn.
            case '7': /* DECSC - save cursor */
                savedrow = getRow();
                savedcolumn = getColumn();
                savedfgcolor = currentForegroundColor;
                savedbgcolor = curbgcolor;
                savedfonttype = curfonttype;
                savedbold = bold;
                savedblank = blank;
                savedreverse = reverse;
                savedunderline = underline;
                savedblinking = blinking;
                break;
            case '8': /* DECRC - restore cursor */
                // With no earlier save, a restore homes the cursor and resets to normal video
                // instead of applying stale values.
                if (savedrow == -1) {
                    terminfo_home();
                    terminal_normal_video();
                    return;
                }
                setRow(savedrow);
                setColumn(savedcolumn);
                currentForegroundColor = savedfgcolor;
                curbgcolor = savedbgcolor;
                curfonttype = savedfonttype;
                bold = savedbold;
                blank = savedblank;
                reverse = savedreverse;
                underline = savedunderline;
                blinking = savedblinking;
                break;
        }
	}

	@SuppressWarnings("unused")
	public void doCsi(char c) {
        int i;
        // Lookup used by SGR 30-37 and 40-47. The result plus 2 becomes the color index, so
        // parameter 31 gives attr_todc[1] = 4, which becomes index 6.
        int[] attr_todc = {0, 4, 2, 6, 1, 5, 3, 7};

        switch (c) {
            case 'A': /* CUU */
                if ((par_no != 1) || (params[0] == 0))
                    params[0] = 1;
                setRow(getRow() - params[0]);
                // Upward movement stops at toprow rather than row 0.
                if (getRow() < toprow) { /* Check for origin mode */
                    setRow(toprow);
                }
                break;
            case 'B': /* CUD */
                if ((par_no != 1) || (params[0] == 0))
                    params[0] = 1;
                setRow(getRow() + params[0]);
                // Downward movement stops at bottomrow.
                if (getRow() > bottomrow) { /* Check for origin mode */
                    setRow(bottomrow);
                }
                break;
            case 'C': /* CUF */
                // On DEC terminals a pending wrap is carried out before moving right, so the count
                // is measured from column 0 of the next line.
                if (IsDecTerminal()) {
                    if (linewrapneeded) {
                        terminfo_cr();
                        terminfo_cud1();
                        linewrapneeded = false;
                    }
                }
                if ((par_no != 1) || (params[0] == 0))
                    params[0] = 1;
                setColumn(getColumn() + params[0]);
                // The column is clamped to the last column; CUF never wraps.
                if (getColumn() > maxcols - 1) {
                    setColumn(maxcols - 1);
                }
                break;
            case 'D': /* CUB */
                // On DEC terminals a pending wrap is dropped and the column is first moved one to
                // the right before the backward move.
                if (IsDecTerminal()) {
                    if (linewrapneeded) {
                        linewrapneeded = false;
                        setColumn(getColumn() + 1);
                    }
                }
                if ((par_no != 1) || (params[0] == 0))
                    params[0] = 1;
                setColumn(getColumn() - params[0]);
                if (getColumn() < 0)
                    setColumn(0);
                break;
            case 'f':
            case 'H': /*cup */
                // A pending wrap is always dropped. The parameter fixup gives CSI 5H row 5, column
                // 1. Zero or three or more parameters home the cursor.
                linewrapneeded = false;
                if (par_no == 1)
                    params[1] = 1;
                else if (par_no != 2)
                    params[0] = params[1] = 1;
                // Converts the 1-based row and column to 0-based, and a 0 is treated as 1. For
                // example, CSI 5;10H gives row 4 and column 9; in relative origin mode with toprow
                // 2, the row becomes 6.
                params[0] -= params[0] > 0 ? 1 : 0;
                params[1] -= params[1] > 0 ? 1 : 0;
                if (originmode == OM_RELATIVE) {
                    params[0] += toprow;
                    if (params[0] > bottomrow)
                        params[0] = bottomrow;
                }
                // The final clamp keeps the position on screen even when the host sends values
                // beyond the screen size.
                if (params[0] >= maxrows)
                    params[0] = maxrows - 1;
                if (params[1] >= maxcols)
                    params[1] = maxcols - 1;
                setRow(params[0]);
                setColumn(params[1]);
                break;
            // CNL moves to column 0 and n rows down, clamped to the last screen row rather than to
            // bottomrow.
            case 'E':
                if (IsDecTerminal()) {
                    linewrapneeded = false;
                }
                if ((par_no != 1) || (params[0] == 0))
                    params[0] = 1;
                setColumn(0);
                setRow(getRow() + params[0]);
                if (getRow() >= maxrows - 1) {
                    setRow(maxrows - 1);
                }
                break;
            // CPL moves to column 0 and n rows up, clamped to row 0 rather than to toprow.
            case 'F':
                if (IsDecTerminal()) {
                    linewrapneeded = false;
                }
                if ((par_no != 1) || (params[0] == 0))
                    params[0] = 1;
                setColumn(0);
                setRow(getRow() - params[0]);
                if (getRow() <= 0) {
                    setRow(0);
                }
                break;
            case 'g':
                /*
                 * TBC just displays the char */
                if (par_no != 1)
                    params[0] = 0x3f;
                // Draws the parameter as a character, defaulting to 0x3f. For a non-PC translation
                // the shared static Translate.c_charset is switched to IBM PC for the single
                // doChar call and then restored, so the code is read through the PC charset.
                if (myJanita.getTranslate().isPC()) {
                    doChar((char) params[0]);
                } else {
                    i = Translate.c_charset;
                    Translate.c_charset = Translate.CS_IBMPC;
                    doChar((char) params[0]);
                    Translate.c_charset = i;
                }
                break;
            // Resets modes: 20 turns newline mode off (DEC only), 12 turns local echo on and 4
            // selects replace mode (DEC only). Other mode numbers are ignored.
            case 'l':
                if (par_no != 0) {
                    for (i = 0; i < par_no; i++) {
                        switch (params[i]) {
                            case 20: /* LMN */
                                if (IsDecTerminal())
                                    c_newline = false;
                                break;
                            case 12: /* SRM */
                                c_localecho = true;
                                break;
                            case 4: /* IRM - replace char */
                                if (IsDecTerminal())
                                    terminfo_rmir();
                                break;
                        }
                    }
                }
                break;
            // Sets modes and mirrors the 'l' case: 20 turns newline mode on (DEC only), 12 turns
            // local echo off and 4 selects insert mode (DEC only).
            case 'h':
                if (par_no == 0)
                    break;
                for (i = 0; i < par_no; i++) {
                    switch (params[i]) {
                        case 20: /* LMN 20 */
                            if (IsDecTerminal())
                                c_newline = true;
                            break;
                        case 12: /* SRM 12 */
                            c_localecho = false;
                            break;
                        case 4: /* IRM 4 insert - silly vt102 */
                            if (IsDecTerminal())
                                terminfo_smir();
                            break;
                    }
                }
                break;
            case 'L': /* IL */
                if ((par_no != 1) || (params[0] == 0))
                    params[0] = 1;
                // Lines are inserted only when the cursor is inside the scroll region; outside it
                // the sequence does nothing.
                if ((getRow() <= bottomrow) && (getRow() >= toprow))
                    doInsertLine(params[0], getRow());
                break;
            // EL 0 clears from the cursor to the end of the line, 1 from the start of the line to
            // the cursor and 2 the whole line. The two make_dirty calls mark both ends of the
            // changed span for redraw. Other values are ignored.
            case 'K': /* EL */
                if (par_no == 0)
                    params[0] = 0;
                switch (params[0]) {
                    case 0:
                        doZapEol(getRow(), getColumn());
                        make_dirty(getRow(), maxcols - 1);
                        make_dirty(getRow(), getColumn());
                        break;
                    case 1:
                        doZapBol(getRow(), getColumn());
                        make_dirty(getRow(), 0);
                        make_dirty(getRow(), getColumn());
                        break;
                    case 2:
                        doZapLines(1, getRow());
                        make_dirty(getRow(), 0);
                        make_dirty(getRow(), maxcols - 1);
                        break;
                }
                break;
            case 'J': /* ED */
                if (par_no == 0)
                    params[0] = 0;
                switch (params[0]) {
                    case 0: /* ED CSI J - clear after cursor */
                        terminfo_ed();
                        break;
                    case 1:
                        // ED 1 with the cursor in the bottom-right cell is a full clear. Otherwise
                        // the current line is cleared up to the cursor and the lines from toprow
                        // down to the row above the cursor are zapped. For example, at row 10 with
                        // toprow 0, ten lines starting at row 0 are cleared.
                        if ((getRow() == maxrows - 1)
                                && (getColumn() == maxcols - 1))
                            terminfo_clear();
                        else {
                            doZapBol(getRow(), getColumn());
                            if (getRow() != toprow)
                                doZapLines(getRow()
                                        - toprow,
                                        toprow);
                            make_dirty(toprow, 0);
                            make_dirty(getRow(), maxcols - 1);
                        }
                        break;
                    case 2:
                        // ED 2 uses the full DEC clear-screen routine on DEC terminals and
                        // terminfo_clear otherwise.
                        if (IsDecTerminal())
                            terminal_clear_screen();
                        else
                            terminfo_clear();
                        break;
                }
                break;
            case 'M': /*delete line */
                if ((par_no != 1) || (params[0] == 0))
                    params[0] = 1;
                // Like IL, delete line only acts when the cursor is inside the scroll region.
                if ((getRow() <= bottomrow) && (getRow() >= toprow))
                    doDeleteLine(params[0], getRow());
                break;
            case 'P': /* DCH */
                if ((par_no != 1) || (params[0] == 0))
                    params[0] = 1;
                terminfo_dch(params[0]);
                break;
            // SU removes the top line of the region once per count. The count is capped at
            // maxrows, so a very large value cannot loop more times than there are rows.
            case 'S': /* SU */
                if (IsDecTerminal())
                    linewrapneeded = false;
                if ((par_no != 1) || (params[0] == 0))
                    params[0] = 1;
                if (params[0] >= maxrows)
                    params[0] = maxrows;
                for (i = params[0]; i > 0; i--)
                    doDeleteLine(1, toprow);
                break;
            // CBT moves back n tab stops through terminal_cbt_many, dropping a pending wrap on DEC
            // terminals.
            case 'Z': /* CBT */
                if (IsDecTerminal()) {
                    linewrapneeded = false;
                }
                if ((par_no != 1) || (params[0] == 0))
                    params[0] = 1;
                terminal_cbt_many(params[0]);
                break;
            case '@': /* ICH */
                if ((par_no != 1) || (params[0] == 0))
                    params[0] = 1;
                InsertBlankInRow(params[0]);
                break;
            case 'm':
				// SGR with no parameters is treated as a single 0, which resets attributes.
				if (par_no == 0) {
					par_no = 1;
					params[0] = 0;
				}
				// With host colors off, SGR only sets attribute flags; the colors are then looked
				// up from the attribute tables after the loop.
				if (!c_usehostcolor) { // local color attributes
					for (i = 0; i < par_no; i++) {
						switch (params[i]) {
						case 0:
							blank = 0;
							curfonttype = 0;
							bold = 0;
							reverse = 0;
							blinking = 0;
							underline = 0;
							break;
						case 1: /* HBR */
							if (c_truebold)
								curfonttype |= 2;
							bold = 1;
							break;
						// On non-DEC terminals, up to two following parameters are skipped as the
						// foreground and background of the CSI 2;fg;bg m form that the host-color
						// path applies. On DEC terminals the 2 is ignored.
						case 2: /* skip color parameters */
							if (!IsDecTerminal()) {
								if (i + 1 != par_no) {
									if (i + 2 != par_no)
										i++;
									i++;
								}
							}
							break;
						case 4: /* Underscore */
							if (c_trueunderline)
								curfonttype |= 1;
							underline = 1;
							break;
						case 5: /* Blinking */
							blinking = 1;
							break;
						case 25:
							blinking = 0;
							break;
						case 7: /* Reverse video */
							reverse = 1;
							break;
						case 22:/* bold off */
							curfonttype &= ~2;
							bold = 0;
							break;
						case 24:/* underscore off */
							curfonttype &= ~1;
							underline = 0;
							break;
						case 27:/* reverse off */
							reverse = 0;
							break;
						case 8: /* Blanked */
							blank = 1;
							break;
						// Parameters 10-12 store alternate font 0-2 on non-DEC terminals.
						case 10: // alternate font select
						case 11:
						case 12:
							if (!IsDecTerminal())
								ansialtfont = params[i] - 10;
							break;
						} // switch
					} // for
					// Packs the four flags into a 0-15 table index; for example bold plus
					// underline gives 1 + 4 = 5, which selects entry 5 of both tables. Blanked
					// text then takes the background color so it is invisible.
					int attrans = (bold + (reverse * 2) + (underline * 4) + (blinking * 8));
					currentForegroundColor = c_attributes_fg[attrans];
					curbgcolor = c_attributes_bg[attrans];
					if (blank == 1) {
						currentForegroundColor = curbgcolor;
					}
				} // (end) if c_usehostcolor ...
				else {
					// With host colors on, each parameter adjusts the current colors directly.
					// Bold without true bold is shown by shifting the foreground index by 10
					// (below 10 add, otherwise subtract), so every toggle of bold must apply the
					// shift exactly once.
					for (i = 0; i < par_no; i++) {
						switch (params[i]) {
						case 0:
							currentForegroundColor = normalfgcolor;
							curbgcolor = normalbgcolor;
							curfonttype = 0;
							bold = 0;
							blank = 0;
							reverse = 0;
							blinking = 0;
							underline = 0;
							break;
						case 1: /* HBR */
							// A repeated bold would shift the foreground index a second time and
							// undo the first shift, so it is skipped.
							if (bold == 1) // a second bold keeps the shift of the first
								break;
							bold = 1;
							if (blank != 1) {
								if (c_truebold)
									curfonttype |= 2;
								else if (currentForegroundColor < 10)
									currentForegroundColor += 10;
								else
									currentForegroundColor -= 10;
							} // if blank...
							break;
						// Each color given is masked to 0-15, then 0-7 add 2 and 8-15 add 4. For
						// example, 2;3;12 gives foreground 5 and background 16, and a missing
						// value becomes 0 and so index 2. The reverse palette is the swap of the
						// normal one, and i skips the consumed parameters.
						case 2: /* set colors */
							if (!IsDecTerminal()) {
								normalbgcolor = normalfgcolor = 0;
								if (i + 1 != par_no) {
									normalfgcolor = params[i + 1] & 0xf;
									if (i + 2 != par_no) {
										normalbgcolor = params[i + 2] & 0xf;
										i++;
									}
									i++;
								}
								normalfgcolor += normalfgcolor > 7 ? 4 : 2;
								normalbgcolor += normalbgcolor > 7 ? 4 : 2;
								reversefgcolor = normalbgcolor;
								reversebgcolor = normalfgcolor;
								currentForegroundColor = reverse == 1 ? normalbgcolor
										: normalfgcolor;
								curbgcolor = reverse == 1 ? normalfgcolor
										: normalbgcolor;
							}
							break;
						case 4: /* Underscore */
							// In this path underline only sets the font bit when true underline is
							// on; the underline flag itself is left unchanged.
							if (c_trueunderline)
								curfonttype |= 1;
							break;
						case 25:
							// Turning blinking off rebuilds the colors from the normal palette and
							// reapplies the bold intensity shift, since SGR 5 replaced the colors
							// with the blink table entry.
							if (blinking != 0) {
								if (blank == 1) {
									currentForegroundColor = normalbgcolor;
									curbgcolor = normalbgcolor;
								} else {
									currentForegroundColor = normalfgcolor;
									curbgcolor = normalbgcolor;
									if (bold == 1)
										if (!c_truebold) // without true bold, bold is shown by intensity
											if (currentForegroundColor < 10)
												currentForegroundColor += 10;
											else
												currentForegroundColor -= 10;
								} // if blank...
								blinking = 0;
							}
							break;
						case 5: /* Blinking */
							blinking = 1;
							// Entry 8 of the attribute tables is the blinking-only combination
							// under the index packing used by the local path.
							currentForegroundColor = c_attributes_fg[8];
							curbgcolor = c_attributes_bg[8];
							break;
						case 27: // disable reverse
							// Leaving reverse rebuilds the normal colors, keeping the foreground
							// equal to the background while blanked and reapplying the bold shift
							// otherwise.
							if (reverse != 0) {
								if (blank == 1) {
									currentForegroundColor = normalbgcolor;
									curbgcolor = normalbgcolor;
								} else {
									currentForegroundColor = normalfgcolor;
									curbgcolor = normalbgcolor;
									if (bold == 1)
										if (!c_truebold) // without true bold, bold is shown by intensity
											if (currentForegroundColor < 10)
												currentForegroundColor += 10;
											else
												currentForegroundColor -= 10;
								} // if blank
								reverse = 0;
							} // if reverse != 0
							break;
						case 22: /* NORMAL FONT on at&t */
							// The bold shift is undone only if bold was actually on, so a stray 22
							// does not change the foreground.
							curfonttype &= ~2;
							if (bold == 1) {
								bold = 0;
								if (!c_truebold)
									if (currentForegroundColor < 10)
										currentForegroundColor += 10;
									else
										currentForegroundColor -= 10;
							}
							break;
						case 24:/* underline off */
							curfonttype &= ~1;
							break;
						case 10: // alternate font select
						case 11:
						case 12:
							// Same as the local path: parameters 10-12 store alternate font 0-2 on
							// non-DEC terminals.
							if (!IsDecTerminal())
								ansialtfont = params[i] - 10;
							break;
						case 7: /* Reverse video */
							System.out.println("AnsiEmulator.doCsi() " + par_no);
							// Entering reverse uses the reverse palette, with the same blank and
							// bold rules as the other color rebuilds. Repeating 7 while already
							// reversed changes nothing.
							if (reverse != 1) {
								if (blank == 1) {
									currentForegroundColor = reversebgcolor;
									curbgcolor = reversebgcolor;
								} else {
									currentForegroundColor = reversefgcolor;
									curbgcolor = reversebgcolor;
									if (bold == 1)
										if (!c_truebold) // without true bold, bold is shown by intensity
											if (currentForegroundColor < 10)
												currentForegroundColor += 10;
											else
												currentForegroundColor -= 10;
								} // if blank
								reverse = 1;
							} // if reverse
							break;

						case 8: /* Blanked */
							// Blanking copies the current background into the foreground, so text
							// stays invisible until a color rebuild.
							currentForegroundColor = curbgcolor;
							blank = 1;
							break;
						case 30: // set foreground color
						case 31:
						case 32:
						case 33:
						case 34:
						case 35:
						case 36:
						case 37:
							// The new color updates both the normal foreground and the reverse
							// background. While reversed it is drawn as the background; otherwise
							// it becomes the foreground, plus 10 when bold is shown by intensity,
							// and blanked text is not recolored.
							int i2 = attr_todc[params[i] - 30] + 2;
							normalfgcolor = reversebgcolor = i2;
							if (reverse == 1) {
								curbgcolor = i2;
								if (blank == 1)
									currentForegroundColor = i2;
							} else if (blank == 0)
								if (bold == 1)
									if (!c_truebold)
										currentForegroundColor = (i2 + 10);
									else
										currentForegroundColor = i2;
								else
									currentForegroundColor = i2;
							break;
						case 40: // set background color
						case 41:
						case 42:
						case 43:
						case 44:
						case 45:
						case 46:
						case 47:
							// Mirrors SGR 30-37. The new color updates the normal background and
							// the reverse foreground, and it is drawn as the foreground while
							// reversed and as the background otherwise.
							i2 = attr_todc[params[i] - 40] + 2;
							normalbgcolor = reversefgcolor = i2;
							if (reverse == 1) {
								if (blank == 0)
									if (bold == 1)
										if (!c_truebold)
											currentForegroundColor = (i2 + 10);
										else
											currentForegroundColor = i2;
									else
										currentForegroundColor = i2;
							} else {
								curbgcolor = i2;
								if (blank == 1)
									currentForegroundColor = i2;
							} // if (reverse) {} else ...
							break;
						} // switch
					} // for
				} // if c_usehostcolor... else ...
				break;
            case 'i':
            default:
                // The media copy sequence and every final character not listed above are left to
                // the base emulator.
                super.doCsi(c);
                break;
        }
    }

	/**
	 * Handles DEC private modes. h and l set or reset: 7 for autowrap, 3 for 132 or 80 columns,
	 * and 25 for a visible or hidden cursor. Other modes are ignored.
	 */
	public void doCsiQu(char c) {
        switch (c) {
            case 'h':
                if (par_no != 0) {
                    for (int i = 0; i < par_no; i++) {
                        switch (params[i]) {
                            case 7: /* DECAWM - autowrap on */
                                c_autowrap = true;
                                break;
                            case 3: /* Use 132 columns */
                                terminal_columns(132);
                                break;
                            case 25: /* DECTCEM */
                                terminfo_cnorm();
                                break;
                        } // case
                    } // for
                } // if != 0
                break;
            case 'l':
                if (par_no != 0) {
                    for (int i = 0; i < par_no; i++) {
                        switch (params[i]) {
                            case 7: /* DECAWM - autowrap off */
                                c_autowrap = false;
                                break;
                            case 3: /* Use 80 columns */
                                terminal_columns(80);
                                break;
                            case 25: /* DECTCEM */
                                terminfo_cinvis();
                                break;
                        } // case
                    } // for
                } // if par_no != 0
                break;
        } // switch
	}	

	
	/*
	 * This is special stuff, since i know want to *parse* out ansi escape
	 * sequences. These vary a lot. TODO: Consider create Classes for decoded
	 * stuff ..
	 */
	public void doCsiEq(char c) {
        // These color sequences only act when host colors are enabled and, where they take a
        // value, at most one parameter is given; otherwise they return without changes.
        switch (c) {
            case 'G':
                if (!c_usehostcolor)
                    return;
                if (par_no == 0)
                    params[0] = 0;
                else if (par_no != 1)
                    return;
                // Masks the value to 0-15, then 0-7 become indices 2-9 and 8-15 become 12-19, for
                // example 9 gives 9 + 2 + 2 = 13. The current background follows only when not
                // reversed.
                params[0] &= 0xf;
                if (params[0] > 7)
                    params[0] += 2;
                normalbgcolor = params[0] + 2;
                if (reverse == 0)
                    curbgcolor = params[0] + 2;
                break;
            case 'F':
                if (!c_usehostcolor)
                    return;
                if (par_no == 0)
                    params[0] = 0;
                else if (par_no != 1)
                    return;
                // Same mapping for the normal foreground, applied to the current foreground only
                // when not reversed.
                params[0] &= 0xf;
                if (params[0] > 7)
                    params[0] += 2;
                normalfgcolor = params[0] + 2;
                if (reverse == 0)
                    currentForegroundColor = params[0] + 2;
                break;
            case 'H':
                if (!c_usehostcolor)
                    return;
                if (par_no == 0)
                    params[0] = 0;
                else if (par_no != 1)
                    return;
                // Sets the reverse foreground, which is shown immediately only while reverse video
                // is active.
                params[0] &= 0xf;
                if (params[0] > 7)
                    params[0] += 2;
                reversefgcolor = params[0] + 2;
                if (reverse == 1)
                    currentForegroundColor = params[0] + 2;
                break;
            case 'I':
                if (!c_usehostcolor)
                    return;
                if (par_no == 0)
                    params[0] = 0;
                else if (par_no != 1)
                    return;
                // Sets the reverse background, which is shown immediately only while reverse video
                // is active.
                params[0] &= 0xf;
                if (params[0] > 7)
                    params[0] += 2;
                reversebgcolor = params[0] + 2;
                if (reverse == 1)
                    curbgcolor = params[0] + 2;
                break;
            case 'Y':
                if (!c_usehostcolor)
                    return;
                // Saves the full palette. The current colors are not part of the snapshot.
                savednormalfgcolor = normalfgcolor;
                savednormalbgcolor = normalbgcolor;
                savedreversefgcolor = reversefgcolor;
                savedreversebgcolor = reversebgcolor;
                break;
            case 'Z':
                if (!c_usehostcolor)
                    return;
                // Restores the palette only; the colors in use change at the next SGR sequence
                // that rebuilds them.
                normalfgcolor = savednormalfgcolor;
                normalbgcolor = savednormalbgcolor;
                reversefgcolor = savedreversefgcolor;
                reversebgcolor = savedreversebgcolor;
                break;
            // Accepted when host colors are on but has no effect.
            case 'E':
                if (!c_usehostcolor)
                    return;
                break;
            case 'D':
                if (!c_usehostcolor)
                    return;
                if (par_no == 0)
                    params[0] = 0;
                else if (par_no != 1)
                    return;
                // Parameter 0 removes the +10 bright offset from the normal and current
                // background, and any other value adds it, for example background 5 with CSI =1D
                // becomes 15. Indices already in the requested range are left unchanged.
                if (params[0] == 0) {
                    if (normalbgcolor >= 10)
                        normalbgcolor -= 10;
                    if (curbgcolor >= 10)
                        curbgcolor -= 10;
                } else {
                    if (normalbgcolor < 10)
                        normalbgcolor += 10;
                    if (curbgcolor < 10)
                        curbgcolor += 10;
                }
                break;
            case 'C':
                // Fills missing parameters with 0; no further action follows in this method.
                if (par_no < 1)
                    params[0] = 0;
                if (par_no < 2)
                    params[1] = 0;
                break;
            case 'i':
                // Forwarded to doCsi, whose 'i' case hands it to the base emulator.
                doCsi(c);
                break;
        }
	}
}
