/*
 * Holds a screen's character grid, a row and column, and font and background colours; load copies
 * these fields into a Bundle under fixed string keys.
 */
package se.valbero.janita.android;

import android.os.Bundle;

import se.valbero.janita.Screen;

public class ScreenState {

    int fontSize;
    int fontColor;
    int bgColor;
    char[][] chars;
    int row;
    int column;

    public void save(Screen screen) {
    }

    public void load(Bundle bnd) {
        if (chars != null) {
            for (int i = 0; i < chars.length; i++) {
                for (int j = 0; j < chars[i].length; j++) {
                    // Each cell gets its own key of the two indices joined by a slash, so
                    // chars[2][5] is stored under "2/5".
                    bnd.putChar("" + i + "/" + j, chars[i][j]);
                }
            }
            // The dimensions are stored alongside the cells; the column count is taken from the
            // first row only.
            bnd.putInt("i", chars.length);
            bnd.putInt("j", chars[0].length);
            bnd.putInt("currentRow", row);
            bnd.putInt("currentColumn", column);
        }
        // These three keys are written even when chars is null.
        bnd.putInt("fontsize", fontSize);
        bnd.putInt("fongcolor", fontColor);
        bnd.putInt("bgcolor", bgColor);

    }

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public int getColumn() {
        return column;
    }

    public void setColumn(int column) {
        this.column = column;
    }

    public char[][] getChars() {
        return chars;
    }

    public void setChars(char[][] chars) {
        this.chars = chars;
    }

}
