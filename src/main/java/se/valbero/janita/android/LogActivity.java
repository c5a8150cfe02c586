/*
 * Shows the String passed in the intent's "log" extra in a TextView and scrolls the view to 500
 * pixels down, whatever the text's length. The extra must be a String, since it is cast to one.
 */
package se.valbero.janita.android;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class LogActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("LogActivity.onCreate()");
		String s = (String) getIntent().getCharSequenceExtra("log");
		System.out.println("LogActivity.onCreate() " + s);
		
		setContentView(R.layout.log_layout);
		TextView textView = (TextView) findViewById(R.id.log_view);
		textView.setText(s);
		textView.scrollTo(0, 500);
	}
}
