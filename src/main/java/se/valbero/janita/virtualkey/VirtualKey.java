package se.valbero.janita.virtualkey;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import se.valbero.janita.android.Database;
import se.valbero.janita.emulator.Emulator;
import se.valbero.janita.token.Token;
import se.valbero.janita.token.TokenType;

/**
 * A class that contains the representation of a virtual key such as F11, alt z et c.
 * The class consists of the key and the sendString, the one being represented on the screen
 * and the other what is sent to the host should the key be pressed.
 *
 * A Virtual Key usually has the format S_descriptor or C_Descriptor or simply just a dexcriptor.
 * S is for shift and C is for ctrl, underscore is just a separator.
 */
public class VirtualKey extends Parser implements ActionBarButtonItem
{
	public final static int DISPLAY_TEXT_INDEX = 12;
	public final static int KEY_TEXT_INDEX     = 13;
	public final static int SENDSTRING_INDEX   = 15;
	String TAG = "VirtualKeyTag";
	public int hostId;
	/**
	 * Shared by every instance. send looks entries up by the lowercased token text, so keys here
	 * must be stored lowercase to be found.
	 */
	public static Map<String, VirtualKey> virtualKeys = new TreeMap<>();
	private boolean local;
	public int actionBarIndex;
	private int id;
	private TokenType type;
	public String name;
	public boolean visible;
	/**
	 * A macro is text between two percent signs with no '<', '>' or '%' inside, e.g. "%wait%".
	 * "%a<b%" is not a macro.
	 */
	public final static Pattern MACRO_PATTERN    = Pattern.compile("\\%[^<>%]*\\%");
	/**
	 * Only lowercase letters and digits match, so "<esc>" is a mnemonic while "<ESC>" stays plain
	 * text.
	 */
	public final static Pattern MNEMONIC_PATTERN = Pattern.compile("\\<[a-z0-9]*\\>");

	public VirtualKey(String[] columns, int actionBarIndex)
	{
		setKey(columns[DISPLAY_TEXT_INDEX]);
		setValue(columns[SENDSTRING_INDEX]);
		setName(columns[KEY_TEXT_INDEX]);
		setActionBarIndex(actionBarIndex);
	}

	public VirtualKey(Cursor cursor)
	{
		setKey(cursor.getString(Database.INDEX_KEY));
		setName(cursor.getString(Database.INDEX_NAME));
		setValue(cursor.getString(Database.INDEX_SEND_STRING));
		setHostId(cursor.getInt(Database.INDEX_VIRTUAL_KEYS_HOST_ID));

		if(getValue().contains("%local%"))
			local = true;

		// parse must run first, because filling the gaps needs the token start positions it
		// records. super.fillInMissingCharacters() runs Parser's version, not the override in this
		// class.
		parse();
		super.fillInMissingCharacters();
		Log.i(TAG, "VirtualKey: cursor " + toString());
	}

	@Override
	public String toString()
	{
		return "VirtualKey{" +
				"hostId=" + hostId +
				", actionBarIndex=" + actionBarIndex +
				", name='" + name + '\'' +
				", key='" + key + '\'' +
				", value='" + value + '\'' +
				'}';
	}

	/**
	 * Constructor that builds a VirtualKey from the information contained in a string.
	 * @param string
	 */
	public VirtualKey(String string)
	{
		// Expects "descriptor;sendString". A string without ';' throws
		// ArrayIndexOutOfBoundsException at arr[1]. The descriptor doubles as the name.
		String arr[] = string.split(";");
		setKey(arr[0]);
		setName(arr[0]);
		setValue(arr[1]);
		if(value.contains("%local%")) local = true;
		parse();
		super.fillInMissingCharacters();
	}

	public VirtualKey(String key, String value)
	{
		if(value.contains("%local%")) 
			local = true;
		this.key = key;
		// Unescapes \< and \> before \\, then drops every double quote, so the quoted form written
		// by toLine reads back bare: "\"%key%tab\"" becomes %key%tab.
		this.value = value.replace("\\<", "<").replace("\\>", ">").replace("\\\\","\\").replace("\"", "");

		parse();
		super.fillInMissingCharacters();
	}
	
	public VirtualKey(String descriptor, String name, String definition, int actionBarIndex)
	{
		if(definition.contains("%local%")) 
			local = true;
		setName(name);
		setActionBarIndex(actionBarIndex);
		setKey(descriptor);
		setValue(definition.replace("\\<", "<").replace("\\>", ">").replace("\\\\","\\").replace("\"", ""));
		
		parse();
		super.fillInMissingCharacters();
	}

	/**
	 * Default constructor
	 */
	public VirtualKey()
	{
	}

