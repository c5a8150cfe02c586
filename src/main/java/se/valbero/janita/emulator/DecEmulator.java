/*
 * Interprets the incoming character stream for DEC-style terminals on top of AnsiEmulator. doChar
 * sees every character: outside an escape it designates character sets, maps 8-bit C1 codes to
 * escapes, passes control codes on, or draws through DecDisplay. Inside an escape it fills
 * escBuffer, with inescape counting buffered chars, until a final char selects doEscape, doCsiQu,
 * doCsiEq, doCsiDoubleQuote or doCsi. The charset fields set by escapes and SO/SI are read by
 * DecDisplay, while originmode and the scroll margins set here steer cursor placement. Sequences
 * not handled here go to the parent class.
 */
package se.valbero.janita.emulator;

import android.util.Log;

import se.valbero.janita.Debug;
import se.valbero.janita.Translate;
import se.valbero.janita.android.AnitaAndroid;
import se.valbero.janita.virtualkey.KeyboardKey;

public class DecEmulator extends AnsiEmulator {

    private static String tag = "DecEmulator";

    /**
     * G0 to G3 designations, each the char that followed an ESC ( ) * + sequence; DecDisplay
     * treats '0' as DEC graphics, '<' as the preferred supplemental set and anything else,
     * including the default 'B', as plain translation.
     */
    char gncharset[] = {'B', 'B', 'B', 'B'};
    /**
     * incharset holds the intermediate char after ESC while doChar waits for the designation char,
     * 0 when none is pending; singleshift is the G index (2 or 3) for the next displayed char
     * only, 0 when off.
     */
    char incharset, singleshift;
    /**
     * Indexes into gncharset: leftcharset for chars below 128, rightcharset for chars 128 and up.
     */
    int leftcharset, rightcharset;
    boolean originmode;
    /**
     * Unicode value of the last char DecDisplay wrote; the handler methods take a parameter of the
     * same name that shadows it.
     */
    char lastchar;

    //Origin mode states  (relative, absolute)
    static final boolean OM_RELATIVE=true;
    /**
     * OM_ABSOLUTE is false, so a test of !originmode means absolute addressing.
     */
    static final boolean OM_ABSOLUTE=false; //default

    /**
     * Keys looked up in keyboardKeyMap for the cursor keys; the cursor-key cases use indexes 0 to
     * 3 in this order, matching final letters A, B, C and D.
     */
    private String[] arrowsValues = {"UP", "DOWN", "RIGHT", "LEFT"};

    public DecEmulator(AnitaAndroid me) {
        super(me);
        if (Debug.Emulator) Log.i(tag, "konstruktor");
    }

    /***********************************************************
     ******** reset and some functionality handling    *********
     ***********************************************************/
    public void do_reset(boolean do_init) {
        // The parent reset runs first so the DEC defaults below override whatever it sets.
        super.do_reset(do_init);
        originmode=OM_ABSOLUTE;
        linewrapneeded=false;
        incharset=0;
        lastchar=0;
        leftcharset=0;
        // GL starts on G0 and GR on G2.
        rightcharset=2;
        singleshift=0;
        gncharset[0]='B';
        gncharset[1]='B';
        gncharset[2]='B';
        gncharset[3]='B';
    }


    /***********************************************************
     ******** handles  CSI " sequences,  *********
     ***********************************************************/
    public void doCsiDoubleQuote(char lastchar) {
        // Only 'q' is acted on. With par_no 1 and params[0] 1 protection turns on; params[0] 2 is
        // kept but is not 1, so protection turns off, as it does with no parameters or more than
        // one.
        switch (lastchar) {
            case 'q':
                // default to protected mode off unless exactly one non-zero parameter is given
                if(par_no!=1 || params[0] == 0) {
                    params[0] = 0;
                }
                if (params[0] == 1) {
                    terminal_protected_mode_on();
                } else {
                    terminal_protected_mode_off();
                }
                break;
        }
    }

