package se.valbero.janita.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

public class KeyboardButtonsActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_keyboard_buttons);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.keyboard_buttons, menu);
        return true;
    }

}
