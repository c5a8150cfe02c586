/*
 * Lets the user edit the automatic-login prompts, replies and delay options for the current host,
 * kept in the app's default SharedPreferences. Each view id in FIELDS is paired by position with a
 * key from the autologin_keys string array. onCreate loads the stored values through
 * setSavedValues and wires the buttons. OK runs saveValues, sets RESULT_OK and finishes; Cancel
 * finishes with RESULT_CANCELED. The stored protocol decides whether the first two prompts are
 * editable (TELNET) or fixed User/Password labels. The fourth field's value is stored encoded by
 * encryptString and read back through decryptString.
 */
package se.valbero.janita.android;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;

/**
 * Activity for editing automatic login preferences
 */

public class AutomaticLoginActivity extends FragmentActivity {


    /**
     * Default preferences, set in onCreate before any load or save. Both setSavedValues and
     * saveValues read and write through it.
     */
    SharedPreferences preferences;
    /**
     * The two prompt/reply pairs are autologin1/autologin2 and autologin3/autologin4, the first
     * four entries of FIELDS.
     */
    EditText userPrompt;
    EditText pwdPrompt;
    EditText userReply;
    EditText pwdReply;
    CheckBox delayedReply;
    EditText millis;
    private boolean automaticLoginEnabled;
    /**
     * Compared case-insensitively. On load, any value other than TELNET gets the SSH layout, but
     * on save only SSH copies the replies to the user and password keys.
     */
    private String protocol;
    private String TAG = "AutomaticLoginTag";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_automatic_login2);
        userPrompt = findViewById (R.id.autologin1);
        pwdPrompt = findViewById(R.id.autologin3);
        userReply = findViewById (R.id.autologin2);
        pwdReply = findViewById (R.id.autologin4);
        millis = findViewById (R.id.millisec_input);
        delayedReply = findViewById(R.id.autologin_delayed_reply);

        preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        // A missing key shows "New host", while a stored empty string is shown as "New".
        String hostDescription =
                preferences.getString(getString(R.string.current_host_description), "New host");
        if (0 == hostDescription.length ()) {
            hostDescription = "New";
        }
        protocol =
                preferences.getString(getString(R.string.current_host_protocol), "SSH");

        automaticLoginEnabled =
                preferences.getBoolean(getString(R.string.current_host_autologin_cr_boolean), false);

        TextView headline =
                (TextView)findViewById (R.id.automatic_login_header);
        String newHost =
                getString(R.string.automatic_login) + " Host: " + hostDescription;
        headline.setText(newHost);
        // If saveValues throws, the exception is logged and setResult and finish are skipped, so
        // the screen stays open with no result set.
        findViewById (R.id.edit_autologin_ok_button).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            saveValues();
                            setResult(Activity.RESULT_OK);
                            finish();
                        } catch (Exception e) {
                            Log.i(TAG, "onClick: " + Log.getStackTraceString(e));
                        }
                    }});

        findViewById (R.id.autologin_cancel_button).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setResult(Activity.RESULT_CANCELED);
                        finish();
                    }});

        // Toggling the delayed-reply checkbox shows or hides the millisecond input.
        findViewById (R.id.autologin_delayed_reply).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleDelayPreferences(v);
                    }});
    // setSavedValues has to run first so the checkbox holds its stored state before
    // handleDelayPreferences decides the millisecond field's visibility.
    try {
        setSavedValues();
        handleDelayPreferences(delayedReply);
    }
        catch (Exception e) {
            Log.i(TAG, "onCreate: " + Log.getStackTraceString(e));
        }

        // handleDelayPreferences requests focus for this field when the delay is on, so the focus
        // is cleared again at the end of setup.
        millis.clearFocus();

    }


    /**
     * v must be the delayed-reply CheckBox. Any other view gives a ClassCastException, which is
     * caught and logged. Checked shows the millisecond field, focuses it and asks for the soft
     * keyboard. Unchecked hides it with GONE and hides the keyboard.
     */
    private void handleDelayPreferences(View v) {
        try {
            boolean on = ((CheckBox) v).isChecked();
            if (on) {
                findViewById(R.id.millisec_input).setVisibility(View.VISIBLE);
                findViewById(R.id.millisec_input).setFocusableInTouchMode(true);
                findViewById(R.id.millisec_input).requestFocus();
                ((InputMethodManager) getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                        .showSoftInput(findViewById(R.id.millisec_input), 0);
            } else {
                findViewById(R.id.millisec_input).setVisibility(View.GONE);
                findViewById(R.id.millisec_input).setFocusableInTouchMode(true);
                InputMethodManager imm = (InputMethodManager) getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(findViewById(R.id.millisec_input).getWindowToken(), 0);

            }
        }
        catch (Exception e) {
            Log.i(TAG, "handleDelayPreferences: " + Log.getStackTraceString(e));
        }
    }



    /**
     * Position i pairs with keys[i] of R.array.autologin_keys. The first 14 are text fields. The
     * last four are the CR checkbox, the delayed-reply checkbox, the millisecond input and
     * checkbox_autologin. Both loops stop at FIELDS.length - 4 (14), and the four tail steps in
     * saveValues and setSavedValues rely on this order, so the array, the keys and those lines
     * must change together.
     */
    public static final int FIELDS[] = new int[] {
            R.id.autologin1,
            R.id.autologin2,
            R.id.autologin3,
            R.id.autologin4,
            R.id.autologin5,
            R.id.autologin6,
            R.id.autologin7,
            R.id.autologin8,
            R.id.autologin9,
            R.id.autologin10,
            R.id.autologin11,
            R.id.autologin12,
            R.id.autologin13,
            R.id.autologin14,
            R.id.autologinCRcheckBox,
            R.id.autologin_delayed_reply,
            R.id.millisec_input,
            R.id.checkbox_autologin
    };


    private void saveValues () {

        SharedPreferences.Editor editor = preferences.edit();

        // For SSH, the reply fields are also written to the host's user and password keys, which
        // setSavedValues reads back for the SSH layout.
        if (protocol.equalsIgnoreCase("SSH")) {
            // If ssh - save user and pwd
            editor.putString (getString (R.string.current_host_user),
                    userReply.getText ().toString ());
            editor.putString (getString (R.string.current_host_password),
                    pwdReply.getText ().toString ());
        }


        EditText delay = findViewById(R.id.millisec_input);

        // The loop and the tail steps index up to keys[17], so the array needs at least 18
        // entries.
        String keys[] = getResources().getStringArray(R.array.autologin_keys);
        int i;
        for (i = 0; i < FIELDS.length - 4; i++) {

            EditText myField = findViewById(FIELDS[i]);
            String value = myField.getText().toString();
            // Only the field whose key equals current_host_autofield_4 is stored encoded. The
            // others are stored as typed.
            if (keys[i].equals(getString(R.string.current_host_autofield_4))) {
                // encrypt pwd and save
                if (myField instanceof EditText) {
                    editor.putString(keys[i], encryptString(value.toCharArray()));
                }
            } else {
                if (myField instanceof EditText) {
                    editor.putString(keys[i], value);
                }

            }
        }
        // After the loop i is 14, and the post-increments step through indexes 14 and 15 for the
        // two checkboxes.
        editor.putBoolean(keys[i], ((CheckBox)findViewById(FIELDS[i++])).isChecked());
        editor.putBoolean(keys[i], ((CheckBox)findViewById(FIELDS[i++])).isChecked());
        try {
            // keys[i++] is evaluated before Long.valueOf runs. If the text is empty or not a
            // number, the put is skipped and the earlier stored delay stays, but i is already 17,
            // so the last checkbox still uses its own key.
            editor.putLong(keys[i++], Long.valueOf(delay.getText().toString()));

        } catch (NumberFormatException e) {}
        editor.putBoolean(keys[i], ((CheckBox)findViewById(FIELDS[i])).isChecked());

        // commit writes synchronously, so the values are stored before the click handler calls
        // finish.
        editor.commit();
    }

    /**
     * Fills the screen from preferences in the same index order as saveValues. Missing keys give
     * "" for text, false for checkboxes and 0 for the delay.
     */
    private void setSavedValues () {

        String keys[] = getResources().getStringArray(R.array.autologin_keys);
        int i;
        for (i = 0; i < FIELDS.length - 4; i++) {
            View myField = findViewById(FIELDS[i]);
            if (myField instanceof EditText) {
                // Index 3 is autologin4, the password reply, which saveValues stores encoded. A
                // missing key decodes from "" to "".
                if (i == 3 ) {
                    (((EditText) myField)).setText(decryptString(preferences.getString(keys[i], "")));
                } else {
                    (((EditText) myField)).setText
                            (preferences.getString(keys[i], ""));
                }
            }
        }
        // Default prompt texts are filled in only when the loop left the field empty, so stored
        // prompts take precedence. In the other branch the prompts get fixed labels and a grey
        // look, and the user prompt is disabled.
        if (protocol.equalsIgnoreCase("TELNET")) {
            if (userPrompt.length() == 0) userPrompt.setText(getString(R.string.ogin_with_colon));
            userPrompt.setEnabled(true);
            userReply.setEnabled(true);
            userPrompt.setTextColor (0xFF000000);

            if (pwdPrompt.length() == 0) pwdPrompt.setText(getString(R.string.ord));
            pwdPrompt.setEnabled(true);
            pwdPrompt.setFocusable(true);
            pwdPrompt.setTextColor (0xFF000000);
        } else {
            // ssh
            userPrompt.setText("User");
            userPrompt.setEnabled(false);
            userPrompt.setBackgroundColor (0x0D000000);
            userPrompt.setTextColor (0x9B000000);

            // For non-TELNET hosts, the reply fields are overwritten from the host user and
            // password keys, replacing what the loop loaded for autologin2 and autologin4.
            userReply.setText (preferences.getString (getString (R.string.current_host_user), ""));
            userReply.setEnabled(true);

            pwdPrompt.setText("Password");
            pwdReply.setText (preferences.getString (getString (R.string.current_host_password), ""));
            pwdPrompt.setBackgroundColor (0x0D000000);
            pwdReply.setEnabled(true);
            pwdPrompt.setTextColor (0x9B000000);
        }

        ((CheckBox)findViewById(FIELDS[i])).setChecked(preferences.getBoolean(keys[i++], false));
        // The preceding line set index 14, the CR checkbox, and then incremented. delayedReply is
        // FIELDS[15], the millisecond text is index 16 and the last checkbox is index 17.
        delayedReply.setChecked(preferences.getBoolean (keys[i++], false));
        millis.setText(String.valueOf(preferences.getLong(keys [i++], 0)));
        ((CheckBox)findViewById(FIELDS[i])).setChecked(preferences.getBoolean(keys[i], false));

    }

    /**
     * Each input char is cut to 8 bits, XORed with its position plus 94, inverted and split into
     * two nibbles. Each nibble becomes the char ((nibble | 0x60) + 1), so the output is twice as
     * long and made only of chars 0x61–0x70. For example, 'A' (0x41) at x=0: 0x5E ^ 0x41 = 0x1F,
     * inverted = 0xE0. The low nibble 0 gives 'a' and the high nibble 0xE gives 'o', so the result
     * is "oa".
     */
    private String encryptString (char chars[]) {
        int sil = chars.length;
        char temp[] = new char [sil * 2];
        final byte bb = (byte) (0x60);
        byte b;

        // A NUL char in the input ends encoding early, and the remaining slots of temp stay as
        // zero chars.
        for (int x = 0; x != sil; x++) {
            b = (byte)chars [x]; // get 8 bit input value
            b = (byte) ~((byte) ((x + 94) ^ b));
            // Output is filled from the end, two chars per input char. With 3 input chars, x=0
            // writes slots 5 and 4 and x=2 writes slots 1 and 0.
            temp [(sil * 2) - ((x * 2) + 1)] = (char) (((b & 0x0f) | bb) + 1);
            // The shift sign-extends the byte, but the 0x0f mask below keeps only the former high
            // nibble.
            b >>= 4;
            temp [(sil * 2) - ((x * 2) + 2)] = (char) (((b & 0x0f) | bb) + 1);
            if (0 == chars [x]) {
                return (new String (temp));
            }

        }
        return (new String (temp));
    }
    /**
     * Reverses encryptString. For each x it reads the char pair counted from the end, subtracts 1
     * from each, rebuilds the byte from the two nibbles, then applies the XOR with x + 94 and the
     * inversion. "oa" gives back 'A'. An odd length ignores the last char, and an empty string
     * gives "".
     */
    private String decryptString (String temp1) {
        int sil = temp1.length ();
        char temp[] = new char [sil / 2];
        byte bb;
        byte b;
        int x;
        // Encoded text uses only chars 0x61–0x70, so each char becomes a single byte here and byte
        // positions match char positions.
        byte temp2[] = temp1.getBytes ();

        for (x = 0; x != (sil >> 1); x++) {
            // get two 8 bit input values
            bb = (byte) ((temp2 [((sil >> 1) * 2) - ((x * 2) + 2)] - 1) & 0x0f);
            bb <<= 4;
            b = (byte)(((temp2 [((sil >> 1) * 2) - ((x * 2) + 1)] - 1) & 0x0f) | bb);
            temp [x] =  (char)~((x + 94) ^ b);
            // A decoded zero ends decoding, and the unfilled chars of temp are returned as zero
            // chars.
            if (0 == temp [x]) {
                return (new String (temp));
            }
        }
        return (new String (temp));
    }





}