    /**
     * Handles sequences whose collected prefix is '?'. For J and K a missing parameter defaults to
     * 0 and values other than 0, 1 and 2 do nothing. For h and l every parameter is processed in
     * order, so parameters 1;6 change both modes in one sequence; unknown values are skipped.
     */
    public void doCsiQu(char lastchar) {
        switch(lastchar) {
            case 'J':
                // erase in display
                if(par_no==0) {
                    params[0]=0;
                }
                switch(params[0]) {
                    case 0:
                        terminal_ed_maybe();
                        break;
                    case 1:
                        terminal_ed_maybe_1();
                        break;
                    case 2:
                        terminal_ed_maybe_2();
                        break;
                }
                break;
            case 'K':
                // erase in line
                if(par_no==0) {
                    params[0]=0;
                }
                switch(params[0]) {
                    case 0:
                        terminal_el_maybe();
                        break;
                    case 1:
                        terminal_el_maybe_1();
                        break;
                    case 2:
                        terminal_el_maybe_2();
                        break;
                }
                break;
            case 'h':
                // set private modes
                if(par_no==0) {
                    break;
                }
                for(int i=0; i<par_no; i++) {
                    switch(params[i]) {
                        case 1:
                            // application cursor keys
                            KeyboardKey k = keyboardKeyMap.get(arrowsValues[0]);
                            if (k != null) {
                                // Application cursor keys send ESC O plus the letter instead of
                                // ESC [ plus the letter; a key absent from the map is left alone.
                                k.setBytes("\u001bOA", 0, null);
                            }
                            k = keyboardKeyMap.get(arrowsValues[1]);
                            if (k != null) {
                                k.setBytes("\u001bOB", 0, null);
                            }
                            k = keyboardKeyMap.get(arrowsValues[2]);
                            if (k != null) {
                                k.setBytes("\u001bOC", 0, null);
                            }
                            k = keyboardKeyMap.get(arrowsValues[3]);
                            if (k != null) {
                                k.setBytes("\u001bOD", 0, null);
                            }
                            break;
                        case 3:
                            // 132 columns
                            terminal_columns(132);
                            break;
                        case 6:
                            // cursor moves relative to the scroll region
                            originmode=OM_RELATIVE;
                            break;
                        case 7:
                            // wrap, handled by the parent
                            super.doCsiQu(lastchar);
                            break;
                        case 67:
                            // backspace sends backspace
                            KeyboardKey key = keyboardKeyMap.get("BACKSPACE");
                            if (key != null) {
                                // Mode 67 set: the BACKSPACE key sends BS (0x08).
                                key.setBytes("\b", 0, null);
                            }
                            break;
                        case 25:
                            /* Show Cursor */
                            super.doCsiQu(lastchar);
                            break;
                    }
                }
                break;
            case 'l':
                // reset private modes
                if(par_no==0) {
                    break;
                }
                for(int i=0; i<par_no; i++) {
                    switch(params[i]) {
                        case 1:
                            // normal cursor keys
                            KeyboardKey k = keyboardKeyMap.get(arrowsValues[0]);
                            if (k != null) {
                                // Normal cursor keys send ESC [ plus the letter.
                                k.setBytes("\033[A", 0, null);
                            }
                            k = keyboardKeyMap.get(arrowsValues[1]);
                            if (k != null) {
                                k.setBytes("\033[B", 0, null);
                            }
                            k = keyboardKeyMap.get(arrowsValues[2]);
                            if (k != null) {
                                k.setBytes("\033[C", 0, null);
                            }
                            k = keyboardKeyMap.get(arrowsValues[3]);
                            if (k != null) {
                                k.setBytes("\033[D", 0, null);
                            }
                            break;
                        case 3:
                            // 80 columns
                            terminal_columns(80);
                            break;
                        case 6:
                            // non-relative origins
                            originmode=OM_ABSOLUTE; //sets cursor moves relative to absolute screen coords.
                            break;
                        case 7:
                            // wrap, handled by the parent
                            super.doCsiQu(lastchar);
                            break;
                        case 67:
                            // backspace sends delete
                            KeyboardKey key = keyboardKeyMap.get("BACKSPACE");
                            if (key != null) {
                                // Mode 67 reset: the BACKSPACE key sends DEL (0x7F).
                                key.setBytes("\177", 0, null);
                            }
                            break;
                        case 25:
                            /* Hide Cursor */
                            super.doCsiQu(lastchar);
                            break;
                    }
                }
                break;
        }
    }


