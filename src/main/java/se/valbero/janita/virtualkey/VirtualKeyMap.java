package se.valbero.janita.virtualkey;

import android.database.Cursor;
import android.util.Log;

import java.util.Comparator;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import se.valbero.janita.android.Database;
import se.valbero.janita.emulator.Emulator;

/**
 * A TreeMap containig a set of virtual keys, i.e. they key portion describes the Key that, should it be pressed, the
 * string represented by the value is fired to the Host. The description of a VirtualKey can be found in the VirtualKey-
 * class JavaDoc.
 */
public class VirtualKeyMap extends TreeMap<String, VirtualKey>
{
	private static String TAG = "VirtualKeyMapTAG";

	/**
	 * Constructor the VirtualKeyMap taking an emulator, array of defualtDefinitions and virtualDefinitions as parameters. This
	 * constructor will look for common keys between the two arrays.
	 * @param emulator
	 * @param defaultDefinitions
	 * @param virtualDefinitions
	 */
	public VirtualKeyMap(Emulator emulator, String[] defaultDefinitions, String[] virtualDefinitions)
	{
		// Only this constructor orders keys with Comp. The others use plain String order.
		super(new Comp());
		// Order matters: the second pass looks up keys the first pass stored and skips any it
		// cannot find.
		loadVirtualKeys(defaultDefinitions);
		loadVirtualKeys(defaultDefinitions, virtualDefinitions);
	}

	public VirtualKeyMap(String[] definitions)
	{
		super();
		System.out.println("VirtualKeyMap.VirtualKeyMap() " + definitions.length);
		// Throws on an empty array.
		System.out.println(definitions[0]);
		loadVirtualKeys(definitions);
	}

	public VirtualKeyMap(Cursor cursor)
	{
		super();

		while(cursor.moveToNext())
		{
			String key = cursor.getString(Database.INDEX_KEY);
			String value = cursor.getString(Database.INDEX_SEND_STRING);
			int index = cursor.getInt(Database.INDEX_ACTION_BAR_INDEX);
			int fileId = cursor.getInt(Database.INDEX_VIRTUAL_KEYS_HOST_ID);
			String name = cursor.getString(Database.INDEX_NAME);
			VirtualKey virtualKey = new VirtualKey(key, name, value, index);
			put(virtualKey.getKey(), virtualKey);
		}
		Log.i(TAG, "VirtualKeyMap: cursor " + super.size());
	}

	/**
	 * Default constructor
	 */
	public VirtualKeyMap()
	{
		super();
	}

	@Override
	public VirtualKey get(Object key)
	{
		// Access is case-insensitive through lowercasing. A non-String key throws
		// ClassCastException, and a null key throws NullPointerException.
		return (super.get(((String) key).toLowerCase()));
	}

	@Override
	public VirtualKey remove(Object key)
	{
		return (super.remove(((String) key).toLowerCase()));
	}

	@Override
	public VirtualKey put(String key, VirtualKey value)
	{
		// A later definition with the same key, in any case, replaces the earlier one.
		return(super.put(key.toLowerCase(), value));
	}

	public String toKeyfileString()
	{
		StringBuilder sb = new StringBuilder();

		for(String key : keySet())
			sb.append(get(key).toLine());

		return sb.toString();
	}

	/**
	 * Load the virtual keys from the definitions parameter.
	 * @param defs
	 */
	public void loadVirtualKeys(String[] defs)
	{
		Log.i(TAG, "loadVirtualKeys: " + Log.getStackTraceString(new Exception()));
		int i = 0;
		for(String def : defs)
			Log.i(TAG, "loadVirtualKeys : " + ++i + " " + def);
		for(String line : defs)
		{
			// If the line starts with "define:", its a VirtualKey
			if(line.startsWith("define:"))
			{
				// Create string array containing the key definition in the first element, and the sendString in the second.
				String[] keyDef = line.substring(8).split("tx:");

				// "define:" is 7 characters, so substring(8) also drops the space after it.
				// "define: S_tab tx: \"%key%tab\"" gives "S_tab" and "\"%key%tab\"" after
				// trimming. A line without "tx:" throws at keyDef[1].
				VirtualKey vk = new VirtualKey(keyDef[0].trim(), keyDef[1].trim());
				vk.setName(vk.getKey());

				if(vk.getKey().equals("F1"))
					Log.i(TAG, "loadVirtualKeys: " + vk + " " + line);
				put(vk.getKey(), vk);
			}
			// ... or a DEFAULT key.
			else
			{
				VirtualKey vk = null;
				// Lines that do not split into exactly two parts on ';' are ignored.
				String[] s = line.split(";");

				if(s.length == 2)
				{
					try
					{
						vk = new VirtualKey(s[0].trim(), s[1].trim());
					}
					catch(Exception e)
					{
						Log.i(TAG, "loadVirtualKeys: " + Log.getStackTraceString(e));
						Log.i(TAG, "loadVirtualKeys: string==" + line + "==");
					}

					Log.i(TAG, "loadVirtualKeys else: " + vk);
					put(vk.getKey(), vk);
				}
			}
		}
	}

