/*
 * List of received chars with a noScrolling flag that starts false in both constructors and is
 * only stored, never acted on here.
 */
package se.valbero.janita.emulator;

import java.util.ArrayList;

public class EmulatorBuffer extends ArrayList<Character> {

    private static final long serialVersionUID = -2374251834734065841L;
    private Boolean noScrolling;

    public EmulatorBuffer() {
        super();
        this.noScrolling = false;
    }

    public EmulatorBuffer(int index) {
        super(index);
        this.noScrolling = false;
    }

    /**
     * Appends and returns the new size: on an empty buffer this returns 1.
     */
    public int addChar(Character charAt) {
        this.add(charAt);
        return this.size();
    }

    public Boolean getNoScrolling() {
        return noScrolling;
    }

    public void setNoScrolling(Boolean noScrolling) {
        this.noScrolling = noScrolling;
    }
}