    /***********************************************************
     ******** ESC [ sequences,  *********
     ***********************************************************/
    public void doCsi(char lastchar) {
        //normal mode sequences
        switch(lastchar) {
            // Device attributes reply: a VT100 terminal type gets the short VT100 answer, any
            // other type gets the longer one.
            case 'c':/*  requests what type of terminal */
                if(c_terminal==TE_VT100) {
                    sendWithoutMacro("\033[?1;0c");
                } else {
                    sendWithoutMacro("\033[?62;1;2;6;7;8;9c");
                }
                break;
            case 'n':
                // Only parameters 5 and 6 produce a reply. For 6 the row is reported 1-based and
                // relative to toprow: cursor row 5 with toprow 2 reports 4, and column 0 reports
                // 1. The return keeps the parent doCsi from also seeing this sequence.
                if(params[0]==5) { //ESC[5n
                    // DSR Device Status Report
                    // Respond OK
                    sendWithoutMacro("\033[0n");
                } else if(params[0]==6) {  //ESC[6n
                    // Request for CPR Cursor Position Report
                    sendWithoutMacro("\033[" + (getRow()+1-toprow) + ";" + (getColumn()+1) + "R");
                }
                return;
            case 'g':
                /* Tabulate Clear*/
                if(params[0] == 3) {
                    // Parameter 3 clears every stop by zeroing the first c_numtabs entries and the
                    // count; other values go to terminal_clr_tab.
                    for (int i=0;i<c_numtabs;i++){
                        c_tabstops[i]=0;
                    }
                    c_numtabs=0;
                } else {
                    terminal_clr_tab();
                }
                return;
            case 'r':
                /* scroll terminal */
                if(par_no<1 || par_no>2) {
                    // No parameter or more than two resets the region to the whole screen.
                    toprow = 0;
                    bottomrow = maxrows-1;
                } else {
                    // Parameters are 1-based; a missing or zero bottom means maxrows and a zero
                    // top means 1. With maxrows 24, a single parameter 5 gives toprow 4 and
                    // bottomrow 23, while 10;5 has its bottom not below its top and falls back to
                    // 1;24.
                    if(par_no==1) {
                        params[1]=maxrows;
                    }
                    if(params[0]==0) {
                        params[0]=1;
                    }
                    if(params[1]==0) {
                        params[1]=maxrows;
                    }
                    if(params[1] <= params[0]) {
                        /* Illegal value, reset to defaults */
                        params[0] = 1;
                        params[1] = maxrows;
                    }
                    toprow = params[0] - 1;
                    bottomrow = params[1] - 1;
                }
                // After any margin change the cursor homes: to row 0 in absolute mode, or to the
                // new top margin in origin mode.
                setColumn(0);
                if(!originmode) {
                    setRow(0);
                } else {
                    setRow(toprow);
                }
                return;
            default:
                break;
            //end switch
        }
        // Reached by finals not handled above and by 'c', which breaks instead of returning, so
        // the parent also sees a device attributes request after the reply is sent.
        super.doCsi(lastchar);

    }


