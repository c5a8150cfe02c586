/*
 * Holds one physical key's send data for eight modifier states, indexed by a bit sum (shift 1,
 * ctrl 2, alt 4 in KeyboardKeyMap). The constructor takes a split mapping line. It records the
 * name and the send string for that line's state, parses the bytes with KeyParser and translates
 * the hex Windows code to an Android code through the supplied map. send later picks the byte
 * array for the current state.
 */
package se.valbero.janita.virtualkey;

import android.util.Log;

import java.io.IOException;
import java.util.Map;

import se.valbero.janita.emulator.Emulator;

public class KeyboardKey {

    String TAG = "KeyboardKeyTag";

    private int keyCodeWindows;
    private String name;
    private String[] sendstrings = new String[8];
    private byte[][] sendBytes = new byte[8][];
    private int keyCodeAndroid;

    public KeyboardKey(String[] tokens, int keyState, Map<Integer, Integer> windowsMap) {

        setName(tokens[1]);
        setSendstring(tokens[3], keyState);

        setSendBytes(keyState, KeyParser.parse(tokens[3]));

        // The code field is hex, so "0D" gives 13; if windowsMap has no entry, the Android code
        // stays 0.
        int keyCodeWindows = Integer.parseInt(tokens[0], 16);
        setKeyCodeWindows(keyCodeWindows);

        Integer key  = windowsMap.get(keyCodeWindows);
        if (key != null) {
            setKeyCodeAndroid(windowsMap.get(getKeyCodeWindows()));
        }
    }

    public void setSendBytes(int state, byte[] bytes) {
        this.sendBytes[state] = bytes;
    }

    /**
     * Starts from the string's default-charset bytes and replaces them with the map's entry when
     * one exists for the same string.
     */
    public void setBytes(String s, int state, Map<String, byte[]> m) {
        setSendstring(s, state);
        sendBytes[state] = s.getBytes();
        if (m != null) {
            byte[] b = m.get(s);
            if (b != null) {
                sendBytes[state] = b;
            }
        }
    }

    public boolean send(Emulator emulator, int state) {

        // The state must be 0 to 7, or the array access throws.
        byte[] bytes = sendBytes[state];

        // Null means no binding for this state and reports false; an empty binding counts as
        // handled without writing anything.
        if (bytes == null) {
            return false;
        }
        if (bytes.length == 0) {
            return true;
        }

        try {
            emulator.send(bytes);
        } catch (IOException e) {
            Log.e(TAG, Log.getStackTraceString(e));
            return false;
        }

        return true;

    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("keyCodeWindows=" + keyCodeWindows);
        for (int i = 0; i < sendstrings.length; i++) {
            sb.append(", send" + i + "=" + sendstrings[i] + "\n");
        }
        return "KeyboardKey{" +
                "keyCodeWindows=" + keyCodeWindows +
                sb.toString() +
                ", keyCodeAndroid=" + keyCodeAndroid +
                ", name='" + name + '\'' +
                '}';
    }

    public byte[] getSendBytes(int i) {
        return sendBytes[i];
    }

    public int getKeyCodeWindows() {
        return keyCodeWindows;
    }

    public void setKeyCodeWindows(int keyCodeWindows) {
        this.keyCodeWindows = keyCodeWindows;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSendstring(int position) {
        Log.i(TAG, "getSendstring: " + this);
        return sendstrings[position];
    }

    public void setSendstring(String sendstring, int position) {
        this.sendstrings[position] = sendstring;
    }

    public int getKeyCodeAndroid() {
        return keyCodeAndroid;
    }

    public void setKeyCodeAndroid(int keyCodeAndroid) {
        this.keyCodeAndroid = keyCodeAndroid;
    }
}