	/**
	 * Sends the string of this key to the host computer through the emulator.
	 * @param emulator
	 */
	public void send(final Emulator emulator)
	{
		boolean sleep = false;
		String previousString = null;
		for(Integer key : tokenMap.keySet())
		{
			@SuppressWarnings("unused")
			int start = key;
			
			String str = tokenMap.get(key).getValue();

			// After %run%, %runwait% or %connectto%, the macro is joined to the following token.
			// For example, "%run%" + "calc" gives "%run%calc", which starts with "%" and is sent
			// as one macro.
			if(previousString != null)
			{
				str = previousString + str;
				previousString = null;
			}

			// If it names another virtual key, send that key. Some keys contain a series of key strokes.
			VirtualKey virtualKey = virtualKeys.get(str.toLowerCase());
			if(virtualKey != null)
			{
				virtualKey.send(emulator);
				continue;
			}

			// The value following a %wait% is the number of milliseconds to sleep.
			if(sleep)
			{
				sleep = false;
				try
				{
					// A value that is not a number, or an interrupt, skips the pause silently.
					// Either way the token itself is never sent.
					Thread.sleep(Long.parseLong(str));
				}
				catch(NumberFormatException | InterruptedException e)
				{
				}
				continue;
			}

			// If its a mnemonic, such as <esc>, <ctrl> or whatever.
			int[] send = MnemonicString.getSendValues(str);
			// Mnemonics are tried before the macro branch below.
			if(send != null)
			{
				emulator.sendWithMacro(send);
				continue;
			}

			if(str.startsWith("%"))
			{
				str = str.toLowerCase();
				// The key table is checked before the built-in macros, so a key named like
				// "%paste%" takes precedence. %noaction% returns at once, so the remaining tokens
				// and setLocal(false) are skipped.
				if(virtualKeys.get(str) != null)
					virtualKeys.get(str).send(emulator);
				else if(str.equals("%noaction%")) return;
				else if(str.equals("%wait%")) sleep = true;
				else if(str.equals("%key%")) continue;
				else if(str.equals("%run%") || str.equals("%runwait%") || str.equals("%connectto%")) previousString = str;
				else if(str.equals("%tx%")) continue;
				else if(str.equals("%local%")) continue;
				// Any other macro, %paste% included, is sent as it is.
				else
					emulator.sendWithMacro(str);
				continue;
			}
			
			if(str.startsWith("<")) emulator.sendWithMacro(MnemonicString.toString(str));
			else
			{
				Log.i(TAG, "send: str==" + str + "==value==" + this.value+ "==");

				// The prepended "<" lets a value starting with "esc>" match as well. Only when the
				// first match is "<esc>" is every such mnemonic in value replaced by ESC (octal
				// 33, 0x1B). The change stays in value, which getValue and toLine return.
				Matcher matcher = Pattern.compile("\\<[a-z1-4]{1,5}\\>").matcher("<" + this.value);
				if(matcher.find())
					if(matcher.group().equals("<esc>"))
						this.value = this.value.replaceAll("\\<[a-z1-4]{1,5}\\>", "\33");

				Log.i(TAG, "send: str==" + str + "==value==" + this.value+ "==");
				// Sends this plain segment; the tokens around it are sent by their own passes.
				emulator.sendWithoutMacro(str);
			}
		}

		// Reached after every token unless %noaction% returned early.
		emulator.setLocal(false);
	}
	
	/**
	 * Fills in the missing pieces of the value in the tokenMap, i.e. the non-mnemonic and non-macro characters.
	 */
	@Override
	protected void fillInMissingCharacters()
	{
		// Get the start indices of all macros and mnemonics.
		Integer[] ints = tokenMap.keySet().toArray(new Integer[0]);
		// Relies on tokenMap yielding start positions in ascending order. Each gap gets an
		// IndexValue with a null token, and end is exclusive. Example: "ab%wait%500" with one
		// token at 2..8 gives gaps 0..2 "ab" and 8..11 "500". An empty value with no tokens gives
		// one gap 0..0 holding "".
		List<IndexValue> indices = new ArrayList<>();

		// If the length of the ints array is zero, which could happen we create a value consisting of the whole value string.
		if(ints.length == 0) indices.add(new IndexValue(null, 0, value.length()));

		// If its one, the value can only be at the beginning or end of the value string
		else if(ints.length == 1)
		{
			if(ints[0] != 0)
				indices.add(new IndexValue(null, 0, ints[0]));
			// If the last index is not equal with the value length, ...
			if(tokenMap.get(ints[0]).getEnd() != value.length())
				indices.add(new IndexValue(null, tokenMap.get(ints[0]).getEnd(), value.length()));
		}
		else
		{
			// The loop stops one short of the last start. The gap after the last token is added on
			// the second-last pass.
			int prevEnd = 0;
			for(int i = 0; i < ints.length - 1; i++)
			{
				int start = ints[i];
				int end = tokenMap.get(start).getEnd();

				// At the second last index, add an IndexValue for the rest of the value after the last token.
				if(i == ints.length - 2)
				{
					int last = tokenMap.get(ints[i + 1]).getEnd();
					if(last != value.length())
						indices.add(new IndexValue(null, last, value.length()));
				}
				// If the next index does not follow directly on this end, add an IndexValue for the gap.
				if(ints[i + 1] != end)
					indices.add(new IndexValue(null, end, ints[i + 1]));

				// If it is the beginning of the value, add an IndexValue from the beginning of the string to the first index.
				if(i == 0 && start != prevEnd)
				{
					indices.add(new IndexValue(null, prevEnd, start));
					prevEnd = start;
				}
			}
		}

		// Gaps are collected first and put afterwards, keyed by start. A gap never starts where a
		// token does, so nothing is overwritten.
		for(IndexValue iv : indices)
		{
			iv.setValue(value.substring(iv.getStart(), iv.getEnd()));
			tokenMap.put(iv.getStart(), iv);
		}
	}
	
