/*
 * Helpers for expanding macros against the emulator screen. They match a name followed by '%' as a
 * prefix, pull out the text up to the next '%', and read one screen cell by linear position. Every
 * public entry point funnels into doit, and the entry points differ only in the run flag.
 */
package se.valbero.janita.virtualkey;

import se.valbero.janita.android.AnitaAndroid;

public class MacroString
{
	/**
	 * Returns the length of start plus '%' when string begins with it, ignoring case, else 0; e.g.
	 * start "ROW" on "row%5" gives 4, the offset just past the '%'.
	 */
	private static int matchMacro(String string, String start)
	{
		String mnText = start + "%";
		int mnLen = mnText.length();
		
		if (mnLen > string.length())
			return 0;
		
		String startOfText = string.substring(0, mnLen);
		
		return (mnText.equalsIgnoreCase(startOfText)) ? mnLen : 0;
	}

	/**
	 * Returns the text from start up to, not including, the next '%', or to the end when none
	 * follows; e.g. ("12%x", 0) gives "12".
	 */
	private static String eat(String string, int start)
	{
		int eat = string.indexOf('%', start);
		
		if (eat != -1)
			return string.substring(start, eat);
		else
			return string.substring(start);
	}
	
	/**
	 * The two-argument forms pass null for cleankeys and token.
	 */
	public static String toString(AnitaAndroid janita, String string)
	{
		return toString(janita, string, null, null);
	}
	
	public static String toString(AnitaAndroid janita, String string, String[] cleankeys, String[] token)
	{
		return doit(false, janita, string, cleankeys, token);
	}
	
	public static String runString(AnitaAndroid janita, String string)
	{
		return runString(janita, string, null, null);
	}
	
	public static String runString(AnitaAndroid janita, String string, String[] cleankeys, String[] token)
	{
		return doit(true, janita, string, cleankeys, token);
	}
	
	private static String doit(boolean run, AnitaAndroid janita, String string, String[] cleankeys, String[] token)
	{
		return "";
	}
	
	/**
	 * Splits pos into row and column by the column count, e.g. 80 columns and pos 165 give row 2,
	 * column 5; a zero cell reads as a space.
	 */
	static char GetCharFromScreen(AnitaAndroid janita, int pos)
	{
		int row = pos/janita.getMaxCols();
		int col = pos - row * janita.getMaxCols();
		
		char ch = janita.getScreen().getChars()[row][col];
		
		return (ch != 0) ? ch : ' ';
	}

}
