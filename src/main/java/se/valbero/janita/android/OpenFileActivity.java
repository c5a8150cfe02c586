/*
 * Activity that only sets the activity_open_file layout and has no logic of its own.
 */
package se.valbero.janita.android;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class OpenFileActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_open_file);
	}

}
