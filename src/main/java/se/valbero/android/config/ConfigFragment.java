/*
 * Shows a list of configuration categories built from string resources and forwards a tapped entry
 * to a registered ConfigItemListener. The entries sit in a static list that the inner adapter
 * wraps, so updateAdapter rebuilds that list in place. onActivityCreated and onResume both call
 * it, and onResume uses the stored host charset to decide whether a Country entry appears.
 */
package se.valbero.android.config;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;
import androidx.preference.PreferenceManager;

import java.util.ArrayList;

import se.valbero.janita.android.R;

public class ConfigFragment extends ListFragment {

	private static final String TAG = "ConfigFragmentTag";
	String tag = "ConfigFragment";
	private ConfigListItemAdapter mAdapter;
	boolean asciiSevenBit;
	String lockPassword;
	private ConfigItemListener listener;

	/**
	 * Static, so all instances share it. The adapter uses it as its backing store, and
	 * onListItemClick indexes it by the tapped position.
	 */
	private static ArrayList<ConfigListItem> configList = new ArrayList<ConfigListItem>();

	@Override
	public void onResume() {
		super.onResume();
		try {
			SharedPreferences cfgSharedPrefs = PreferenceManager
					.getDefaultSharedPreferences(getActivity());
			// The Country entry appears only when the stored charset value is exactly "1"; any
			// other value leaves it out.
			boolean sevenBitCharset = cfgSharedPrefs.getString(
					getString(R.string.current_host_charset), "56").equals("1");
			updateAdapter(sevenBitCharset);
		} catch (Exception e) {
			Log.i(TAG, "onResume: " + Log.getStackTraceString(e));
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		super.onCreate(savedInstanceState);
		SharedPreferences cfgSharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(getActivity());

		asciiSevenBit = cfgSharedPrefs.getString(
				getString(R.string.current_host_charset), "3").equals("1");

		lockPassword = cfgSharedPrefs.getString(
				getString(R.string.lock_password), null);
		Log.i(tag, "onActivityCreated");

		updateAdapter(false);
		setListAdapter(mAdapter);
	}

	/**
	 * Rebuilds the entries in display order. Example: with asciiSevenBit true the list holds six
	 * entries: terminal config, country, automatic login, action bar buttons, terminal keys and
	 * import settings. With false the country entry is skipped and five remain.
	 */
	public void updateAdapter(boolean asciiSevenBit) {

		if (mAdapter != null) {
			mAdapter.clear();
		} else {
			mAdapter = new ConfigListItemAdapter();
		}

		// Runs for a new adapter as well, so the static list, which may still hold entries from an
		// earlier instance, starts empty.
		mAdapter.clear();
		configList
				.add(new ConfigListItem(getActivity().getString(
						R.string.config_terminal_config)));
		if (asciiSevenBit) {
			configList.add(new ConfigListItem(getString(R.string.country)));
		}
		configList.add(new ConfigListItem(getActivity().getString(
				R.string.automatic_login)));
		configList.add(new ConfigListItem(getActivity().getString(
				R.string.action_bar_buttons)));
		configList.add(new ConfigListItem(getActivity().getString(
				R.string.config_terminal_keys)));

		String importSettings = getActivity()
				.getString(R.string.import_settings);
		configList.add(new ConfigListItem(importSettings));

		// Needed because the entries were appended to the backing list directly, not through the
		// adapter's add().
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Log.i(tag, "onListItemClick position " + position + " id " + id);
		l.setItemChecked(position, true);
		// Without a listener the tap only marks the row as checked.
		if (listener != null) {
			listener.onConfigItemSelected(configList.get(position));
		}
	}

	@Override
	public ListView getListView() {
		return super.getListView();
	}

	class ConfigListItemAdapter extends ArrayAdapter<ConfigListItem> {

		ConfigListItemAdapter() {
			super(getActivity(), R.layout.config_list_item,
					R.id.configListItemName, configList);
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			View row = convertView;
			ConfigItemWrapper wrapper = null;

			// On first inflation a wrapper is stored in the row's tag, so recycled rows skip
			// findViewById.
			if (row == null) {
				row = LayoutInflater.from(getActivity()).inflate(
						R.layout.config_list_item, null);
				wrapper = new ConfigItemWrapper(row);
				row.setTag(wrapper);
			} else {
				wrapper = (ConfigItemWrapper) row.getTag();
			}

			ConfigListItem item = getItem(position);

			wrapper.populateFrom(item);

			return row;
		}
	}

	static class ConfigItemWrapper {
		TextView name = null;
		View item = null;

		public ConfigItemWrapper(View item) {
			this.item = item;
			name = item.findViewById(R.id.configListItemName);
		}

		public synchronized TextView getName() {
			return (name);
		}

		void populateFrom(ConfigListItem configListItem) {
			getName().setText(configListItem.name);
		}
	}

	public void setConfigListener(ConfigItemListener listener) {
		this.listener = listener;
	}
}
