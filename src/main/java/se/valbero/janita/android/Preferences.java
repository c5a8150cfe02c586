/*
 * Settings screen. onCreate registers a change listener on the default shared preferences and
 * replaces the content with MyPreferenceFragment. That fragment loads preferences_connected while
 * AnitaAndroid.connected is true and preferences_edit otherwise. When a changed key belongs to a
 * ListPreference found by the activity, the listener sets that preference's summary to its chosen
 * entry.
 */
package se.valbero.janita.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.Log;

import androidx.preference.PreferenceFragment;
import androidx.preference.PreferenceManager;

import java.util.Map;

@SuppressWarnings("deprecation")
public class Preferences extends PreferenceActivity {

	static String TAG = "PreferencesTag";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefs.registerOnSharedPreferenceChangeListener(new Listener());
		load();
	}

	private void load() {
		// Replacing android.R.id.content makes the fragment fill the whole screen in place of any
		// activity layout.
		getFragmentManager().beginTransaction().replace(android.R.id.content, new MyPreferenceFragment()).commit();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onContentChanged() {
		Context context = getBaseContext();
		// The current_host_rows value is read only to log it, with "fel" when the key is absent.
		String str = PreferenceManager.getDefaultSharedPreferences(context).getString(getString(R.string.current_host_rows), "fel");
		Log.i(TAG, "onContentChanged(); " + str);
		super.onContentChanged();
	}

	class Listener implements SharedPreferences.OnSharedPreferenceChangeListener {

		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			Map<String, ?> map = sharedPreferences.getAll();
			Preference preference = findPreference(key);
			if (preference instanceof ListPreference) {
				Log.i(TAG, "onSharedPreferenceChanged: instr ");
				// Set summary
				ListPreference listPreference = (ListPreference) preference;
				listPreference.setSummary(listPreference.getEntry());
			}
		}
	}

	public static class MyPreferenceFragment extends PreferenceFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			Log.i(TAG, "MyPreferenceFragment oncreate");
			// The resource is chosen once, when the fragment is created, from the static flag's
			// value at that moment.
			loadFragment();
		}

		@Override
		public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
			// The preferences are added in onCreate by loadFragment. Here findPreference is called
			// with rootKey and its result is dropped.
			super.findPreference(rootKey);
		}

		private void loadFragment() {
			if (AnitaAndroid.connected) {
				addPreferencesFromResource(R.xml.preferences_connected);
			} else {
				addPreferencesFromResource(R.xml.preferences_edit);
			}
		}
	}
}
