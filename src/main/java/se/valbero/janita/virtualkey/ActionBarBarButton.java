/*
 * Turns an action-bar button's label into bytes for the terminal emulator. The constructor
 * resolves the label once: a name found in the terminal key map becomes a single byte fragment in
 * actionList, and any other label is parsed by KeyParser into the bytes field. send later writes
 * whichever of the two was filled.
 */
package se.valbero.janita.virtualkey;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import se.valbero.janita.emulator.Emulator;

public class ActionBarBarButton {

    String tag = "ActionBarBarButton";
    private byte[] bytes;
    List<Fragment> actionList = new ArrayList<Fragment>();

    private static final Pattern MNEMONIC_PATTERN = Pattern.compile("<[a-zA-Z\\\\]{1,4}>");
    private static final Pattern HEX_PATTERN = Pattern.compile("<[0-9]{2}>");

    private String value;
    private boolean visible;
    private boolean hangup;
    private String macro;
    private Map<Integer, Fragment> map;

    @Override
    public String toString() {
        return "ActionBarBarButton{" +
                "value='" + value + '\'' +
                ", visible=" + visible +
                '}';
    }

    /**
     * Exactly one output is filled: a known terminal key gives one BYTES fragment and leaves bytes
     * null, while an unknown label leaves actionList empty and stores KeyParser's result.
     */
    public ActionBarBarButton(String value, Map<String, TerminalKey> terminalKeyMap) {
        this.value = value;
        TerminalKey key = terminalKeyMap.get(value);
        if (key != null) {
            actionList.add(new Fragment(key.getBytes()));
        }
        else {
            bytes = KeyParser.parse(value);
        }
    }


    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    private byte[] getBytes(StringBuilder s) {
        byte[] result = new byte[s.length()];
        for (int i = 0; i < s.length(); i++) {
            result[i] = (byte) s.charAt(i);
        }
        return result;
    }

    private static char toHex(char c) {
        if (c >= '0' && c <= '9')
            return (char) (c - '0');
        if (c >= 'A' && c <= 'F')
            return (char) ((c & 0xF) + 9);
        if (c >= 'a' && c <= 'f')
            return (char) ((c & 0xF) + 9);
        return 16;
    }


    /**
     * Checks run in order and each returns early: the hangup flag sends one fixed byte, then the
     * parsed bytes are sent, and the fragment list is walked only when both are absent. An
     * IOException from the emulator is printed and swallowed, so the caller gets no sign that
     * sending failed.
     */
    public void send(Emulator emulator) {

        try {

            if (hangup) {
                emulator.send(new byte[]{0x04});
                return;
            }

            if (bytes != null) {
                emulator.send(bytes);
                return;
            }


            for (Fragment f : actionList) {
                switch (f.getType()) {


                    case MACRO:

                        f.getValue().equals("%hangup%");
                        emulator.disconnect();

                        break;

                    // BYTES fragments carry the terminal key's bytes, sent unchanged.
                    case BYTES:
                        emulator.send(f.getToSend());
                        break;

                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String getMacro() {
        return macro;
    }
}
