/*
 * A Macro named "local" whose constructor ignores its value argument. On an output stream it
 * yields the next token; on an emulator it defers to Macro and returns null.
 */
package se.valbero.janita.virtualkey;

import java.io.OutputStream;

import se.valbero.janita.emulator.Emulator;
import se.valbero.janita.janita;

public class Local extends Macro {

    public Local(String value, se.valbero.janita.token.Token parent, janita host) {
        super("local", parent, host);
    }

    @Override
    public se.valbero.janita.token.Token action(Emulator em) {
        return super.action(em);
    }

    @Override
    public se.valbero.janita.token.Token action(OutputStream stream) {

        return this.next;
    }
}
