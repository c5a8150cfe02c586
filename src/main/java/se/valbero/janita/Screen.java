package se.valbero.janita;

public interface Screen extends IScreen
{

    /**
     * 
     * Clears the screen.
     * 
     */
    public void clearScreen();

    /**
     * get the LINE (=row) at the bottom of the text.
     * 
     */
    public int getTextBottom();

    /**
     * set specific position in screen.
     * 
     */
     public void setChar(char c, int x, int y, boolean repaint);

     public void setChar(char c);

    public void setDraw(boolean d);

    public void doInsertLine(int lineNumber, int howMany);

    public void doDeleteLine(int lineNumber, int howMany);

    public char[][] getChars();
}
