package se.valbero.janita;

/** Basic interface for the Screen emulator.
 */
public interface IScreen {

	/** CS_CHANGED screen state flag */
	public static final int CS_CHANGED = 4;

	/** CS_ON screen state flag */
	public static final int CS_ON = 2;

	/** on_printer output target */
	public static final int on_printer = 1;

	/** on_screen output target */
	public static final int on_screen = 0;

	/** CU_BLOCK cursor shape */
	public static final int CU_BLOCK = 0;

	/** CU_LINE cursor shape */
	public static final int CU_LINE = 1;

	/** CU_UNDERLINE cursor shape */
	public static final int CU_UNDERLINE = 2;

	/** Default cursor blink rate in ms */
	public static final int cursorBlinkDefault = 530;
	public static final int cursorBlinkDisabled = 1000;

	/**
	 * Set the cursor blink rate in ms.
	 * 
	 * @param ms
	 *            how many ms to wait for the next blink.
	 */
	public void setCursorBlinkRate(int ms);

	public void loadParameterValues();

	/**
	 * Initiate all screen values
	 */
	public void init_screen();

	public int getMaxRows();

	public void setScreen_width(int screen_width);

	public void setScreen_height(int screen_height);

	public int getScreen_width();

	public int getScreen_height();

	public void init(janita e);

	public boolean isFocusTraversable();

	public boolean isManagingFocus();

	public void startRunning();

	/** Pause cursor blinking */
	public void pauseCursorBlink();

	/** 
	 * Continue cursor blinking 
	 */
	public void continueCursorBlink();



	/**
	 * Set Current font size
	 * 
	 * @param fontsize the font size in px/dpi
	 */
	public void setCurrentFontSizeOnScreen(int fontsize);

	/**
	 * Get current font size
	 * @return fontsize the font size in px/dpi
	 */
	public int getCurrentFontSizeOnScreen();

	/**
	 * Get number of defined rows to keep in memory for history
	 * @return historyRows number of rows in history
	 */
	public int getHistoryRows();

	/**
	 * Set number of defined rows to keep in memory for history
	 * @param historyRows number of rows in history
	 */
	public void setHistoryRows(int historyRows);


	public void setNumberOfScreenColumns(int maxcols);

	public int getMaxCols();

	public int getScreenWidth();

	/**
	 * Select all clip area
	 */
	public void selectAllClipArea();

	/**
	 * Return selected text to be copied
	 * @param stop selection option
	 * @return Text that was selected.
	 */
	public String getClipArea(boolean stop);

	/**
	 * Clear selection
	 */
	public void clearSelection();


}
