/*
 * Kinds of send-string pieces, deciding how a Fragment derives its characters.
 */
package se.valbero.janita.virtualkey;

public enum FragmentType {
    MACRO, CTRL, MNEMONIC, TEXT, SRC, BYTES, INTS
}
