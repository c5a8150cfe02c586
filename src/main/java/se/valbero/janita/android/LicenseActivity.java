/*
 * Shows and edits a 20-character license key split across five four-character fields, and saves or
 * deletes it in Database2 when the screen is left. onCreate loads any stored license and fills the
 * fields and the users, expiry and serial views. It then gives each field a Watcher chained to the
 * next field and asks for the soft keyboard after 100 ms. Each Watcher upper-cases typing, refuses
 * a character outside 0-9, A-Z and a-z, refuses a fifth character and then calls checkLicense.
 * checkLicense builds a License only when the joined text is exactly 20 characters. licenseOk,
 * also run by Back, stores the key when the license reports users above zero and deletes the
 * stored one otherwise.
 */
package se.valbero.janita.android;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.core.app.NavUtils;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

import se.valbero.janita.License;

public class LicenseActivity extends Activity {
	String TAG = "LicenseActivityTag";
	private EditText expire, serial, users;

	private SpannableStringBuilder span;

	private EditText field1, field2, field3, field4, field5;
	private License license;
	int index;

	/**
	 * Passed with the joined key text to the License constructor in checkLicense.
	 */
	private final static byte product_code = 0x58;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Reflection forces ViewConfiguration's private sHasPermanentMenuKey to false for this
		// context's configuration. Any failure, such as the field being absent or access being
		// refused, is only printed, so the screen still opens.
		try {
			ViewConfiguration vc = ViewConfiguration.get(this);
			Field f = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
			if (f != null) {
				f.setAccessible(true);
				f.setBoolean(vc, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		setContentView(R.layout.license_dialog_layout);

		field1 = (EditText) findViewById(R.id.license_field1);
		field2 = (EditText) findViewById(R.id.license_field2);
		field3 = (EditText) findViewById(R.id.license_field3);
		field4 = (EditText) findViewById(R.id.license_field4);
		field5 = (EditText) findViewById(R.id.license_field5);

		users = (EditText) findViewById(R.id.n_users_text);
		expire = (EditText) findViewById(R.id.expiry_text);
		serial = (EditText) findViewById(R.id.serial_text);

		license = createLicenseFromDatabase();
		// A stored license is shown only when it has users. The key is cut at fixed offsets 0-4,
		// 4-8, 8-12 and 12-16, with field5 taking everything from 16 on, so the stored key is
		// assumed to be at least 16 characters long.
		if (license != null && license.getUsers() > 0) {
			field1.setText(license.getKey().substring(0, 4));
			field2.setText(license.getKey().substring(4, 8));
			field3.setText(license.getKey().substring(8, 12));
			field4.setText(license.getKey().substring(12, 16));
			field5.setText(license.getKey().substring(16));
			users.setText(String.valueOf(license.getUsers()));

			// An eternal license shows "Never". Otherwise the expiry uses the default locale's
			// date format and stays blank when the date is null.
			if (license.isEternal()) {
				expire.setText("Never");
			} else {
				Date d = license.getExpires();
				if (d != null) {
					expire.setText(SimpleDateFormat.getDateInstance().format(d));
				}
			}

			String tempString = String.valueOf(license.getSerial());
			serial.setText(tempString);
		}

		// Each watcher moves focus to the field it is given once its own field holds four
		// characters. field5 gets null, so focus stays there.
		field1.addTextChangedListener(new Watcher(field1, field2));
		field2.addTextChangedListener(new Watcher(field2, field3));
		field3.addTextChangedListener(new Watcher(field3, field4));
		field4.addTextChangedListener(new Watcher(field4, field5));
		field5.addTextChangedListener(new Watcher(field5, null));
		field1.requestFocus();

		// The request is posted to the main thread's queue after 100 ms, so it runs after onCreate
		// has returned and field1 has asked for focus.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				mgr.showSoftInput(field1, InputMethodManager.SHOW_IMPLICIT);
			}
		}, 100);
	}

	/**
	 * Sends the hide/show commands to an underlying view on a 100 ms delay.
	 * @param hideit True if to hide, false if to show
	 */
	private void keyboard(final boolean hideit) {
		final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (hideit) {
					imm.hideSoftInputFromInputMethod(null, InputMethodManager.HIDE_NOT_ALWAYS);
				} else {
					imm.showSoftInput(field1, InputMethodManager.SHOW_IMPLICIT);
				}
			}
		}, 100);
	}

	/**
	 * The emptied fields are under 20 characters, so checkLicense clears the users, expiry and
	 * serial fields. The license is dropped too, so leaving the screen deletes the stored one.
	 */
	public void clearLicense(View v) {
		license = null;
		field1.setText("");
		field2.setText("");
		field3.setText("");
		field4.setText("");
		field5.setText("");
		checkLicense();
		field1.requestFocus();
	}

	/**
	 * Joins the five fields. At exactly 20 characters it replaces the license field, which
	 * licenseOk later stores. An eternal key, or one with users above zero, fills the three views
	 * and hides the keyboard. A 20-character key that is neither leaves the views as they were.
	 * Any other length blanks the views but keeps the license field. For example, after deleting
	 * one character of a full key the views clear, yet license still holds the last 20-character
	 * key.
	 */
	private void checkLicense() {
		StringBuffer str = new StringBuffer(field1.getText());
		str.append(field2.getText());
		str.append(field3.getText());
		str.append(field4.getText());
		str.append(field5.getText());
		if (str.length() == 20) {
			license = new License(product_code, str.toString());
			Log.i("MainActivityTag", "checkLicense: " + license.getUsers());
			if (license.isEternal()) {
				expire.setText("Never");
				String tempString = String.valueOf(license.getSerial());
				serial.setText(tempString);
				users.setText(String.valueOf(license.getUsers()));
				keyboard(true);
			} else if (license.getUsers() > 0) {
				Date d = license.getExpires();
				if (d != null) {
					expire.setText(SimpleDateFormat.getDateInstance().format(d));
				}
				String tempString = String.valueOf(license.getSerial());
				serial.setText(tempString);
				users.setText(String.valueOf(license.getUsers()));
				keyboard(true);
			}
		} else {
			users.setText("");
			expire.setText("");
			serial.setText("");
		}
	}

	/**
	 * A license with users above zero has its key inserted. A null license, or one without users,
	 * makes removeLicense open its own Database2 and delete the stored one. Every path returns
	 * RESULT_OK with the starting intent and finishes.
	 */
	public void licenseOk(View v) {
		if (license != null) {
			String s = license.getFullKey();

			Database2 db = new Database2(this);
			db.open();
			if (this.license.getUsers() > 0) {
				db.insertValue(Database2.LICENSE, license.getKey());
				db.close();
			} else {
				removeLicense();
			}
		} else {
			removeLicense();
		}
		this.setResult(RESULT_OK, getIntent());
		finish();
	}

	private void removeLicense() {
		Database2 db = new Database2(this);
		db.open();
		db.deleteLicense();
		db.close();
	}

	/**
	 * Opens, reads and closes in one go. The result can be null, which onCreate checks before use.
	 */
	private License createLicenseFromDatabase() {
		Database2 db = new Database2(this);
		db.open();
		License l = db.getLicense();
		db.close();
		return l;
	}

	/**
	 * Up goes to the parent through NavUtils without calling licenseOk, so edits on this screen
	 * are neither stored nor deleted that way.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				NavUtils.navigateUpFromSameTask(this);
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Back runs licenseOk instead of the default finish, so leaving by Back always saves or
	 * deletes.
	 */
	@Override
	public void onBackPressed() {
		licenseOk(null);
	}

	// Handles focus and editing the fields
	private class Watcher implements TextWatcher {
		String tag = "LicenseActivity.Watcher";
		EditText field, nextField;
		/**
		 * dismiss is set by onTextChanged for a refused character. updated marks that the next
		 * afterTextChanged comes from this watcher's own setText.
		 */
		boolean dismiss, updated;
		String before;
		/**
		 * Because beforeTextChanged runs again inside each setText here, previousSelectionStart
		 * holds the cursor from before the user's edit when the text is restored.
		 */
		int selectionStart, previousSelectionStart;

		public Watcher(EditText field, EditText nextField) {
			this.field = field;
			this.nextField = nextField;
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Each user edit makes two passes. The first rewrites the field, and its setText fires
			// this watcher again. The second sees updated set and only runs checkLicense.
			if (updated) {
				updated = false;
				checkLicense();
				return;
			}
			String string = s.toString().toUpperCase();
			updated = true;

			// A refused character restores the text from before the edit. The cursor is clamped to
			// that text's length.
			if (dismiss) {
				dismiss = false;
				field.setText(before);
				field.setSelection(Math.min(before.length(), previousSelectionStart));
			} else if (string.length() > 4) {
				field.setText(before);
				field.setSelection(previousSelectionStart);
			} else {
				// Allowed text is written back upper-cased, so "ab" becomes "AB". selectionStart
				// then holds the cursor recorded as this setText began, just after the user's
				// edit.
				field.setText(string);

				field.setSelection(selectionStart);
				if (string.length() == 4 && nextField != null) {
					nextField.requestFocus();
				}
			}
		}


		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			previousSelectionStart = selectionStart;
			selectionStart = field.getSelectionStart();
			before = s.toString();
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Only the character at start, the first inserted one, is tested. A deletion at the
			// end has start equal to the length and is skipped. A paste of "A-" checks only 'A'.
			if (start < s.toString().length()) {
				char c = s.toString().charAt(start);
				if ('/' >= c || c >= ':') { // not a digit [0-9]
					if ('@' >= c || c >= '[') { // not upper case [A-Z]
						if ('`' >= c || c >= '{') { // not lower case [a-z]
							dismiss = true;
						}
					}
				}
			}
		}
	}

}
