/*
 * Re-indexes KeyboardKey objects by Android key code, so a key event can be turned into bytes for
 * a modifier state. The map is filled from a KeyboardKeyMap or left empty. importMap only
 * downloads and logs a map text.
 */
package se.valbero.janita.virtualkey;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.TreeMap;

public class KeyboardKeyMapInteger extends TreeMap<Integer, KeyboardKey> {

    private static String tag = "KeyboardKeyMapInteger";
    private static Map<Integer, Integer> keycodeMap = new TreeMap<Integer, Integer>();
    public static int SHIFT = 1;
    public static int CTRL = 2;
    public static int ALT = 4;

    public KeyboardKeyMapInteger(KeyboardKeyMap keys) {

        for (String k : keys.keySet()) {
            KeyboardKey key = keys.get(k);
            // The int code is boxed, so the null check never skips. Keys without an Android code
            // share key 0, and the last one in name order remains.
            Integer i = key.getKeyCodeAndroid();
            if (i != null) {
                put(i, key);
            }
        }

    }

    public KeyboardKeyMapInteger() {

    }

    public byte[] getBytes(int keyCode, int position) {

        KeyboardKey key = get(keyCode);

        // Returns null both for an unknown code and for a state with no binding.
        if (key != null) {
            return key.getSendBytes(position);
        }
        else {
            return null;
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (int i : keySet()) {
        }
        return sb.toString();
    }

    public void importMap() throws IOException {

        URL url = new URL("http://keymaps.example/anita.map");
        URLConnection connection = url.openConnection();
        // Connect and read are each limited to five seconds; failures reach the caller as
        // IOException, and nothing read is stored.
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        connection.connect();
        InputStream inputStream = connection.getInputStream();
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        String l;
        StringBuilder sb = new StringBuilder();
        while ((l = reader.readLine()) != null) {
            sb.append(l + "\n");
        }

        inputStream.close();

        Log.i(tag, sb.toString());
    }
}
