/*
 * Base for parsers that split a value string into spans. tokenMap holds IndexValue spans keyed and
 * ordered by start offset. After subclasses record the matched spans, fillInMissingCharacters adds
 * a span for each gap so the map covers value from 0 to its length.
 */
package se.valbero.janita.virtualkey;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public abstract class Parser
{
	protected String key;
	protected String value;
	protected Map<Integer, VirtualKey.IndexValue> tokenMap = new TreeMap<Integer, VirtualKey.IndexValue>();
	protected List<se.valbero.janita.token.Token> tokens = new ArrayList<se.valbero.janita.token.Token>();



	/**
	 * Fill in the characters that were not matched by pushing them into the <code>tokenMap</code>
	 */
	protected void fillInMissingCharacters() 
	{
		// Assumes value is set and the recorded spans do not overlap; the keys come out in
		// ascending start order because tokenMap is a TreeMap.
		Set<Integer> set = tokenMap.keySet();
		Integer[] intArr = set.toArray(new Integer[0]);
		List<VirtualKey.IndexValue> valueList = new ArrayList<VirtualKey.IndexValue>();

		// With no spans the whole value becomes one gap; with one span, the gaps before and after
		// it are added when non-empty.
		switch(intArr.length)
		{
		case 0:
			valueList.add(new VirtualKey.IndexValue(null, 0,value.length()));
			break;
			
		case 1:
			
			// Add missing from 0 to start of intArr[0]
			if (intArr[0] != 0)
				valueList.add(new VirtualKey.IndexValue(null, 0, intArr[0]));
		
			if (tokenMap.get(intArr[0]).getEnd() != value.length())
				valueList.add(new VirtualKey.IndexValue(null, tokenMap.get(intArr[0]).getEnd(), value.length()));
			break;
				
		default:
			// e.g. value length 10 with spans [2,4) and [6,8) yields gaps [0,2), [4,6) and [8,10).
			int i = 0;
			
			if (tokenMap.get(intArr[0]).getStart() != 0)
			{
				valueList.add(new VirtualKey.IndexValue(value.substring(0,tokenMap.get(intArr[0]).getStart()), 0,tokenMap.get(intArr[0]).getStart()));
				intArr = tokenMap.keySet().toArray(new Integer[0]);
			}
			
			for (i = 0; i < intArr.length-1; i++)
			{
				VirtualKey.IndexValue current = tokenMap.get(intArr[i]);
				VirtualKey.IndexValue next = tokenMap.get(intArr[i+1]);
				
				if (current.getEnd() != next.getStart())
					valueList.add(new VirtualKey.IndexValue(value.substring(current.getEnd(), next.getStart()), current.getEnd(), next.getStart() ));
				
			}
			
		
			// After the loop i is the last index, so the trailing gap starts at the last span's
			// end.
			if (tokenMap.get(intArr[intArr.length-1]).getEnd() != value.length())
				valueList.add(new VirtualKey.IndexValue(value.substring(tokenMap.get(intArr[i]).getEnd(), value.length()), tokenMap.get(intArr[i]).getEnd(), value.length()));
			break;
		}
		
		// Gaps go into tokenMap only after all have been found, so the key array read above is not
		// changed while in use; each gap's text is reset from its offsets.
		for (VirtualKey.IndexValue iV : valueList)
		{
			iV.setValue(value.substring(iV.getStart(), iV.getEnd()));
			tokenMap.put(iV.getStart(), iV);
		}
	}
	
}