    /***********************************************************
     ******** ESC sequence handler, like VT100 editing, etc
     ***********************************************************/
    public void doEscape(char lastchar) {
        // Handles ESC plus one char; unlisted chars are dropped here without reaching the parent.
        switch(lastchar) {
            case '7':
                super.doEscape(lastchar);    // save cursor
                return;
            case '8':
                super.doEscape(lastchar);    // restore
                return;
            case 'M':    /* linefeed reverse */
                /* don't scroll outside bottom marginal */
                if(getRow() > bottomrow || getRow() < toprow) return;
                // Reverse index acts only while the cursor is inside the scroll margins; at toprow
                // it inserts a blank line there, pushing the region down, otherwise it moves up
                // one row.
                if(getRow()==toprow) {
                    doInsertLine(1, toprow);
                } else {
                    setRow(getRow()-1);
                }
                return;
            case 'n':   /* select G2 charset */
                // LS2 and LS3 make G2 or G3 the GL set until changed again.
                leftcharset=2;
                break;
            case 'o':   /* select G3 charset */
                leftcharset=3;
                break;
            case 'D':    /* index */
                /* only scroll inside marginal */
                if(getRow() > bottomrow || getRow() < toprow) return;
                if(getRow()==bottomrow) {
                    // Index mirrors reverse index: at bottomrow it deletes the line at toprow,
                    // scrolling the region up by one, otherwise it moves down a row.
                    doDeleteLine(1, toprow);
                } else {
                    setRow(getRow()+1);
                }
                return;
            case '}':
                // '}' and '|' put G2 into GR, '~' puts G1 there.
                rightcharset=2;
                break;
            case '~':
                rightcharset=1;
                break;
            case '|':
                rightcharset=2;
                break;
            case 'c':
                // Full reset calls do_reset with do_init false.
                do_reset(false); //full reset
                break;
            case 'N':
            case 'O':
                // single shift: N selects G2, O selects G3
                singleshift=(char)(lastchar-'L');
                break;
            case '>':/* keypad_numeric */
                // Keypad mode changes are only logged; key bytes are not altered.
                Log.i(tag, "Set Numeric Keypad (not Application) *");
                break;
            case '=':/* keypad application */
                Log.i(tag, "Set Application Keypad (not Numeric) * fixa");
                break;
            case 'E': /* NEL - move cursor down 1 line to the start of that line (new line)*/
                // Next line: carriage return followed by cursor down.
                terminfo_cr();
                terminfo_cud1();
                break;
            case 'H': /* Set tab on the cursor column */
                terminfo_hts();
                break;
            case '&': /* ESC &  Sequences */
                super.doEscape(lastchar);
                break;
            default:
                break;
        }
    }

    /***********************************************************
     ******** Control char handling, typed action with explicit handler
     ***********************************************************/

    public void doControlChar(char c) {
        // SO switches GL to G1 and SI back to G0; all other control chars go to the parent.
        switch(c) {
            case ASCII_SO: //c=0x0E
                leftcharset=1;
                break;
            case ASCII_SI: //c=0x0F
                leftcharset=0;
                break;
            default:
                super.doControlChar(c);
                break;
        }
    }


    /***********************************************************
     ******** Every character passes here
     ***********************************************************/

