/*
 * Builds the named keyboard keys from semicolon-separated lines of the form
 * code;name;modifiers;send, in the order the MAPPING_ indices give. Each line adds one modifier
 * state to the key of that name, and the key is created on the first line that names it. The send
 * bytes come from a terminal key whose name equals the send field when one exists, otherwise from
 * KeyParser.
 */
package se.valbero.janita.virtualkey;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class KeyboardKeyMap extends TreeMap<String, KeyboardKey> {

    public static final int MAPPING_CODE = 0;
    public static final int MAPPING_NAME = 1;
    public static final int MAPPING_STATE = 2;
    public static final int MAPPING_SEND = 3;
    public static final String TAG = "KeyboardKeyMapTAG";
    public static int SHIFT = 1;
    public static int CTRL = 2;
    public static int ALT = 4;
    private static final String tag = "KeyboardKeyMap";
    private final Map<Integer, Integer> wincodeMap = new TreeMap();

    public KeyboardKeyMap(Map<String, TerminalKey> terminalKeys, String[] lines, Map<Integer, Integer> windowsMap) {

        for (int i = 0; i < lines.length; i++) {

            if (lines[i] != null) {
                if (lines[i].contains("%")) {
                    Log.i(TAG, "KeyboardKeyMap: " + lines[i]);

                    // only these macros are accepted, other lines with macros are skipped
                    if (lines[i].contains("%noaction%") || (lines[i].contains("%hangup%") || lines[i].contains("%exit%"))) {

                    }
                    else {
                        Log.i(TAG, "KeyboardKeyMap: =============================" + lines[i]);
                        continue;
                    }
                }

                String[] tokens = lines[i].split(";");

                // split drops trailing empty fields, so a line with an empty send field yields
                // fewer than four tokens and is ignored.
                if (tokens.length == 4) {

                    // Substring tests sum the flags, so "shift+ctrl" gives 1 + 2 = 3, the slot
                    // used in KeyboardKey.
                    int pos = 0;
                    if (tokens[2].contains("shift")) {
                        pos += SHIFT;
                    }
                    if (tokens[2].contains("alt")) {
                        pos += ALT;
                    }
                    if (tokens[2].contains("ctrl")) {
                        pos += CTRL;
                    }

                    TerminalKey bytesKey = terminalKeys.get(tokens[3]);

                    KeyboardKey key = get(tokens[1]);
                    if (key == null) {
                        key = new KeyboardKey(tokens, pos, windowsMap);
                        put(tokens[1], key);
                    }

                    // A terminal-key match sets only the bytes, so the send string for that state
                    // stays as the constructor set it, or null.
                    if (bytesKey != null) {
                        key.setSendBytes(pos, bytesKey.getBytes());
                    }
                    else {
                        key.setSendBytes(pos, KeyParser.parse(tokens[3]));
                        key.setSendstring(tokens[3], pos);
                    }

                    Log.i(TAG, "KeyboardKey " + key);
                }
            }
        };

    }

    @Override
    public KeyboardKey put(String s, KeyboardKey key) {
        return super.put(s, key);
    }

    @Override
    public String toString() {
        for (String i : keySet()) {
        }
        return "";
    }

    @Override
    public KeyboardKey remove(Object key) {

        return super.remove(((String) key).toLowerCase());
    }
}
