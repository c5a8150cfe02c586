package se.valbero.janita.virtualkey;

import java.util.Arrays;

import se.valbero.android.config.ActionActionBarButtonListItem2;
import se.valbero.janita.android.Enums;

/**
 * A named key and the send string it stands for, read from the key file or the button file.
 *
 * The key file holds lines such as <code>define: PF1 tx: "&lt;esc&gt;OP"</code>, or the compact
 * form <code>PF1tx:&lt;esc&gt;OP</code>. The button file holds <code>DATA:</code> lines. A key is
 * on the action bar, and visible, when its action bar index is above 0.
 */
public class TerminalKey implements Enums.ActionBarButtonListItem
{
	private static final String DEFINE = "define:";
	private static final String TX = "tx:";
	private static final String DATA = "DATA:";
	private static final String BUTFILE_START = "DATA: <esc>[7";
	private static final String BUTFILE_END = "<esc>\\";
	/** Fields 4 to 10 of the first block of a button file line, used when no line is stored. */
	private static final String BUTFILE_FIELDS = "0;0;0;0;0;0;0";

	private String name;
	private String designation;
	private String key;
	private String sendstring;
	private String butfileLine;
	private boolean butfileButton;
	private int actionBarIndex;
	private int index;
	private int positionIndex;

	/**
	 * Reads a key file line, either <code>define: NAME tx: "SEND"</code> or <code>NAMEtx:SEND</code>,
	 * or a button file line starting with <code>DATA:</code>.
	 *
	 * @throws IllegalArgumentException if the line is none of these, e.g. a comment or an empty
	 *                                  line
	 */
	public TerminalKey(String line)
	{
		if (line.startsWith(DATA))
		{
			ActionActionBarButtonListItem2 a2b = new ActionActionBarButtonListItem2(line);
			if (a2b.getName() == null || a2b.getSendstring() == null)
				throw new IllegalArgumentException("Not a button line: " + line);

			name = a2b.getName();
			designation = a2b.getDesignation();
			sendstring = a2b.getSendstring();
			actionBarIndex = a2b.getActionBarIndex();
			positionIndex = a2b.getPositionIndex();
			butfileLine = line;
			butfileButton = true;
			key = name;
			return;
		}

		String rest = line.startsWith(DEFINE) ? line.substring(DEFINE.length()) : line;
		int tx = rest.indexOf(TX);
		if (tx < 0)
			throw new IllegalArgumentException("Not a key line: " + line);

		name = rest.substring(0, tx).trim();
		if (name.isEmpty())
			throw new IllegalArgumentException("Key line without name: " + line);

		designation = name;
		key = name;
		sendstring = unquote(rest.substring(tx + TX.length()).trim());
	}

	public TerminalKey(String name, String send)
	{
		this.name = name;
		this.designation = name;
		this.key = name;
		this.sendstring = send;
	}

	public TerminalKey(String designation, String send, int barIndex)
	{
		this(designation, send);
		this.actionBarIndex = barIndex;
	}

	/**
	 * Removes one pair of enclosing double quotes, so that toKeyFileEntry gives the line back.
	 */
	private static String unquote(String s)
	{
		if (s.length() >= 2 && s.startsWith("\"") && s.endsWith("\""))
			return s.substring(1, s.length() - 1);

		return s;
	}

	/**
	 * The bytes this key sends, built by KeyParser from the send string. Whatever KeyParser throws
	 * is passed on.
	 */
	public byte[] getBytes()
	{
		return KeyParser.parse(sendstring);
	}

	/**
	 * The key file line of this key, without line end. Example:
	 * <pre>
	 *     define: PF1 tx: "&lt;esc&gt;OP"
	 * </pre>
	 */
	public String toKeyFileEntry()
	{
		return DEFINE + " " + name + " " + TX + " \"" + sendstring + "\"";
	}

	/**
	 * The button file line of this key as an action bar button, ending with "\n". The panel is
	 * -1, the column is the given action bar index and the row is 0. Fields that this key does
	 * not hold are taken from the stored button file line, or are 0 when there is none. Returns
	 * an empty string when the index is not above 0, since the key is then not on the action bar.
	 * Example for index 1:
	 * <pre>
	 *     DATA: &lt;esc&gt;[7;-1;1;0;0;0;0;0;0;0;0y 0;PF1;PF1;0;&lt;esc&gt;OP&lt;esc&gt;\
	 * </pre>
	 */
	@Override
	public String getButfileLine(int barIndex)
	{
		if (barIndex <= 0)
			return "";

		String fields = BUTFILE_FIELDS;
		String g0 = " 0";
		String g3 = "0";

		// The first 'y' ends the position block, which holds only numbers.
		int y = butfileLine == null ? -1 : butfileLine.indexOf('y');
		if (y > 0)
		{
			String[] positions = butfileLine.substring(0, y).split(";", -1);
			if (positions.length == 11)
				fields = String.join(";", Arrays.copyOfRange(positions, 4, 11));

			String[] names = butfileLine.substring(y + 1).split(";", -1);
			if (names.length >= 5)
			{
				g0 = names[0];
				g3 = names[3];
			}
		}

		return BUTFILE_START + ";-1;" + barIndex + ";0;" + fields + "y"
				+ g0 + ";" + getDesignation() + ";" + name + ";" + g3 + ";" + sendstring + BUTFILE_END + "\n";
	}

	@Override
	public String getName()
	{
		return name;
	}

	@Override
	public String getDesignation()
	{
		return designation;
	}

	/**
	 * The key this key is stored under in a TerminalKeyMap.
	 */
	public String getKey()
	{
		return key;
	}

	public void setKey(String key)
	{
		this.key = key;
	}

	@Override
	public String getSendstring()
	{
		return sendstring;
	}

	public void setSendstring(String sendstring)
	{
		this.sendstring = sendstring;
	}

	/**
	 * Same as getSendstring.
	 */
	@Override
	public String getValue()
	{
		return sendstring;
	}

	public void setButfileLine(String butfileLine)
	{
		this.butfileLine = butfileLine;
	}

	public boolean isButfileButton()
	{
		return butfileButton;
	}

	public void setButfileButton(boolean butfileButton)
	{
		this.butfileButton = butfileButton;
	}

	@Override
	public boolean isVisible()
	{
		return actionBarIndex > 0;
	}

	@Override
	public int getActionBarIndex()
	{
		return actionBarIndex;
	}

	@Override
	public void setActionBarIndex(int actionBarIndex)
	{
		this.actionBarIndex = actionBarIndex;
	}

	/**
	 * Adds the given amount, which may be negative, to the action bar index.
	 */
	@Override
	public void alterActionBarIndex(int increment)
	{
		this.actionBarIndex += increment;
	}

	@Override
	public int getIndex()
	{
		return index;
	}

	@Override
	public void setIndex(int index)
	{
		this.index = index;
	}

	/**
	 * (panel * 1000) + (row * 100) + column of the button file line this key was read from, or 0.
	 */
	@Override
	public int getPositionIndex()
	{
		return positionIndex;
	}
}
