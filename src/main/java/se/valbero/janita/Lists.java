/*
 * Keeps a fixed table of terminal type names keyed by number, filled once by the static
 * initializer when the class loads, and looks a name up by that number.
 */
package se.valbero.janita;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

import se.valbero.janita.android.MainActivity;

public class Lists
{

    private static Map<String, String> keyboardMacroMap = new TreeMap<String, String>();

    private static Map<Integer, String> terminalMap = new TreeMap<Integer, String>();

    private static String[] terminalChoices;

    public static int[] terminalNumbers;

    static
    {
        terminalMap.put(1, "DEC vt100");
        terminalMap.put(2, "DEC vt220");
        terminalMap.put(3, "Motorola tm220");
        terminalMap.put(4, "SCO Console ansi");
        terminalMap.put(8, "WYSE 60 PC kbd wyse60");
        terminalMap.put(10, "DEC vt320");
        terminalMap.put(6, "ANSI X.3 64 uterm");

        // Parallel to terminalNumbers: the name at each index is the one stored in terminalMap
        // under the number at the same index.
        terminalChoices = new String[]{"DEC vt100", "DEC vt220",
                "Motorola tm220", "SCO Console ansi", "WYSE 60 PC kbd wyse60",
                "DEC vt320"};

        terminalNumbers = new int[]{1, 2, 3, 4, 8, 10};

    }

    /**
     * Returns null when the number has no entry.
     */
    public static String getTerminal(int terminalNumber)
    {
        Log.i(MainActivity.TAG, "Lists.getTerminal: " + terminalMap.get(terminalNumber));
        return terminalMap.get(terminalNumber);
    }
}
