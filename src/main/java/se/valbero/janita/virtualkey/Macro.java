/*
 * Base token for send-string macros. Both action variants return null here, and macroList is one
 * static map shared by all instances.
 */
package se.valbero.janita.virtualkey;

import java.io.OutputStream;
import java.util.Map;
import java.util.TreeMap;

import se.valbero.janita.emulator.Emulator;
import se.valbero.janita.janita;

public class Macro extends se.valbero.janita.token.Token {

    public static Map<String, Macro> macroList = new TreeMap<String, Macro>();

    public Macro(String value, se.valbero.janita.token.Token parent, janita host) {
        super(value, parent, host);
    }

    @Override
    public se.valbero.janita.token.Token action(Emulator em) {

        return null;
    }

    public se.valbero.janita.token.Token action(OutputStream stream) {

        return null;
    }

}
