/*
 * Translates send-string notation into character codes. MNEMONICS maps names to codes and backs
 * getSendValues, which resolves a lone backslash or a bracketed name to a one-element code array.
 * toString rewrites bracketed escapes inside a longer string, including two-digit hex forms
 * decoded with toHex.
 */
package se.valbero.janita.virtualkey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MnemonicString
{
	public static Map<String, Character> MNEMONICS = new HashMap<String, Character>();
	
	static
	{
		// HashMap keys are unique, so a name put twice keeps only its last code; "null" here is
		// the four-letter word, not a null key.
		MNEMONICS.put("", (char)0);
		MNEMONICS.put("null", (char)0);
		MNEMONICS.put("", (char)1);
		MNEMONICS.put("", (char)2);
		MNEMONICS.put("", (char)3);
		MNEMONICS.put("", (char)4);
		MNEMONICS.put("", (char)5);
		MNEMONICS.put("", (char)6);
		MNEMONICS.put("", (char)7);
		MNEMONICS.put("", (char)8);
		MNEMONICS.put("", (char)9);
		MNEMONICS.put("tab", (char)9);
		MNEMONICS.put("", (char)10);
		MNEMONICS.put("", (char)11);
		MNEMONICS.put("form", (char)12);
		MNEMONICS.put("", (char)13);
		MNEMONICS.put("", (char)14);
		MNEMONICS.put("", (char)15);
	    MNEMONICS.put("", (char)16);
		MNEMONICS.put("", (char)17);
		MNEMONICS.put("", (char)18); 
		MNEMONICS.put("", (char)19);
		MNEMONICS.put("", (char)20);
		MNEMONICS.put("", (char)21);
		MNEMONICS.put("", (char)22);
		MNEMONICS.put("sync", (char)22);
		MNEMONICS.put("", (char)23);
		MNEMONICS.put("can", (char)24);
		MNEMONICS.put("", (char)25);
		MNEMONICS.put("sub", (char)26);
		MNEMONICS.put("", (char)27);
		MNEMONICS.put("", (char)28);
		MNEMONICS.put("", (char)29);
		MNEMONICS.put("", (char)30);
		MNEMONICS.put("", (char)31);
		MNEMONICS.put("del", (char)127);
		MNEMONICS.put("", (char)155);
		MNEMONICS.put("\\", (char)92);
		
	}
	
	private static final String mnemonic_names[] =
	{
	"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
	"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
	};
	
	private static final String ctrl = "";
	
	private static final char mnemonic_values[] =
	{
	};
	
	/**
	 * Expects a non-null string; a lone backslash is answered directly with its code 92.
	 */
	public static int[] getSendValues(String orgSend)
	{
		if (orgSend.equals("\\"))
			return new int[] {92};
		
		// Only bracketed forms are looked up; anything else returns null.
		if (!orgSend.startsWith("<"))
			return null;
		
		// Every angle bracket is removed, not just the outer pair; e.g. "<tab>" becomes "tab" and
		// yields {9}, while a name missing from MNEMONICS (case-sensitive) gives null.
		orgSend = orgSend.replace("<", "").replace(">", "");
		
		int[] ints = new int[1];
		
		if (!MNEMONICS.containsKey(orgSend))
			return null;
		ints[0] = MNEMONICS.get(orgSend);
		
		return ints;
	}
	
	/**
	 * Walks the string once, replacing each recognised escape that starts with '<' by one
	 * character and copying every other character unchanged; an unrecognised '<' is copied as is.
	 */
	public static String toString(String string)
	{
		int len = string.length();
	
		String retval = "";
		List<Integer> list = null;
		
		for (int i = 0; i != len; i++)
		{
			char ch = string.charAt(i);
			
			// At least two characters must follow '<'; each branch below checks its own length
			// before reading further.
			if (ch == '<' && i + 2 < len)
			{
				String temp = string.substring(i + 1);
			
				int j;
				for (j = 0; j != mnemonic_names.length; j++)
				{
					if (temp.length() < mnemonic_names[j].length())
						continue;
					
					String tempmnemonic = temp.substring(0, mnemonic_names[j].length());
					
					if (!mnemonic_names[j].equalsIgnoreCase(tempmnemonic))
						continue;
					
					
					
					// Advancing i by the name length, plus the loop's own increment, skips '<' and
					// the matched name.
					i += mnemonic_names[j].length();
					ch = mnemonic_values[j];
					
					break;
				}
				
				if (j == mnemonic_names.length)
				{
					if (temp.length() >= 7 && temp.charAt(6) == '>' && "".equalsIgnoreCase(temp.substring(0, 5)))
					{
						i += 7;
						ch = (char)(temp.charAt(5) & 0x1f);
					}
					else if (temp.length() >= 3 && temp.charAt(2) == '>')
					{
						// e.g. "<1B>" gives 1 * 16 + 11 = 27, and i += 3 plus the loop increment
						// moves past "1B>".
						char ch1 = toHex(temp.charAt(0));
						char ch2 = toHex(temp.charAt(1));
						
						if (ch1 != 16 && ch2 != 16)
						{
							i += 3;
							ch = (char)(ch1 * 16 + ch2);
						}
					}
				}
			}
			
			// The first character above 0x7f starts a parallel integer list seeded with every
			// character already in retval; later characters above 0x7f are appended to it.
			if (ch > 0x7f)
			{
				if (list == null)
				{
					list = new ArrayList<Integer>();
					for (int j = 0; j < retval.length(); j++)
						list.add(new Integer((char)retval.charAt(j)));
				}
				
				list.add(new Integer(ch));
			}
			
			retval += ch;
		}
		
		if (list != null)
		{
			
			int[] poutbuf = new int[list.size()];
			int k = 0;
			
			for (Iterator<Integer> iterator = list.iterator(); iterator.hasNext();)
			{
				Integer integer = iterator.next();
			
				poutbuf[k] = integer.intValue();
				k++;
			}
		}
		
		return retval;
	}

	/**
	 * Returns 0-15 for a hex digit in either case, e.g. 'B' is 0x42, its low nibble 2 plus 9 gives
	 * 11; any other character comes back as its low byte.
	 */
	public static char toHex(char ch)
	{
		// Number
		if (ch >= '0' && ch <= '9')
        	ch -= '0';
        // Uppercase letters
        else if (ch >= 'A' && ch <= 'F')
            ch = (char)((ch & 0xf) + 9);
        // Lowercase letters
        else if (ch >= 'a' && ch <= 'f')
            ch = (char)((ch & 0xf) + 9);
        else
            ch &= 0xff;
		
        return ch;
	}
}