    public void doChar(char c) {

        // inescape counts the chars already in escBuffer; nonzero means a sequence is being
        // collected.
        if (inescape != 0) {
            // 0x9C arriving while exactly two chars are buffered ends the sequence without acting
            // on it.
            if(c==(char)0x9c && inescape==2) {
                // This should check for proper Escape Sequence
                // here but that just eats up to much CPU
                inescape=0;
                return;
            }
            // A full buffer drops the sequence rather than writing past escBuffer_sz.
            if(inescape==escBuffer_sz) {
                inescape=0;
                return;
            }
            // NUL inside a sequence is ignored and not buffered.
            if(c != 0) {
                escBuffer[inescape++]=c;

                /* Aborting Escape Sequence (without alter any screen) */
                if (c==ASCII_CAN || c==ASCII_SUB) {
                    inescape=0;
                    return;
                }
                /* Starting all over with Escape Sequence */
                if (c==ASCII_ESC) {
                    // ESC inside a sequence restarts collection with just the new ESC.
                    escBuffer[0]=c;
                    inescape=1;
                    return;
                }
                /* '['  and  'P' are the two special chars to go further in escape */
                if(inescape==2 && (c!='[' && c!='P')) {
                    /* we couldn't read the second char to be '[' or 'P'*/
                    inescape=0;
                    // inescape equal to 2 after storing means c came right after ESC. The listed
                    // intermediates are saved in incharset so the next ordinary char completes a
                    // designation; only ( ) * + then change gncharset, so after ' ' or '#' the
                    // next char is consumed and dropped.
                    switch(c) {
                        case '(':
                        case ')':
                        case '*':
                        case '+':
                        case ' ':
                        case '#':
                            incharset=c;
                            return;
                    }
                    //Else,
                    doEscape(c); //We could do one char sequences
                    return; //and return
                }
                // Finals are '@' to 'Z', 'a' to '~' and '#'; digits, ';', '[' and the other chars
                // outside those ranges keep the sequence collecting. Requiring inescape not equal
                // to 2 keeps the 'P' that opens a DCS from being taken as its own final.
                if(inescape!=2 && ((c >= 64 && c <= 90) || (c >= 97 && c <= 126) ||
                        c=='#')) {
                    // Test for the characters ranges above
                    char tempEscSeq = CollectEscapeSeq(c);
                    // inescape is cleared before dispatch so handlers start with no sequence
                    // pending; the char CollectEscapeSeq returns picks the handler, and for 'P'
                    // the sequence is dropped.
                    inescape=0;
                    switch(tempEscSeq) {
                        case '?':
                            doCsiQu(c);
                            return;
                        case '=':
                            doCsiEq (c);
                            return;
                        case '"':
                            doCsiDoubleQuote (c);
                            return;
                        case 'P':
                            // DCS sequences are ignored
                            return;
                        default:
                            doCsi(c);
                            return;
                    }
                }
            }
        } else {
            // check for default case, not in AniTa RUN command
            if(inruncommand=='\0') {
                // A bare ESC becomes escBuffer[0] and starts collection.
                if(c==ASCII_ESC) {
                    /* Escape handling */
                    escBuffer[inescape++]=c;
                    return;
                }
				/* CSI */
                if(c==CSI) {
                    // An 8-bit CSI is stored as ESC [, so the rest of the sequence is parsed
                    // exactly like the 7-bit form; with inescape already 2, the next char skips
                    // the one-char escape check.
                    escBuffer[inescape++]=ASCII_ESC;
                    escBuffer[inescape++]='[';
                    return;
                }
                if(incharset != 0) {
                    // receive char to character set G0-G3
                    switch(incharset) {
                        case '(':
                            // A pending designation takes this char as its set name: ESC ( 0 makes
                            // G0 the DEC graphics set.
                            gncharset[0]=c;
                            break;
                        case ')':
                            gncharset[1]=c;
                            break;
                        case '*':
                            gncharset[2]=c;
                            break;
                        case '+':
                            gncharset[3]=c;
                            break;
                    }
                    incharset=0;
                    return;
                }
                // 8-bit C1 controls are handled as escape sequences
                if(c >= (char)128 && c <= (char)159 && !myJanita.getTranslate().isPC()) {
                    doEscape((char)(c-64));
                    return;
                }
                // Codes below 32 are controls; everything else, 127 included, is drawn.
                if(c < 32) {
                    doControlChar(c);
                    return;
                }
                DecDisplay(c);
                return;
            } else {
                // AniTa RUN command specifics
                if(c != 0) {
                    escBuffer[runcommandpos]=c;
                    // Reaching escBuffer_sz abandons the command and returns to normal parsing.
                    if(runcommandpos==escBuffer_sz) {
                        //We've got a full buffer
                        inruncommand='\0';
                        runcommandpos=0;
                        return;
                    }
                    // An '&' command collects until CR, and the CR stays in the buffer. A CR that
                    // leaves runcommandpos below 4 after counting it, as in a, b, CR giving 3,
                    // discards the command.
                    if(inruncommand=='&') {
                        // cr ends the command
                        runcommandpos++;
                        if(c=='\r') {
                            if(runcommandpos<4) {
                                inruncommand='\0';
                                runcommandpos=0;
                                return;
                            }
                        } else {
                            return;
                        }
                    } else  if(runcommandpos!=0 && escBuffer[runcommandpos-1]==ASCII_ESC) {
                        // Special handling, ESC is escape, not last char.
                        escBuffer[runcommandpos-1]='\0';
                    } else if(escBuffer[runcommandpos]!=(char)156) {
                        // Save the char, if not 156 which is the Stop RUN character
                        runcommandpos++;
                        // Kept chars advance runcommandpos. A command other than '&' ends either
                        // on the char after an ESC, whose ESC slot becomes NUL, or on char 156,
                        // which is overwritten with NUL.
                        return;
                    } else {
                        //Terminating NUL at the end
                        escBuffer[runcommandpos]='\0';
                    }

                    // The command kind is copied and the run state cleared before dispatch, so the
                    // handler runs with normal parsing already restored; params and par_no are
                    // whatever the last escape sequence left.
                    char tempInRunCommand = inruncommand;
                    inruncommand='\0';
                    runcommandpos=0;  //When finished with AniTa RUN command, clear
                    switch ( tempInRunCommand ) {
                        case 'P':   //DEPRECATED SEQ
                            break;
                        default:
                            doAniTaRunCommand(tempInRunCommand,par_no,params,escBuffer);
                            break;
                    }
                }
            }
        }
    }

