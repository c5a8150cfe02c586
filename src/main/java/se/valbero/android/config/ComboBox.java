/*
 * Builds a horizontal row of an autocomplete text field and a down-arrow image button; both
 * constructors create them through createChildControls. The field takes the leftover width through
 * its layout weight of 1. Pressing the button shows a toast and switches the field between visible
 * and gone. setSuggestionSource binds a cursor column as the field's dropdown suggestions, and
 * getText and setText read and write the field's text.
 */
package se.valbero.android.config;

import android.content.Context;
import android.database.Cursor;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import se.valbero.janita.android.LoginEditText;

public class ComboBox extends LinearLayout {
    private AutoCompleteTextView _text;
    private ImageButton _button;
    List<LoginEditText> list = new ArrayList<>();
    String tag = "ComboBox";

    public ComboBox(Context context) {
        super(context);
        createChildControls(context);
    }
    public ComboBox(Context context, AttributeSet attrs) {
        super(context,attrs);
        createChildControls(context);
    }
    private void createChildControls(Context context) {
        setOrientation(HORIZONTAL);
        setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
        _text = new AutoCompleteTextView(context);
        _text.setSingleLine();
        _text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES |
        InputType.TYPE_TEXT_FLAG_AUTO_CORRECT | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
        // setRawInputType replaces the type set just above: the keyboard gets a password text
        // type, and the field still offers its own completions. Unlike setInputType, it does not
        // change how the text is displayed.
        _text.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD |
        InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
        // With width wrap_content and weight 1.0, the field grows into whatever width the button
        // leaves.
        addView(_text,new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,1.0F));
        _button = new ImageButton(context);

        _button.setImageResource(android.R.drawable.arrow_down_float);
        // toggles visibility of the text field
        _button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(tag, "testar bild" );
                Toast.makeText(getContext(),"Kallekula",Toast.LENGTH_LONG).show();
                // GONE, unlike INVISIBLE, frees the field's space, so the button shifts to the
                // start of the row while the field is hidden.
                if(_text.getVisibility()== View.VISIBLE) _text.setVisibility(View.GONE);
                else _text.setVisibility(View.VISIBLE);
            }
        });
          addView(_button,new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));


    }
    /**
     * The cursor must hold columnName and an _id column, which SimpleCursorAdapter requires; each
     * suggestion shows that column in the platform's one-line dropdown row.
     */
    public void setSuggestionSource(Cursor cursor,String columnName) {
        String[] columns = new String[] {columnName};
        int[] items = new int[] {android.R.id.text1};
        SimpleCursorAdapter adapter = new SimpleCursorAdapter(getContext(),
                android.R.layout.simple_dropdown_item_1line,
                cursor,columns,items);
        // Picking a suggestion puts that same column's value into the field rather than the
        // cursor's string form.
        adapter.setStringConversionColumn(cursor.getColumnIndex(columnName));
        _text.setAdapter(adapter);

    }
    public void setList(List<LoginEditText> list) {
    }
    public String getText() {

        return _text.getText().toString();
    }
    public void setText(String txt) {
        _text.setText(txt);
    }
}
