/*
 * Text field that tells registered listeners when the user pastes through the text context menu;
 * cut and copy get empty hooks that a subclass can override. The base handling runs first, so
 * listeners see the pasted text already in place.
 */
package se.valbero.android.config;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.ArrayList;

public class ImportEditText extends AppCompatEditText {

    ArrayList<GoEditTextListener> listeners = new ArrayList<GoEditTextListener>();

    public ImportEditText(Context context) {
        super(context);
    }

    public ImportEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public ImportEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    public void addListener(GoEditTextListener listener) {
        try {
            listeners.add(listener);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public interface GoEditTextListener {
        public void onUpdate();
    }

    @Override
    public boolean onTextContextMenuItem(int id) {

        // Called before the hooks so the edit has been applied when they run; its result is
        // returned unchanged.
        boolean consumed = super.onTextContextMenuItem(id);

        switch (id) {
            case android.R.id.cut:
                onTextCut();
                break;
            case android.R.id.copy:
                onTextCopy();
                break;
            case android.R.id.paste:
                onTextPaste();
                break;
        }
        return consumed;
    }

    public void onTextCut() {
    }

    public void onTextCopy() {
    }

    public void onTextPaste() {
        // Listeners run in registration order, and one added twice is called twice.
        for (GoEditTextListener l : listeners) {
            l.onUpdate();
        }
    }
}
