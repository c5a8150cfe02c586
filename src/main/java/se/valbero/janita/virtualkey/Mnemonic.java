/*
 * A token bound to one key name; its replacement code comes from the shared
 * MnemonicString.MNEMONICS table.
 */
package se.valbero.janita.virtualkey;

import java.util.Arrays;

import se.valbero.janita.emulator.Emulator;
import se.valbero.janita.janita;

public class Mnemonic extends se.valbero.janita.token.Token
{
	protected int[] ints;
	private String key;
	
	public Mnemonic(String keyName, se.valbero.janita.token.Token next, janita janita, String string)
	{
		super(janita, next,string);
		key = keyName;
	}

	
	/**
	 * Builds a fresh one-element array holding the table's code for the key, or returns null when
	 * the name is absent; the lookup is case-sensitive.
	 */
	public int[] replaceWith()
	{
		int[] ints = new int[1];
		Character mapValue = MnemonicString.MNEMONICS.get(key);
		
		if (mapValue == null)
			return null;
		ints[0] = mapValue;
		
		return ints;
	}


	@Override
	public String toString()
	{
		return "Mnemonic [ints=" + Arrays.toString(ints) 
				+ ", key=" + key + "]";
	}


	@Override
	public se.valbero.janita.token.Token action(Emulator emulator)
	{
		return null;
	}
	
	

}
