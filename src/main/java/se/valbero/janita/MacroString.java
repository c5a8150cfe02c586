/*
 * Routes both string conversion and string running through one shared routine that differs only by
 * a flag, and supplies helpers that match a %-terminated token and read one screen character by
 * cell index.
 */
package se.valbero.janita;

import se.valbero.janita.android.AnitaAndroid;
import se.valbero.janita.android.Janita;
import se.valbero.janita.virtualkey.KeyboardKeyMap;

public class MacroString
{

    /**
     * Returns the length of w plus one when v starts, ignoring case, with w and a '%', else 0;
     * v="term%x" and w="TERM" give 5.
     */
    private static int matchMacro(String v, String w)
    {
        w = w + "%";
        int len = w.length();
        if (len > v.length())
        {
            return 0;
        }
        if (w.equalsIgnoreCase(v.substring(0, len)))
        {
            return len;
        }
        return 0;
    }

    @SuppressWarnings("unused")
    public static String toString(Janita janita, String s)
    {
        return toString(janita, s, null);
    }

    @SuppressWarnings("unused")
    private static String eat(String s, int start)
    {
        int index = s.indexOf('%', start);
        if (index != -1)
        {
            return s.substring(start, index);
        }
        return s.substring(start);
    }

    public static String toString(Janita janita, String s, KeyboardKeyMap map)
    {
        return doit(false, janita, s, map);
    }

    public static String runString(AnitaAndroid o, String s)
    {
        return runString(o, s, null);
    }

    public static String runString(AnitaAndroid o, String s, KeyboardKeyMap map)
    {
        return doit(true, o, s, map);
    }

    private static String doit(boolean legacyCmdsInRemoteFile, Janita janita, String s, KeyboardKeyMap map)
    {
        // fails on a null string
        s.length();
        return "";
    }

    static char getCharFromScreen(Janita janita, int number)
    {
        // number counts cells row by row, so with 80 columns 165 gives row 2, column 5; a NUL cell
        // reads as a space.
        int x = number / janita.getMaxCols();
        int y = number - x * janita.getMaxCols();
        char i = janita.getScreen().getChars()[x][y];
        return (i == 0 ? ' ' : i);
    }
}