	/**
	 * Parses the element gen the value string which now can consist of a mixture of macros and mnemonics.
	 */
	private void parse()
	{
		// Begin with macros, because macros can contain mnemonics in them
		Matcher matcher = MACRO_PATTERN.matcher(value);
		while(matcher.find())
		{
			Token token = Macro.macroList.get(matcher.group());
			tokenMap.put(matcher.start(), new IndexValue(matcher.group(), token, matcher.start(), matcher.end()));
		}

		// Mnemonics are keyed by start too. A '<' never shares a start with a macro's '%', so
		// neither overwrites the other.
		matcher = MNEMONIC_PATTERN.matcher(value);
		while(matcher.find())
			tokenMap.put(matcher.start(), new IndexValue(matcher.group(), null, matcher.start(), matcher.end()));
	}


	public String toTokenString()
	{
		StringBuffer sb = new StringBuffer(key + "\n");
		for(int start : tokenMap.keySet())
			sb.append(tokenMap.get(start).getToken() + "\n");

		return sb.toString();
	}

	/**
	 * Returns a &quot;define:&quot;-line representation of this VirtualKey. Example:
	 * <pre>
	 *     	define: S_tab tx: "%key%tab"
	 * </pre>
	 * @return the line representation of this VirtualKey.
	 */
	public String toLine()
	{
		// loadVirtualKeys reads this back by dropping the first 8 characters and splitting on
		// "tx:". A value containing "tx:" splits differently.
		String s = getKey() + " tx: \"" + getValue() + "\"\n";
		return "define: " + s;
	}

	public String getKey()
	{
		return key;
	}

	public void setKey(String key)
	{
		this.key = key;
	}

	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	public TokenType getType()
	{
		return type;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getValueString()
	{
		StringBuilder sb = new StringBuilder();
		// Concatenates token and gap texts. Text between tokens appears only once the gaps have
		// been filled in.
		for(IndexValue val : tokenMap.values())
			sb.append(val.getValue());

		return sb.toString();
	}

	public boolean isLocal()
	{
		return local;
	}

	public void setLocal(boolean local)
	{
		this.local = local;
	}

	@Override
	public String getDesignation()
	{
		return getKey();
	}

	@Override
	public String getSending()
	{
		return getDefinition();
	}

	@Override
	public String getLongPress()
	{
		return "";
	}

	@Override
	public String getDefinition()
	{
		return getValueString();
	}

	@Override
	public synchronized int getActionBarIndex()
	{
		return actionBarIndex;
	}

	public synchronized void setActionBarIndex(int actionBarIndex)
	{
		this.actionBarIndex = actionBarIndex;
	}

	public ContentValues getContentValues(int keysFileId)
	{
		ContentValues contentValues = new ContentValues();
		contentValues.put(Database.KEY_NAME, getName());
		contentValues.put(Database.KEY_ACTION_BAR_INDEX, getActionBarIndex());
		// Stores the rebuilt token string rather than value, and writes no key column.
		contentValues.put(Database.KEY_SENDSTRING, getValueString());
		contentValues.put(Database.KEY_VIRTUAL_KEYS_HOST_ID, keysFileId);

		return contentValues;
	}

	@Override
	public boolean isVisible()
	{
		return visible;
	}

	public void setVisible(boolean visible)
	{
		this.visible = visible;
	}

	public int getHostId()
	{
		return hostId;
	}

	public void setHostId(int hostId)
	{
		this.hostId = hostId;
	}

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	/**
	 * A class to represent either a macro or a non-macro Token.
	 * If the token is a non-macro token, the getToken() value will be null.
	 */
	public static class IndexValue
	{
		String value;
		int start;
		int end;
		Token token;

		public IndexValue(String value, Token token, int start, int end)
		{
			this.token = token;
			this.value = value;
			this.start = start;
			this.end = end;
		}

		/**
		 * Used for gaps: token stays null and value is set later by fillInMissingCharacters.
		 */
		public IndexValue(String value, int start, int end)
		{
			this.value = value;
			this.start = start;
			this.end = end;
		}

		public String getValue()
		{
			return value;
		}

		public void setValue(String value)
		{
			this.value = value;
		}

		public int getStart()
		{
			return start;
		}

		public int getEnd()
		{
			return end;
		}

		public Token getToken()
		{
			return token;
		}

		@Override
		public String toString()
		{
			return "IndexValue [start=" + start + ", end=" + end + ", token=" + token + ", value=" + value + "]";
		}
	}
}
