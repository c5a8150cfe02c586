/*
 * Text input that carries one saved login (host, user, password, auto-login flag and protocol) and
 * forwards the Enter key to MainActivity. Values come from a Cursor, through the Cursor
 * constructor or setValues, or from typing. Once init has added its TextWatcher, each edit is
 * stored in currentText, and getHost and toString then return that text instead of the loaded
 * host. Only the single-Context constructor sets login, so a view built another way needs init
 * before Enter reaches MainActivity.
 */
package se.valbero.janita.android;

import android.content.Context;
import android.database.Cursor;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class LoginEditText extends EditText {

    /**
     * host starts empty, so getHost returns an empty string rather than null before anything is
     * loaded or typed.
     */
    private String host = "", originalHost, user, pwd, protocol;
    CharSequence currentText;
    private boolean autoLogin, locked;
    String tag = "LoginEditText";
    private MainActivity login;


    public LoginEditText(Context context) {
        super(context);
        // Throws ClassCastException when the context is not a MainActivity.
        login = (MainActivity) context;
        setSelectAllOnFocus(true);
    }

    public LoginEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSelectAllOnFocus(true);
    }

    public LoginEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setSelectAllOnFocus(true);
        System.out.println("LoginEditText.LoginEditText3()");
        setBackgr();
    }

    public void setBackgr() {
        System.out.println("LoginEditText.setBackgr()");
        setBackground(null);
    }

    public LoginEditText(final Context context, Cursor database) {
        super(context);
        // Advances one row and reads it; with no row left, host stays empty, user, password and
        // protocol stay null, and autoLogin stays false.
        if (database.moveToNext()) {
            host = database.getString(0);
            user = database.getString(1);
            pwd = database.getString(2);
            autoLogin = database.getInt(Database.AUTOLOGIN_ID) > 0;
            protocol = database.getString(Database.PROTOCOL_ID);
        }
    }

    /**
     * Reads the cursor's current row without moving it, so the caller must position it first; with
     * noPrevPwd true only the host changes and the earlier user and password are kept.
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
        // Every id but 3 gets plain text without suggestions; id 3 keeps the input type it already
        // had.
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
                // Enter is consumed even when no MainActivity is set, so EditText never handles
                // it.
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

    public String getHost() {
        return currentText == null ? host : currentText.toString();
    }

    public String getOriginalHost() {
        return originalHost;
    }

    public String getProtocol() {
        return protocol;
    }

    public String getPwd() {
        return pwd;
    }

    public String getUser() {
        return user;
    }

    public boolean isAutoLogin() {
        return autoLogin;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setOriginalHost(String originalHost) {
        this.originalHost = originalHost;
    }
}
