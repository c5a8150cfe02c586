/*
 * Maps Android key codes to text names. The constructor fills the whole table, and lookups are
 * plain HashMap calls, so get on a code not listed returns null. Most names are the KeyEvent
 * constant without its KEYCODE_ prefix. The exceptions are the arrow keys, the paging keys, insert
 * and two pairs of codes that share one name, each noted below.
 */
package se.valbero.janita.virtualkey;

import android.view.KeyEvent;

import java.util.HashMap;

public class AndroidKeyMap extends HashMap<Integer, String> {

    public AndroidKeyMap() {

    // Even the platform's unknown code gets a name, so a lookup for it returns "UNKNOWN" instead
    // of null.
    put(KeyEvent.KEYCODE_UNKNOWN, "UNKNOWN");
    put(KeyEvent.KEYCODE_SOFT_LEFT, "SOFT_LEFT");
    put(KeyEvent.KEYCODE_SOFT_RIGHT, "SOFT_RIGHT");
    // This is the system home key; a second code further down maps to the same text.
    put(KeyEvent.KEYCODE_HOME, "HOME");
    put(KeyEvent.KEYCODE_BACK, "BACK");
    put(KeyEvent.KEYCODE_CALL, "CALL");
    put(KeyEvent.KEYCODE_ENDCALL, "ENDCALL");
    // Digit keys map to the bare digit character.
    put(KeyEvent.KEYCODE_0, "0");
    put(KeyEvent.KEYCODE_1, "1");
    put(KeyEvent.KEYCODE_2, "2");
    put(KeyEvent.KEYCODE_3, "3");
    put(KeyEvent.KEYCODE_4, "4");
    put(KeyEvent.KEYCODE_5, "5");
    put(KeyEvent.KEYCODE_6, "6");
    put(KeyEvent.KEYCODE_7, "7");
    put(KeyEvent.KEYCODE_8, "8");
    put(KeyEvent.KEYCODE_9, "9");
    // Star and pound are spelled out rather than stored as symbols.
    put(KeyEvent.KEYCODE_STAR, "STAR");
    put(KeyEvent.KEYCODE_POUND, "POUND");
    // D-pad keys drop the DPAD_ part and keep only the direction, so the up arrow is just "UP".
    put(KeyEvent.KEYCODE_DPAD_UP, "UP");
    put(KeyEvent.KEYCODE_DPAD_DOWN, "DOWN");
    put(KeyEvent.KEYCODE_DPAD_LEFT, "LEFT");
    put(KeyEvent.KEYCODE_DPAD_RIGHT, "RIGHT");
    put(KeyEvent.KEYCODE_DPAD_CENTER, "CENTER");
    // Volume and power hardware keys are included, so they resolve to a name like any other key.
    put(KeyEvent.KEYCODE_VOLUME_UP, "VOLUME_UP");
    put(KeyEvent.KEYCODE_VOLUME_DOWN, "VOLUME_DOWN");
    put(KeyEvent.KEYCODE_POWER, "POWER");
    put(KeyEvent.KEYCODE_CAMERA, "CAMERA");
    put(KeyEvent.KEYCODE_CLEAR, "CLEAR");
    // Letter keys map to their single upper-case letter.
    put(KeyEvent.KEYCODE_A, "A");
    put(KeyEvent.KEYCODE_B, "B");
    put(KeyEvent.KEYCODE_C, "C");
    put(KeyEvent.KEYCODE_D, "D");
    put(KeyEvent.KEYCODE_E, "E");
    put(KeyEvent.KEYCODE_F, "F");
    put(KeyEvent.KEYCODE_G, "G");
    put(KeyEvent.KEYCODE_H, "H");
    put(KeyEvent.KEYCODE_I, "I");
    put(KeyEvent.KEYCODE_J, "J");
    put(KeyEvent.KEYCODE_K, "K");
    put(KeyEvent.KEYCODE_L, "L");
    put(KeyEvent.KEYCODE_M, "M");
    put(KeyEvent.KEYCODE_N, "N");
    put(KeyEvent.KEYCODE_O, "O");
    put(KeyEvent.KEYCODE_P, "P");
    put(KeyEvent.KEYCODE_Q, "Q");
    put(KeyEvent.KEYCODE_R, "R");
    put(KeyEvent.KEYCODE_S, "S");
    put(KeyEvent.KEYCODE_T, "T");
    put(KeyEvent.KEYCODE_U, "U");
    put(KeyEvent.KEYCODE_V, "V");
    put(KeyEvent.KEYCODE_W, "W");
    put(KeyEvent.KEYCODE_X, "X");
    put(KeyEvent.KEYCODE_Y, "Y");
    put(KeyEvent.KEYCODE_Z, "Z");
    // Punctuation keys are spelled out by name rather than stored as the character.
    put(KeyEvent.KEYCODE_COMMA, "COMMA");
    put(KeyEvent.KEYCODE_PERIOD, "PERIOD");
    // Left and right modifier keys keep separate names; nothing here folds them into one.
    put(KeyEvent.KEYCODE_ALT_LEFT, "ALT_LEFT");
    put(KeyEvent.KEYCODE_ALT_RIGHT, "ALT_RIGHT");
    put(KeyEvent.KEYCODE_SHIFT_LEFT, "SHIFT_LEFT");
    put(KeyEvent.KEYCODE_SHIFT_RIGHT, "SHIFT_RIGHT");
    put(KeyEvent.KEYCODE_TAB, "TAB");
    put(KeyEvent.KEYCODE_SPACE, "SPACE");
    put(KeyEvent.KEYCODE_SYM, "SYM");
    put(KeyEvent.KEYCODE_EXPLORER, "EXPLORER");
    put(KeyEvent.KEYCODE_ENVELOPE, "ENVELOPE");
    put(KeyEvent.KEYCODE_ENTER, "ENTER");
    // This is the backspace-style DEL code; the forward-delete code further down reuses this same
    // name.
    put(KeyEvent.KEYCODE_DEL, "DEL");
    put(KeyEvent.KEYCODE_GRAVE, "GRAVE");
    put(KeyEvent.KEYCODE_MINUS, "MINUS");
    put(KeyEvent.KEYCODE_EQUALS, "EQUALS");
    put(KeyEvent.KEYCODE_LEFT_BRACKET, "LEFT_BRACKET");
    put(KeyEvent.KEYCODE_RIGHT_BRACKET, "RIGHT_BRACKET");
    put(KeyEvent.KEYCODE_BACKSLASH, "BACKSLASH");
    put(KeyEvent.KEYCODE_SEMICOLON, "SEMICOLON");
    put(KeyEvent.KEYCODE_APOSTROPHE, "APOSTROPHE");
    put(KeyEvent.KEYCODE_SLASH, "SLASH");
    put(KeyEvent.KEYCODE_AT, "AT");
    put(KeyEvent.KEYCODE_NUM, "NUM");
    put(KeyEvent.KEYCODE_HEADSETHOOK, "HEADSETHOOK");
    put(KeyEvent.KEYCODE_FOCUS, "FOCUS");   // *Camera* focus
    put(KeyEvent.KEYCODE_PLUS, "PLUS");
    put(KeyEvent.KEYCODE_MENU, "MENU");
    put(KeyEvent.KEYCODE_NOTIFICATION, "NOTIFICATION");
    put(KeyEvent.KEYCODE_SEARCH, "SEARCH");
    // Media keys keep their MEDIA_ prefix.
    put(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, "MEDIA_PLAY_PAUSE");
    put(KeyEvent.KEYCODE_MEDIA_STOP, "MEDIA_STOP");
    put(KeyEvent.KEYCODE_MEDIA_NEXT, "MEDIA_NEXT");
    put(KeyEvent.KEYCODE_MEDIA_PREVIOUS, "MEDIA_PREVIOUS");
    put(KeyEvent.KEYCODE_MEDIA_REWIND, "MEDIA_REWIND");
    put(KeyEvent.KEYCODE_MEDIA_FAST_FORWARD, "MEDIA_FAST_FORWARD");
    put(KeyEvent.KEYCODE_MUTE, "MUTE");
    // Paging keys use the abbreviations PGUP and PGDN rather than the constant names.
    put(KeyEvent.KEYCODE_PAGE_UP, "PGUP");
    put(KeyEvent.KEYCODE_PAGE_DOWN, "PGDN");
    put(KeyEvent.KEYCODE_PICTSYMBOLS, "PICTSYMBOLS");  // switch symbol-sets (Emoji,Kao-moji)
    put(KeyEvent.KEYCODE_SWITCH_CHARSET, "SWITCH_CHARSET");  // switch char-sets (Kanji,Katakana)
    // Gamepad buttons keep their full BUTTON_ names.
    put(KeyEvent.KEYCODE_BUTTON_A, "BUTTON_A");
    put(KeyEvent.KEYCODE_BUTTON_B, "BUTTON_B");
    put(KeyEvent.KEYCODE_BUTTON_C, "BUTTON_C");
    put(KeyEvent.KEYCODE_BUTTON_X, "BUTTON_X");
    put(KeyEvent.KEYCODE_BUTTON_Y, "BUTTON_Y");
    put(KeyEvent.KEYCODE_BUTTON_Z, "BUTTON_Z");
    put(KeyEvent.KEYCODE_BUTTON_L1, "BUTTON_L1");
    put(KeyEvent.KEYCODE_BUTTON_R1, "BUTTON_R1");
    put(KeyEvent.KEYCODE_BUTTON_L2, "BUTTON_L2");
    put(KeyEvent.KEYCODE_BUTTON_R2, "BUTTON_R2");
    put(KeyEvent.KEYCODE_BUTTON_THUMBL, "BUTTON_THUMBL");
    put(KeyEvent.KEYCODE_BUTTON_THUMBR, "BUTTON_THUMBR");
    put(KeyEvent.KEYCODE_BUTTON_START, "BUTTON_START");
    put(KeyEvent.KEYCODE_BUTTON_SELECT, "BUTTON_SELECT");
    put(KeyEvent.KEYCODE_BUTTON_MODE, "BUTTON_MODE");
    put(KeyEvent.KEYCODE_ESCAPE, "ESCAPE");
    // Forward delete is stored as "DEL", the same name as KEYCODE_DEL, so the name alone cannot
    // tell the two apart.
    put(KeyEvent.KEYCODE_FORWARD_DEL, "DEL");
    put(KeyEvent.KEYCODE_CTRL_LEFT, "CTRL_LEFT");
    put(KeyEvent.KEYCODE_CTRL_RIGHT, "CTRL_RIGHT");
    // Lock keys are named individually: CAPS_LOCK and SCROLL_LOCK here, and NUM_LOCK with the
    // numpad.
    put(KeyEvent.KEYCODE_CAPS_LOCK, "CAPS_LOCK");
    put(KeyEvent.KEYCODE_SCROLL_LOCK, "SCROLL_LOCK");
    put(KeyEvent.KEYCODE_META_LEFT, "META_LEFT");
    put(KeyEvent.KEYCODE_META_RIGHT, "META_RIGHT");
    put(KeyEvent.KEYCODE_FUNCTION, "FUNCTION");
    put(KeyEvent.KEYCODE_SYSRQ, "SYSRQ");
    put(KeyEvent.KEYCODE_BREAK, "BREAK");
    // MOVE_HOME is stored as "HOME", like KEYCODE_HOME, so that name also matches two codes.
    put(KeyEvent.KEYCODE_MOVE_HOME, "HOME");
    put(KeyEvent.KEYCODE_MOVE_END, "END");
    // Insert is abbreviated to INS.
    put(KeyEvent.KEYCODE_INSERT, "INS");
    put(KeyEvent.KEYCODE_FORWARD, "FORWARD");
    put(KeyEvent.KEYCODE_MEDIA_PLAY, "MEDIA_PLAY");
    put(KeyEvent.KEYCODE_MEDIA_PAUSE, "MEDIA_PAUSE");
    put(KeyEvent.KEYCODE_MEDIA_CLOSE, "MEDIA_CLOSE");
    put(KeyEvent.KEYCODE_MEDIA_EJECT, "MEDIA_EJECT");
    put(KeyEvent.KEYCODE_MEDIA_RECORD, "MEDIA_RECORD");
    // Function keys F1 to F12 map to their plain labels.
    put(KeyEvent.KEYCODE_F1, "F1");
    put(KeyEvent.KEYCODE_F2, "F2");
    put(KeyEvent.KEYCODE_F3, "F3");
    put(KeyEvent.KEYCODE_F4, "F4");
    put(KeyEvent.KEYCODE_F5, "F5");
    put(KeyEvent.KEYCODE_F6, "F6");
    put(KeyEvent.KEYCODE_F7, "F7");
    put(KeyEvent.KEYCODE_F8, "F8");
    put(KeyEvent.KEYCODE_F9, "F9");
    put(KeyEvent.KEYCODE_F10, "F10");
    put(KeyEvent.KEYCODE_F11, "F11");
    put(KeyEvent.KEYCODE_F12, "F12");
    put(KeyEvent.KEYCODE_NUM_LOCK, "NUM_LOCK");
    // Numpad keys keep the NUMPAD_ prefix, so they stay distinct from the top-row digits and
    // operators.
    put(KeyEvent.KEYCODE_NUMPAD_0, "NUMPAD_0");
    put(KeyEvent.KEYCODE_NUMPAD_1, "NUMPAD_1");
    put(KeyEvent.KEYCODE_NUMPAD_2, "NUMPAD_2");
    put(KeyEvent.KEYCODE_NUMPAD_3, "NUMPAD_3");
    put(KeyEvent.KEYCODE_NUMPAD_4, "NUMPAD_4");
    put(KeyEvent.KEYCODE_NUMPAD_5, "NUMPAD_5");
    put(KeyEvent.KEYCODE_NUMPAD_6, "NUMPAD_6");
    put(KeyEvent.KEYCODE_NUMPAD_7, "NUMPAD_7");
    put(KeyEvent.KEYCODE_NUMPAD_8, "NUMPAD_8");
    put(KeyEvent.KEYCODE_NUMPAD_9, "NUMPAD_9");
    put(KeyEvent.KEYCODE_NUMPAD_DIVIDE, "NUMPAD_DIVIDE");
    put(KeyEvent.KEYCODE_NUMPAD_MULTIPLY, "NUMPAD_MULTIPLY");
    put(KeyEvent.KEYCODE_NUMPAD_SUBTRACT, "NUMPAD_SUBTRACT");
    put(KeyEvent.KEYCODE_NUMPAD_ADD, "NUMPAD_ADD");
    put(KeyEvent.KEYCODE_NUMPAD_DOT, "NUMPAD_DOT");
    put(KeyEvent.KEYCODE_NUMPAD_COMMA, "NUMPAD_COMMA");
    put(KeyEvent.KEYCODE_NUMPAD_ENTER, "NUMPAD_ENTER");
    put(KeyEvent.KEYCODE_NUMPAD_EQUALS, "NUMPAD_EQUALS");
    put(KeyEvent.KEYCODE_NUMPAD_LEFT_PAREN, "NUMPAD_LEFT_PAREN");
    put(KeyEvent.KEYCODE_NUMPAD_RIGHT_PAREN, "NUMPAD_RIGHT_PAREN");
    // VOLUME_MUTE gets its own name, separate from the MUTE entry above.
    put(KeyEvent.KEYCODE_VOLUME_MUTE, "VOLUME_MUTE");
    put(KeyEvent.KEYCODE_INFO, "INFO");
    // Remote-control and set-top keys follow the general rule: the constant name minus KEYCODE_.
    put(KeyEvent.KEYCODE_CHANNEL_UP, "CHANNEL_UP");
    put(KeyEvent.KEYCODE_CHANNEL_DOWN, "CHANNEL_DOWN");
    put(KeyEvent.KEYCODE_ZOOM_IN, "ZOOM_IN");
    put(KeyEvent.KEYCODE_ZOOM_OUT, "ZOOM_OUT");
    put(KeyEvent.KEYCODE_TV, "TV");
    put(KeyEvent.KEYCODE_WINDOW, "WINDOW");
    put(KeyEvent.KEYCODE_GUIDE, "GUIDE");
    put(KeyEvent.KEYCODE_DVR, "DVR");
    put(KeyEvent.KEYCODE_BOOKMARK, "BOOKMARK");
    put(KeyEvent.KEYCODE_CAPTIONS, "CAPTIONS");
    put(KeyEvent.KEYCODE_SETTINGS, "SETTINGS");
    put(KeyEvent.KEYCODE_TV_POWER, "TV_POWER");
    put(KeyEvent.KEYCODE_TV_INPUT, "TV_INPUT");
    put(KeyEvent.KEYCODE_STB_POWER, "STB_POWER");
    put(KeyEvent.KEYCODE_STB_INPUT, "STB_INPUT");
    put(KeyEvent.KEYCODE_AVR_POWER, "AVR_POWER");
    put(KeyEvent.KEYCODE_AVR_INPUT, "AVR_INPUT");
    // The four coloured programme keys end the table.
    put(KeyEvent.KEYCODE_PROG_RED, "PROG_RED");
    put(KeyEvent.KEYCODE_PROG_GREEN, "PROG_GREEN");
    put(KeyEvent.KEYCODE_PROG_YELLOW, "PROG_YELLOW");
    put(KeyEvent.KEYCODE_PROG_BLUE, "PROG_BLUE");
    }
}
