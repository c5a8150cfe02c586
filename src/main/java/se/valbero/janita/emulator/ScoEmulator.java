package se.valbero.janita.emulator;

import android.util.Log;

import se.valbero.janita.Debug;
import se.valbero.janita.Translate;
import se.valbero.janita.android.AnitaAndroid;

public class ScoEmulator extends AnsiEmulator {
    String tag = "ScoEmulator";

    public ScoEmulator(AnitaAndroid me) {
        super(me);
        if (Debug.Emulator) Log.i(tag, "konstruktor");
    }

    /***********************************************************
     ******** reset and some functionality handling    *********
     ***********************************************************/
    @Override
    public void do_reset(boolean do_init) {
        super.do_reset(do_init);
        // Deferred wrap is cleared on reset, although ScoDisplay wraps immediately.
        linewrapneeded=false;
    }

    public void doChar(char c) {
        if (inescape != 0) {
            if(inescape==escBuffer_sz) {
                inescape=0;
                return;
            }
            if(c != 0) {
                escBuffer[inescape++]=c;

                /* Aborting Escape Sequence (without alter any screen) */
                if (c==ASCII_CAN || c==ASCII_SUB) {
                    inescape=0;
                    return;
                }
                /* Starting all over with Escape Sequence */
                if (c==ASCII_ESC) {
                    escBuffer[0]=c;
                    inescape=1;
                    return;
                }
                /* '['  and  'P'  are the two special chars to go further in escape */
                if(inescape==2 && (c!='[' && c!='P')) {
                    /* we couldn't read the second char to be '[' or 'P'*/
                    inescape=0;
                    doEscape(c);
                    return;
                }
                if(inescape!=2 && ((c >= 64 && c <= 90) || (c >= 97 && c <= 126) ||
                        c=='#')) {
                    // Test for the characters ranges above
                    char tempEscSeq = CollectEscapeSeq(c);
                    inescape=0;
                    switch(tempEscSeq) {
                        case '?':
                            doCsiQu(c);
                            return;
                        case '=':
                            doCsiEq (c);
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
                if(c==ASCII_ESC) {
                    /* Escape handling */
                    escBuffer[inescape++]=c;
                    return;
                }
                if(c < 32) {
                    doControlChar(c);
                    return;
                }
                // With ansialtfont 2, printable chars get the high bit set, so 'A' (0x41) is
                // displayed as 0xC1.
                ScoDisplay(c>31 && ansialtfont==2?(char)(c|0x80):c);
                return;
            } else {
                // AniTa RUN command specifics
                if(c != 0) {
                    escBuffer[runcommandpos]=c;
                    if(runcommandpos==escBuffer_sz) {
                        //We've got a full buffer
                        inruncommand='\0';
                        runcommandpos=0;
                        return;
                    }
                    if(inruncommand == '&') {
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
                    } else  if(runcommandpos==0 || escBuffer[runcommandpos-1]!=ASCII_ESC) {
                        // Save the char
                        runcommandpos++;
                        return;
                    }
                    // Terminate the command at the cr or ESC
                    escBuffer[runcommandpos-1]='\0';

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

    void ScoDisplay(char c) {
        char x;
        int currentForegroundColor = this.currentForegroundColor;
        int curbgcolor= this.curbgcolor;

        // Any nonzero ansialtfont selects translation table 5, not only the value 2.
        if(ansialtfont==0) {
            // no alternate font
            x = myJanita.getTranslate().toUnicode(c);
        } else {
            // alternate font
            x = myJanita.getTranslate().toUnicode(c, Translate.CS_PC437);
        }

        myJanita.getScreen().setChar(
                x,
                getRow(), getColumn(), true
        );
        make_dirty(getRow(), getColumn());
        if(getColumn() < maxcols-1) {
            setColumn(getColumn()+1);
        } else {
            // Wrapping here is immediate: the cursor moves to the next line as soon as the last
            // column is written.
            if(c_autowrap) {
            /* Only wrap if wraparound mode is set */
                terminfo_cr();
                terminfo_cud1();
            }
        }
    }
}
