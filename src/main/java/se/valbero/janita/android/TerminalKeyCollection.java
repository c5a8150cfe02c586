/*
 * Reads the current host's key file from the default shared preferences and turns each
 * newline-separated line into a TerminalKey. Each key is kept in a sorted map by its name for
 * lookup and in a list in file order for display. When no key file is stored, both stay empty and
 * the button file is not read. The sendstring, name and designation fields are plain properties
 * that change only through their setters.
 */
package se.valbero.janita.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import se.valbero.janita.virtualkey.TerminalKey;

public class TerminalKeyCollection {

    static String TAG = "TerminalKeyMap2Tag";

    private String sendstring;
    private String name;
    private String designation;

    /** Used to retrieve keys. Key is the name of the terminal key */
    private TreeMap<String, TerminalKey> keyMap = new TreeMap<>();


    /**
     * Holds every parsed line in file order, including repeated names; the map keeps only the last
     * key per name.
     */
    private List<TerminalKey> keyList = new ArrayList<>(90);

    public TerminalKeyCollection(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // Null when no key file is stored, and the constructor then returns with both collections
        // empty.
        String keyfile = prefs.getString(context.getString(R.string.current_host_keyfile), null);
        if (keyfile == null) {
            Log.i(TAG, "TerminalKeyMap: keyfile null!!");
            return;
        }
        String [] lines = keyfile.split("\n");
        for (String line : lines) {
            TerminalKey t = new TerminalKey(line);
            keyMap.put(t.getName(), t); // used to retrieve keys
            keyList.add(t); // used to display the retrieved keys on the table.
        }

        // Read only when a key file exists; only its lines starting with "DATA:" are parsed.
        String butFile = prefs.getString(context.getString(R.string.current_host_butfile), null);
        if (butFile == null) {
            return;
        }
        lines = butFile.split("\n");
        for (String line : lines) {
            if (line.startsWith("DATA:")) {
                new TerminalKey(line);
            }
        }
    }


    public String getSendstring() {
        return sendstring;
    }

    public void setSendstring(String sendstring) {
        this.sendstring = sendstring;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesignation() {
        return designation;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }
}
