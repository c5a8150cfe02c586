package se.valbero.janita.android;

import android.os.Bundle;
import android.view.Menu;

import androidx.fragment.app.FragmentActivity;

/**
 * Shows activity_login_items and adds the login_items menu to it.
 */
public class LoginItemsActivity extends FragmentActivity {
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_items);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.login_items, menu);
		// The inflated menu is shown only when this returns true.
		return true;
	}

}
