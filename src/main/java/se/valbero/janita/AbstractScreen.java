package se.valbero.janita;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

/**
 * Abstract Screen class.
 * 
 */
public class AbstractScreen extends View implements Screen
{
	public static int counter;
	protected boolean cursorOn = true;

	public AbstractScreen(Context context)
	{
		super(context);
	}

	public AbstractScreen(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public AbstractScreen(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}


	public void startRunning() {
		// TODO Auto-generated method stub
		
	}

	public void setChar(char c) {
		// TODO Auto-generated method stub
		
	}
	
	public ViewGroup.LayoutParams computeScreenSize(int width_in_pixels) {
		// TODO Auto-generated method stub
		return null;
	}


	
	public void setCurrentColumn(int x) {
		// TODO Auto-generated method stub
		
	}
	
	public void setCurrentRow(int y) {
		// TODO Auto-generated method stub
		
	}
	
	public int getCurrentColumn() {
		// TODO Auto-generated method stub
		return 0;
	}
	
	public int getCurrentRow() {
		// TODO Auto-generated method stub
		return 0;
	}
	
	public int getCursorHorizontalPosition() {
		// TODO Auto-generated method stub
		return 0;
	}

	public int getCharWidth() {
		// TODO Auto-generated method stub
		return 0;
	}
	
	public void setChars(char textmat[][], int numberOfColumns,	int screen_position) {
		// TODO Auto-generated method stub
		
	}

	public void doDeleteLine(int line, int origline) {
		// TODO Auto-generated method stub
		
	}
	
	public void doInsertLine(int line, int origline) {
		// TODO Auto-generated method stub
		
	}
	public void setFontColor(int color) {
		// TODO Auto-generated method stub
		
	}
	public void setColors(int foreground, int background) {
		// TODO Auto-generated method stub
		
	}
	
	public void setFontSize(float newSize) {
		// TODO Auto-generated method stub
		
	}

	public void clearScreen() {
		// TODO Auto-generated method stub
		
	}
	
	public void pauseCursorBlink() {
		// TODO Auto-generated method stub
		
	}
	
	public void continueCursorBlink() {
		// TODO Auto-generated method stub
		
	}
	
	public void setCursorOn(boolean b) {
		cursorOn = b;
	}
	
	public void toggleCursor(boolean b) {
		// TODO Auto-generated method stub
		
	}
	
	public void onResume() {
		// TODO Auto-generated method stub
		
	}
	
	public void onPause() {
		// TODO Auto-generated method stub
		
	}
	
	public void setScaleDetector(ScaleGestureDetector mScaleDetector) {
		// TODO Auto-generated method stub
		
	}

	public void clearSelection() {
		// TODO Auto-generated method stub
		
	}

	public String getClipArea(boolean leave_cursor_at_end_of_line) {
		// TODO Auto-generated method stub
		return null;
	}

	public void setChar(char c, int positionx, int positiony,
			boolean inverted_alt) {
		// TODO Auto-generated method stub
		
	}

	public ViewGroup.LayoutParams init(int columns_on_screen, int width_in_pixels,
			int height_in_pixels, int left_padding, int fontsize) {
		// TODO Auto-generated method stub
		return null;
	}

	public ViewGroup.LayoutParams init(int columns_on_screen, int width_in_pixels,
			int fontsize, float japanesePadding, int width_in_pixels2,
			int height_in_pixels) {
		// TODO Auto-generated method stub
		return null;
	}

	public boolean checkVirtualKeys(int keyCode) {
		// TODO Auto-generated method stub
		return false;
	}

	public void scale(float factor) {
		// TODO Auto-generated method stub
		
	}

	public void setConnected(boolean connected) {
		// TODO Auto-generated method stub
		
	}

	public int getTextBottom(int offset) {
		// TODO Auto-generated method stub
		return 0;
	}

	public void test() {
		// TODO Auto-generated method stub
		
	}

	public void setDraw(boolean b) {
		// TODO Auto-generated method stub
		
	}

	public int getTextBottom() {
		// TODO Auto-generated method stub
		return 0;
	}

	public char[][] getChars() {
		// TODO Auto-generated method stub
		return null;
	}



	public void setCurrentFontSizeOnScreen(int currentFontSizeOnScreen) {
		// TODO Auto-generated method stub
		
	}

	public int getCurrentFontSizeOnScreen() {
		// TODO Auto-generated method stub
		return 0;
	}

	public int getMaxCols() {
		// TODO Auto-generated method stub
		return 0;
	}

	public void init(janita anitaActivity) {
		// TODO Auto-generated method stub
	}

	public void init_screen() {
		// TODO Auto-generated method stub
	}
	
	public int getMaxRows()
	{
		// TODO Auto-generated method stub
		return 0;
	}

	public void setScreen_width(int screen_width)
	{
		// TODO Auto-generated method stub
	}

	public void setScreen_height(int screen_height)
	{
		// TODO Auto-generated method stub
	}

	public int getScreen_width()
	{
		// TODO Auto-generated method stub
		return 0;
	}

	public int getScreen_height()
	{
		// TODO Auto-generated method stub
		return 0;
	}

	public boolean isFocusTraversable()
	{
		// TODO Auto-generated method stub
		return false;
	}

	public boolean isManagingFocus()
	{
		// TODO Auto-generated method stub
		return false;
	}

	public int getHistoryRows()
	{
		// TODO Auto-generated method stub
		return 0;
	}

	public void setHistoryRows(int historyRows)
	{
		// TODO Auto-generated method stub
	}

	public void setNumberOfScreenColumns(int maxcols)
	{
		// TODO Auto-generated method stub
	}

	public void loadParameterValues()
	{
		// TODO Auto-generated method stub
	}

	public void setCursorBlinkRate(int cursorBlinkDisabled)
	{
		// TODO Auto-generated method stub
	}

	public int getScreenWidth()
	{
		// TODO Auto-generated method stub
		return 0;
	}

	public void selectAllClipArea()
	{
		// TODO Auto-generated method stub
	}

}
