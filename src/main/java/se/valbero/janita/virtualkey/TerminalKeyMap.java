/*
 * Builds a sorted map of terminal keys from two texts stored in the default shared preferences.
 * The key file holds one key per line, and the DATA lines of the button file become buttons.
 * Button entries are numbered by their position index and added alongside the key file keys,
 * taking a "_0" suffix when a name is already used. Each entry is then told the map key it is
 * stored under, and toKeyfileString writes back only entries not marked as button file buttons.
 */
package se.valbero.janita.virtualkey;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map.Entry;
import java.util.TreeMap;

import se.valbero.android.config.ActionActionBarButtonListItem2;
import se.valbero.janita.android.R;

/**
 * Map of TerminalKeys
 *
 * This list consolidates the key file and the button file.
 *
 */
public class TerminalKeyMap extends TreeMap<String, TerminalKey>
{
	static String TAG = "TerminalKeyMapTAG";
	SharedPreferences prefs ;

	public TerminalKeyMap(Context context)
	{
		super();

// Read the key file and the button file from the preferences
		SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		String keyfileString = defaultPrefs.getString(context.getString(R.string.current_host_keyfile), null);
		String buttonfileString = defaultPrefs.getString(context.getString(R.string.current_host_butfile), null);



		// Both preference values must be present for these split calls.
		createMap(keyfileString.split("\n"),buttonfileString.split("\n"));
	}

	private void createMap(String[] keyfileStrings, String[] buttonFileStrings)
	{
// Analyze the key file
		for (String s : keyfileStrings)
		{
			// A line that TerminalKey cannot parse is logged and skipped; a repeated name replaces
			// the earlier key.
			try
			{
				TerminalKey t = new TerminalKey(s);
				this.put(t.getName(), t);
			}
			catch (Exception e)
			{
				Log.i(TAG, "createMap: null p line " + s);
			}
		}

// Analyze the buttonFileString and add the keys from the key file
		List<ActionActionBarButtonListItem2> a2bList = new ArrayList<>();

		for (String s : buttonFileStrings)
		{
			// Only lines beginning "DATA: " describe buttons; other lines are ignored.
			if (s.startsWith("DATA: "))
				a2bList.add(new ActionActionBarButtonListItem2(s));
		}

		// Sorts ascending by position index, which sets the numbering order below.
		Collections.sort(a2bList, new Comparator<ActionActionBarButtonListItem2>()
		{
			@Override
			public int compare(ActionActionBarButtonListItem2 o1, ActionActionBarButtonListItem2 o2)
			{
				return o1.getPositionIndex() - o2.getPositionIndex();
			}
		});

// Fill list
		int i = 0;
		for (ActionActionBarButtonListItem2 a2b : a2bList)
		{
			TerminalKey t = null;
			try
			{
				// The send string is used as a map key, so a button that sends the name of a key
				// file key is found here; TreeMap.get throws on a null key, which is logged and
				// treated as not found.
				t = get(a2b.getSendstring());
			}
			catch (Exception e)
			{
				Log.i(TAG, "TerminalKeyMap: " + e.getMessage() + "\n" + a2b);
			}

			if (t != null )
			{
				// The action bar index passed here is replaced by the running count just below, so
				// buttons are numbered 1, 2, 3 in sorted order.
				t = new TerminalKey(a2b.getDesignation(), a2b.getSendstring(), a2b.getActionBarIndex());
				t.setButfileLine(a2b.getButfileLine());
				// The free-name check uses the designation, while the entry is stored under the
				// new key's name.
				if (get(a2b.getDesignation()) == null)
				{
					t.setActionBarIndex(++i);
					t.setButfileButton(true);
					put(t.getName(), t);
				}
					else
				{
					t.setActionBarIndex(++i);
					t.setButfileButton(true);
					put(t.getName() + "_0", t);
				}
			}
			else
			{
				// A button with no matching key becomes a key named after the button that sends
				// the button's send string.
				t = new TerminalKey(a2b.getName(), a2b.getSendstring());

				t.setButfileLine(a2b.getButfileLine());
				t.setSendstring(a2b.getSendstring());
				t.setActionBarIndex(++i);
				t.setButfileButton(true);
				put(get(t.getName()) == null ? t.getName() : t.getName() + "_0", t); // keeps a key file key of the same name
			}
		}

		// Each key learns the map key it sits under, including any "_0" suffix.
		for (Entry<String, TerminalKey> e : entrySet())
			e.getValue().setKey(e.getKey());
	}

	/**
	 * Returns the entry at a zero-based position in sorted key order by walking the keys, or null
	 * when index is negative or past the end.
	 */
	public TerminalKey get (int index)
	{
		int i = 0;
		TerminalKey t = null;
		for (String s : this.keySet())
		{
			if (i++ == index)
			{
				return this.get(s);
			}
		}

		return t;
	}

	public String toKeyfileString()
	{
		StringBuilder sb = new StringBuilder();

		for (Entry<String, TerminalKey> e : entrySet())
		{
			// Each button file entry is flagged in createMap and left out here; each remaining
			// entry writes one line, in key order.
			if ( e.getValue().isButfileButton())
				continue;

			sb.append(e.getValue().toKeyFileEntry() + "\n");
		}

		return sb.toString();
	}

}
