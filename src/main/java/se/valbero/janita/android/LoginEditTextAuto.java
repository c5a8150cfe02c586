/*
 * Text input holding one saved host, user and password, which forwards Enter to MainActivity and
 * carries an auto-login CheckBox handed in through setAutoLogin. Loading from a Cursor, the
 * TextWatcher from init that keeps currentText, and getHost preferring typed text over the loaded
 * host all work as in LoginEditText, without a protocol field. commitText inserts text at the
 * selection, and because it goes through setText it also updates currentText once init has run.
 */
package se.valbero.janita.android;

import android.content.Context;
import android.database.Cursor;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;

public class LoginEditTextAuto extends EditText {

    /**
     * Stays null until setAutoLogin is called; getAutoLogin hands back that same CheckBox object.
     */
    private CheckBox autoLogin;
    private String host = "", originalHost, user, pwd;
    CharSequence currentText;
    String tag = "LoginEditText";
    private MainActivity login;


    public LoginEditTextAuto(Context context) {
        super(context);
        // Throws ClassCastException when the context is not a MainActivity; the other constructors
        // leave login null until init.
        login = (MainActivity) context;
        setSelectAllOnFocus(true);
    }

    public LoginEditTextAuto(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSelectAllOnFocus(true);
    }

    public LoginEditTextAuto(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setSelectAllOnFocus(true);
        System.out.println("LoginEditText.LoginEditText3()");
        setBackgr();
    }

    public void setBackgr() {
        setBackground(null);
    }

    public LoginEditTextAuto(final Context context, Cursor database) {
        super(context);
        // Reads the next row; with none left, host stays empty and user and password stay null.
        if (database.moveToNext()) {
            host = database.getString(0);
            user = database.getString(1);
            pwd = database.getString(2);
        }
    }

    /**
     * Replaces the current selection with the given text.
     */
    public void commitText(CharSequence text, int newCursorPosition) {

        // Replaces the range between the selection's two ends, whichever comes first, then puts
        // the cursor after the inserted text. Example: "abcd" with "bc" selected and text "XY"
        // gives "aXYd" with the cursor at 3, after Y.
        int start = Math.min(getSelectionStart(), getSelectionEnd());
        int end = Math.max(getSelectionStart(), getSelectionEnd());
        StringBuilder sb = new StringBuilder(getText().toString());
        sb.replace(start, end, text.toString());

        // setText replaces the whole text, so the TextWatcher from init sees the new string and
        // currentText follows it.
        setText(sb.toString());
        // Set after setText because positions refer to the new text; start plus the inserted
        // length lands right after the insertion.
        setSelection(start + text.length());
    }

    /**
     * Uses the cursor's current row as it is; noPrevPwd true updates only host and originalHost.
     */
    public void setValues(Cursor database, boolean noPrevPwd) {

        host = database.getString(0);
        setOriginalHost(host);
        if (!noPrevPwd) {
            user = database.getString(1);
            pwd = database.getString(2);
        }
    }

    public void init(final MainActivity context, int id) {
        login = context;
        setId(id);
        // Id 3 keeps its existing input type; all others become plain text without suggestions.
        if (id != 3)
            setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                currentText = s.toString();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

    }

    @Override
    public int getId() {

        return super.getId();
    }

    public boolean requestFocusNow() {

        return super.requestFocus();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:
                if (login != null)
                    login.loginKeyEnter(this);
                // Returns true even without a MainActivity, so Enter is consumed here either way.
                return true;
            case KeyEvent.KEYCODE_DEL:
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public String toString() {
        return currentText == null ? host : currentText.toString();
    }

    /**
     * Before any text change after init this is the loaded host, or an empty string if none was
     * loaded.
     */
    public String getHost() {
        return currentText == null ? host : currentText.toString();
    }

    public CheckBox getAutoLogin() {
        return autoLogin;
    }

    public String getOriginalHost() {

        return originalHost;
    }

    public String getPwd() {
        return pwd;
    }

    public String getUser() {
        return user;
    }

    public void setAutoLogin(CheckBox autoLogin) {
        this.autoLogin = autoLogin;
    }

    public void setOriginalHost(String originalHost) {
        this.originalHost = originalHost;
    }
}
