/*
 * Contract for a terminal display that exposes its Screen, Transport, Translate and Emulator,
 * accepts characters and strings to send, and takes row, column and column-count changes. It can
 * also be invalidated whole or by rectangle. Of the int constants, three name disconnect cases
 * with values 1 to 3, and SSH_MSG_IGNORE reuses the value 2.
 */
package se.valbero.janita.android;

import android.graphics.Rect;

import se.valbero.janita.Screen;
import se.valbero.janita.Translate;
import se.valbero.janita.Transport;
import se.valbero.janita.emulator.Emulator;

public interface Janita {
    void zapEol(int row, int col, char attr);

    void repaint();

    Screen getScreen();
    Transport getTransport();
    void sendChar(int c);
    void sendString(String s);

    void setColumns(int cols);
    void setColumn(int col);
    void setRow(int row);
    void setTranslate(Translate t);
    Translate getTranslate();
    void setCursorOn(boolean enable);
    void setFileTransfer(boolean enable);
    void resizedByHost();

    void invalidate();
    void invalidate(Rect rect);

    int getMaxRows();
    int getMaxCols();

    Emulator getEmulator();

    public static final int DISCONNECTED_FROM_HOST = 1;
    public static final int DISCONNECTED_FROM_CLIENT = 2;
    public static final int DISCONNECTED_PRIOR_TO_CONNECT = 3;
    public static final int SSH_MSG_IGNORE = 2;
}