    /**
     * Draws one printable char at the cursor through the active character set, then advances the
     * cursor.
     */
    void DecDisplay(char c) {
        int c2;
        // Wrapping is deferred: a char written in the last column leaves the cursor there and sets
        // linewrapneeded, and the next char first does CR and cursor down. With 80 columns, a char
        // at column 79 stays put and the following one lands at column 0 of the next row.
        if(linewrapneeded) {
            terminfo_cr();
            terminfo_cud1();
            linewrapneeded=false;
        }
        // GR chars (128 and up) use rightcharset; otherwise a pending single shift wins over
        // leftcharset. The shift is cleared after any char, even a GR one that ignored it.
        if(c>=128) {
            // the GR charset is being used
            c2=gncharset[rightcharset];
        } else if(singleshift!=0) {
            // Single Shift is active
            c2=gncharset[singleshift];
        } else {
            // Normal GL charset
            c2=gncharset[leftcharset];
        }
        singleshift=0;
        char lastcharBuffer;
        switch(c2) {
            // '<' forces the high bit before translation; '0' clears it and uses the DEC graphics
            // table, so 0x71 and 0xF1 give the same glyph.
            case '<':// User preferred supplemental
                lastcharBuffer=myJanita.getTranslate().toUnicode((char)(c|0x80));
                break;
            case '0': // graphics set
                lastcharBuffer=myJanita.getTranslate().toUnicode((char)(c&0x7f), Translate.CS_DECGRAPHICS);
                break;
            default:
                lastcharBuffer=myJanita.getTranslate().toUnicode(c);
                break;
        }
        // Remember the last displayed character

        lastchar = lastcharBuffer;

        // Insert mode shifts the row right by one blank before writing.
        if(insertmode) {
            InsertBlankInRow(1);
        }
        myJanita.getScreen().setChar(lastcharBuffer,getRow(),getColumn(),false);
        if(getColumn()<maxcols-1) {
            setColumn(getColumn()+1);
        } else {
            // With autowrap off the cursor stays in the last column, so later chars overwrite it.
            if(c_autowrap) {
                /* Autowrap turned on so ok to wrap past margin */
                linewrapneeded=true;
            }
        }
    }
}
