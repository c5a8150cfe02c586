/*
 * Shows the activity_smart_screen layout and, only on a fresh start, puts a new
 * SmartScreenFragment into its container.
 */
package se.valbero.janita.android;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import se.valbero.janita.android.ui.main.SmartScreenFragment;

public class SmartScreenActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_screen);
        // savedInstanceState is null only on a fresh start; after recreation the fragment manager
        // restores the earlier fragment, and replacing it here would throw away its state.
        if (savedInstanceState == null) {
            // commitNow runs the transaction at once, so the fragment is attached before onCreate
            // returns.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, SmartScreenFragment.newInstance())
                    .commitNow();
        }
    }
}
