/*
 * Holds one piece of a parsed send string together with the characters it produces. The byte-array
 * constructor makes a ready BYTES fragment. The typed constructor stores the type, the text and
 * its start and end positions, then derives chars from the type. Any type without its own
 * derivation falls back to the text's characters copied unchanged. The type can change during
 * construction, from MNEMONIC to TEXT, when the text is neither a known mnemonic nor hex.
 */
package se.valbero.janita.virtualkey;

import android.util.Log;

import se.valbero.janita.android.AnitaAndroid;
import se.valbero.janita.janita;

public class Fragment {

    int start;
    int end;
    byte[] toSend;
    FragmentType type;
    String value;
    char[] chars;
    String tag = "Fragment";
    janita mJanita;
    Macro macro;


    /**
     * No chars are built here; only getToSend carries the payload.
     */
    public Fragment(byte[] toSend) {
        setType(FragmentType.BYTES);
        this.toSend = toSend;
    }

    public Fragment(FragmentType type, String value, int start, int end) {

        setType(type);

        setValue(value);

        this.start = start;
        this.end = end;

                    switch (type) {

                case CTRL:

                        // control character from the letter at position 6
                        chars = new char[1];
                        // The text must have at least seven characters. Masking with 0x1f keeps
                        // the low five bits, so 'C' (0x43) and 'c' (0x63) both give 3.
                        char c = value.charAt(6);
                        chars[0] = (char) (c & 0x1f);

                    break;

                case MACRO:

                    if (mJanita != null && macro == null) {

                        if (macro == null) {
                            if (mJanita != null) {
                                setType(FragmentType.MACRO);

                            }
                        }

                    }


                    break;

                case MNEMONIC:


                    Character c1 = MnemonicString.MNEMONICS.get(value);

                    if (c1 != null) {
                        chars = new char[1];
                        chars[0] = c1;

                    }
                    else {

                        // not a known mnemonic: try it as a hex code, else treat it as text
                        try {
                            String rest = value.replace("<", "0x").replace(">", "");
                            String hex = value.replace("<", "").replace(">", "");
                            // The brackets are stripped and the rest is read as base 16, so "<1b>"
                            // becomes the single char 27; non-hex text throws and goes to the
                            // catch.
                            int hxi = Integer.parseInt(hex, 16);
                            chars = new char[1];
                            chars[0] = (char) hxi;

                        } catch (NumberFormatException e) {

                            Log.i(tag, "en char exception" + e);

                            // The fragment is retyped as TEXT, and each character of the whole
                            // text, brackets included, goes through AnitaAndroid.translate.toHost.
                            setType(FragmentType.TEXT);

                            chars = new char[value.length()];
                            for (int i = 0; i < chars.length; i++) {
                                char ch = value.charAt(i);
                                ch = AnitaAndroid.translate.toHost(ch);
                                chars[i] = ch;
                            }

                        }
                    }

                    break;


            }

        // Types that left chars unset, such as TEXT, SRC or INTS passed in directly, get their
        // text copied character by character.
        if (chars == null) {
            chars = new char[value.length()];
            for (int i = 0; i < value.length(); i++) {
                chars[i] = value.charAt(i);
            }
        }

    }

    public byte[] getToSend() {
        return toSend;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public FragmentType getType() {
        return type;
    }

    public void setType(FragmentType type) {
        this.type = type;
    }

    public char[] getChars() {
        return chars;
    }

    @Override
    public String toString() {
        return "Fragment [toSend=" + value + ", type=" + type + ", value="
                + value + ", start=" + start + ", end=" + end + "]";
    }


}