	/**
	 * Takes the lines of the file and creates the default virtual keys for the given <strong>definitions</strong>.
	 * The <strong>definitions</strong> array must consist of strings that look like the following:
	 * <p>
	 * &quot;F1;shift;F11&quot;
	 * </p>
	 * In the above example, the virtual key &quot;F11&quot; is also put under the key &quot;F1_S&quot;.
	 * @param file
	 * @param definitions
	 */
	public void loadVirtualKeys(String[] file, String[] definitions)
	{
		// For every string of the virtualDefiitions array...
		for(int i = 0; i < definitions.length; i++)
		{
			String[] defaultDefinitions = definitions[i].split(";");
			// The string structure of the defaultDefinitionss array should be: {keyCode, modifier, virtualKeyDescription}
			if(defaultDefinitions.length == 3)
			{
				// Create a StringBuilder and append the key code. If Shift is down, append _S. If Ctrl is down, it
				// gets more complicated. If Shift also was down, append C, i.e. _SC. Otherwise, append _C. Examples:
				// A value of F4;shift;F11 gives a key code of F4_S, whereas value of F4;shift ctrl;F11 gives F4_SC
				// (the order in the modifier string is irrelevant).
				StringBuilder keyCode = new StringBuilder(defaultDefinitions[0]);
				// Uses contains, so the modifier words may come in any order and among other text.
				boolean shift = defaultDefinitions[1].contains("shift");
				boolean ctrl = defaultDefinitions[1].contains("ctrl");
				if(shift) keyCode.append("_S");
				if(ctrl)
				//noinspection ConstantConditions
				if(shift)
					keyCode.append("C");
				else
					keyCode.append("_C");

				// Get the VirtualKey with the key defaultDefinitions[2].
				VirtualKey vk = get(defaultDefinitions[2]);
				// The same instance is stored under the new code too, so both entries share one
				// object and one name.
				if(vk != null)
				{
					vk.setName(vk.getKey());
					put(keyCode.toString(), vk);
				}
			}
		}
	}
	
	/**
	 * Number comparator class for the keys of the VirtualKeyMap.
	 * Necessary because Strings are sorted in the following order: F1, F11, F2, F3 ... By detecting and
	 * separation the integer-portion of the key, and applying the comparison of the integer-portion it is
	 * possible in this special case to achieve a sorted sequence.
	 */
	static class Comp implements Comparator<String>
	{
		/**
		 * An 'F' in either case followed by one or two digits, anywhere in the key: put stores
		 * keys lowercased.
		 */
		Pattern p = Pattern.compile("F[0-9]{1,2}", Pattern.CASE_INSENSITIVE);
		
		@Override
		public int compare(String s1, String s2)
		{
			Matcher m1 = p.matcher(s1);
			Matcher m2 = p.matcher(s2);

			if(m1.find())
			{
				if(!m2.find())
					return -1;
				
				// The digits of the matches are compared. F2 against F11 gives 2 - 11 < 0, so F2
				// sorts first; keys with the same number, such as f4 and f4_s, go by their text.
				// An F-key sorts before any non-F key.
				int i1 = Integer.parseInt(m1.group().substring(1));
				int i2 = Integer.parseInt(m2.group().substring(1));
				return i1 != i2 ? i1-i2 : s1.compareTo(s2);
			}
			else
			if(m2.find())
				return 1;

			// Two non-F keys go by their text.
			return s1.compareTo(s2);
		}
	}
}
