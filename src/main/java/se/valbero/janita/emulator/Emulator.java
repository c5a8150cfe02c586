package se.valbero.janita.emulator;

import android.graphics.Rect;

import java.io.IOException;
import java.util.List;

import se.valbero.janita.android.Janita;
import se.valbero.janita.virtualkey.KeyboardKeyMap;
import se.valbero.janita.virtualkey.VirtualKeyMap;

/**
 * Terminal emulator.
 */
public interface Emulator {
    /**
     * 0x9B, the single-byte form of ESC [; DecEmulator expands it into both chars.
     */
    char CSI		        = 155;	// Single code control command leadin
    char ASCII_NUL		    = 0;	//<NUL> 		Null Character
    char ASCII_ENQ		    = 5;	//<^E> 	    Enquiry
    char ASCII_BEL		    = 7;	//<^G>	    Bell
    char ASCII_BS		    = 8;	//<^H>	    Backspace
    char ASCII_HT		    = 9;	//<^I>	    Horizontal tab
    /**
     * ASCII_HT and ASCII_TAB share a value, so only one of them can appear as a case label in the
     * same switch.
     */
    char ASCII_TAB		    = 9;	//<^I>	    Horizontal tab
    char ASCII_LF		    = 10;   //<^J>		Line Feed
    char ASCII_VT		    = 11;	//<^K>  VT, Vertical Tab
    char ASCII_FF		    = 12;	//<^L> 	FF, Form Feed
    char ASCII_CR		    = 13;   //<^M>	    CR, Carriage Return
    char ASCII_SO		    = 14;	//<^N> 		shift out
    char ASCII_SI		    = 15;	//<^O>		shift in
    char ASCII_CAN		    = 24;	//<^X> 		Cancel
    char ASCII_SUB		    = 26;	//<^Z>		Substitute character
    char ASCII_ESC		    = 27;	//<ESC>	    Escape


//For attributes
    char NORMAL_FONT		    =	0x00;
    char UNDERLINE_FONT 		=	0x01;
    char BOLD_FONT	 		    =	0x02;
    /**
     * ANDing with this clears only the underline bit: 0x03 & 0xFE gives 0x02.
     */
    char NotUnderlineFont	 	=   0xFE; // ~UNDERLINE_FONT in the low byte
    char NotBoldFont		    =	0xFD; // ~BOLD_FONT in the low byte


    /*
	 * Terminal types
	 */
    int     TE_VT100   = 1; 	// terminal is vt100
    int     TE_VT220   = 2;	    // VT220
    int     TE_TM220   = 3;	    // Terminal emulation: TM220
    int     TE_SCO     = 4;    // SCO console
    /**
     * TE_DEFAULT equals TE_SCO, so a default terminal type compares equal to SCO.
     */
    int     TE_DEFAULT = 4;    // default
    int     TE_ATT     = 5;	// Terminal emulation: AT&T
    int     TE_ANSI    = 6;	// Terminal emulation: ANSI
    int     TE_DUMB    = 7;	// DUMB Terminal emulation
    int     TE_WYSE60_PC = 8; // For PC emulation Wyse60
    int     TE_WYSE60_ASCII = 9;   // For ASCII emulation Wyse60
    int     TE_VT320   = 10;	//VT320
    int     TE_ADDS    = 11;    //ADDS emulation
    int     TE_WYSE50 = 12; //Wyse50 Emulation

    int params_sz = 20;// numbers between ; and ESC
    int INPUT_BUFFER_SIZE = 100;

    // print destinations
    int     PRINT_TO_JAVA  = 0;
    int     PRINT_TO_FILE  = 1;

    int 	MAX_PRINTERS = 3;



    // attribute indexes
    int	IX_NORMAL			        = 0;
    int	IX_UNDERLINE			    = 4;
    int	IX_BOLD				        = 1;
    int	IX_BLINKING			        = 8;
    int	IX_REVERSE			        = 2;

  /* compound attributes */
    int	IX_BOLD_UNDERLINE		    = 5;
    int	IX_REVERSE_UNDERLINE		= 6;
    int	IX_BOLD_REVERSE			    = 3;
    int	IX_BOLD_REVERSE_UNDERLINE	= 7;

    int	IX_BLINKING_UNDERLINE		= 12;
    int	IX_BLINKING_REVERSE		    = 10;
    int	IX_BLINKING_REVERSE_UNDERLINE	=14;
    int	IX_BLINKING_BOLD		        =9;
    int	IX_BLINKING_BOLD_UNDERLINE	    =13;
    int	IX_BLINKING_BOLD_REVERSE	    =11;
    int	IX_BLINKING_BOLD_REVERSE_UNDERLINE=15;


    int	IX_ATTRIBUTE_SZ			        = 16;
    int	IX_ATTRIBUTE_MASK		        = IX_ATTRIBUTE_SZ-1;

    /**
     * Fields in an interface are constants, so these flags cannot be switched at run time.
     */
    boolean debug=false;
    boolean paintdebug= false;

    void init(Janita myJanita, boolean keepCursor);
    void connected();
    void disconnect();
    void send(char c);
    void send(String buf);
    void send(int[] csiqueued);
    void sendWithMacro(String buf);
    void sendWithMacro(int[] csiqueued);
    void sendWithoutMacro(String buf);
    void send(byte[] tmpBuf) throws IOException;
    void refresh_all();
    void receive(char c);
    void do_reset(boolean soft);
    void send_with_macro(int[] csiqueued);
    void do_refresh();
    void do_resized();
    char CollectEscapeSeq(char c);
    void doChar(char c);
    void doCsi(char c);
    void done_char();
    void doControlChar(char c);
    void doZapEol(int row, int col, char color, int shortOrLong);
    void doZapBol(int row, int col);
    void doZapEol(int row, int column);
    void doZapBol(int row, int col, char color, int shortOrLong);
    void terminfo_clear();
    void doZapLines(int numLines, int row, char color, int shortOrLong);
    void doZapLines(int numLines, int row);
    int getMessageType(int type);

    /**
     * Returns the number of rows of the display
     * @return number of rows
     */
    int getMaxRows();
    int getColumn();
    int getRow();
    void setColumn(int x);

    /**
     * Sets the number of rows(y) in the buffer
     * @param maxrows number of rows
     */
    void setMaxRows(int maxrows);

    /**
     * Sets the maximum number of columns(x) in the buffer
     * @param i number of columns
     */
    int setMaxcols(int i);

    /**
     * Returns the current width of display in characters
     */
    int getMaxcols();
    void setRow(int y);
	String get_emulation();
    void setTerminalType(int type);
    void setColumnFromDatabase(int columnFromDatabase);
	int getTerminalType();
    void setInputBufferInterval(long interval);
    void setBuffer(EmulatorBuffer buffer);
    List<Character> getTempBuffer();
    void setTempBuffer(List<Character> tempBuffer);
    Rect getRect();
    void loadParameterValues();
    void setJanita(Janita myJanita);
    void setEmulator(Emulator emulator);

    boolean getBlankautologin();
    void initKeyboard(VirtualKeyMap keyMap);
    void initKeyboard(KeyboardKeyMap keyMap);
    void scrollToBottom(int scrollspeed);
    void scrollToBottom();
    void display(String mySegment);

    /**
     * Returns true if the display is in aux print mode, and
     * false otherwise.
     */
    boolean inAuxPrintMode();

    /**
     * Called when appearance of cursor is changed.
     */
    void touch_cursor();

    void receive(Object buffer, int read);

    void receive(String string);

    void receive(String tempBuffer, boolean localecho);

    void setLocal(boolean local);
}
