/*
 * Turns a send string into the list of characters to transmit. Every SegmentType pattern is
 * matched over the whole string, and each match becomes a Segment keyed by its start in a TreeMap.
 * Runs of characters that no pattern covered become text segments. The characters of all segments
 * are then concatenated in start order.
 */
package se.valbero.janita.virtualkey;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SendstringParser
{
	String tag = "SendstringParser";

	public static List<Character> parseSendsting(String sendstring)
	{
		int strLen = sendstring.length();
		// One flag per input character, set to 1 once a segment covers it.
		int[] characterIsInSegment = new int[strLen];


// Find segments
		Map<Integer, Segment> segmentMap = new TreeMap<>();

		SegmentType[] segTypes = SegmentType.values();
// Fill map to create segments
		int maxEnd = -1;
		for ( SegmentType st : segTypes)
		{
			Pattern p = st.getPattern();
			Matcher m = p.matcher(sendstring);

// Create segments
			while (m.find())
			{
				int startPos = m.start();

				// A later type's match at the same start replaces the earlier segment there.
				segmentMap.put(startPos, new Segment(st, m.group(), startPos));

// Mark the characters covered by the segment
				for (int i = startPos; i < (startPos + m.group().length()); i++)
				{
					characterIsInSegment[i] = 1;
					maxEnd = Math.max(maxEnd, i);
				}
			}
		}

		int i = 0;
		Segment s = null;
		int saveSegment = 0;

//find unmatched characters
		for (i = 0; i < strLen; i++)
		{
			// A run of uncovered characters opens a segment at its first index, and the next
			// covered character closes it; e.g. uncovered 0-2 then covered 3 gives text
			// substring(0, 3).
			if (characterIsInSegment[i] == 0)
			{
				if (s == null)
				{
					s = new Segment(i);
					saveSegment = i;
				}
			}
			else
			{
				if (s != null)
				{
//Create text segment from the unmatched characters
					s.setText(sendstring.substring(saveSegment, i));
					s.parse(SegmentType.TXT);
					segmentMap.put(saveSegment, s);
					for (int l = saveSegment; l < s.getEnd(); l++)
						characterIsInSegment[l] = 1;
					s = null;
				}
			}
		}

// Added unhandled tail
		if (maxEnd < sendstring.length())
		{
			// Everything after the last covered character becomes a text segment keyed at maxEnd,
			// which places it after every match starting earlier; with no matches maxEnd is -1 and
			// the whole string is one segment.
			segmentMap.put(maxEnd, new Segment(SegmentType.TXT, sendstring.substring(maxEnd + 1, sendstring.length()), maxEnd + 1));
			Segment tail = segmentMap.get(maxEnd);
			for (i = saveSegment; i < tail.getEnd(); i++)
				characterIsInSegment[i]=1;
		}

//Collect the characters in segment order ----------------------------------------------------------
		List<Character> charList = new ArrayList<>();

		// TreeMap iteration gives ascending start positions, so characters come out in string
		// order.
		for (Integer position : segmentMap.keySet())
		{
			Segment seg = segmentMap.get(position);
			System.out.println("===");
			for (Character c : seg.getCharList())
				charList.add(c);
		}

		return charList;

	}
}
