package se.valbero.janita.virtualkey;

import java.util.regex.Pattern;

/**
 * Each constant compiles its pattern once when the enum loads; SendstringParser tries the types in
 * declaration order.
 */
public enum SegmentType
{
	MNEMONIC(""),
	CTRL(""),
	MACRO(""),
	SRC(""),
	TXT(""),
	CARAT("");
	
	private Pattern pattern;
	
	private SegmentType(String p)
	{
		pattern = Pattern.compile(p);
	}
	public Pattern getPattern()
	{
		return pattern;
	}
}
