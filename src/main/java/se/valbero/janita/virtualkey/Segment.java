package se.valbero.janita.virtualkey;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Segment
{
	private String text;
	private int start;
	private List<Character> charList = new ArrayList<Character>();
	
	public Segment(int start)
	{
		this.setStart(start);
	}
	
	public Segment(SegmentType st, String text, int start)
	{
		this.setText(text);
		this.setStart(start);
		parse(st);
		
	}
	
	public byte[] getBytes()
	{
		byte[] retval = new byte[charList.size()];
		
		int i = 0;
		for ( char c : charList)
			retval[i++] = (byte) (c & 0x1f);
		
		return retval;
	}
	
	public List<Character> getCharList() 
	{
		return charList;
	}

	public String getStringList()
	{
		StringBuilder sb = new StringBuilder();
		
		for (Character c : charList) { sb.append(c); }
		
		return sb.toString();
	}
	/**
	 *<pre> 
	 * Run the parser on this segment
	 * 
	 * 
	 * Depending on the type of the segment, add the parse results to charList
	 * <ul>
	 * <li><code>TXT</code> Put every character into charList
	 * <li><code>CTRL</code> Put the control value of the character at index 6 into charList
	 * <li><code>CARAT</code> Put the control value of the character after the carat into charList
	 * <li><code>MNEMONIC</code> Find and apply the replacement
	 * </ul>
	 * </pre>
	 * @param st The SegmentType @see {@link SegmentType} 
	 */
	public void parse (SegmentType st)
	{
		switch (st)
		{
		
		case TXT:
			for ( int f = 0 ; f < text.length() ; f++ )
				charList.add(text.charAt(f));
			break;
	
		case CTRL:
			charList.add((char) (text.toLowerCase().charAt(6) & 0x1f));
				
			break;
			
		case CARAT:
			charList.add((char) (text.charAt(1) & 0x1f));
			
			break;
			
		case MNEMONIC:
			for ( String s : this.text.split(""))
			{
				if (s.length() == 0)
					continue;
				
				try 		{	s = s.toLowerCase();
								if (s.startsWith("")) 
									charList.add((char) (s.charAt(5)& 0x1f));
								else
									charList.add ((char) Integer.parseInt(s, 16));	
							} 	
								
				catch (Exception e ) 
				{
					Character c = MnemonicString.MNEMONICS.get(s);
					if (c != null)
						charList.add(c);
				}
		
			}
			break;
		}
	}


	public String getText()
	{
		return text;
	}

	public void setText(String text)
	{
		this.text = text;
	}

	public int getStart()
	{
		return start;
	}

	public void setStart(int start)
	{
		this.start = start;
	}

	public int getEnd()
	{
		return this.start + this.text.length();
	}
	
}
