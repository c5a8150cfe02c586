/*
 * Abstract base for chained send tokens. Each token holds a name, an optional text value and a
 * link to the next token, and subclasses act on an OutputStream through action. A single static
 * TOKEN_MAP, shared by all subclasses, registers tokens by text.
 */
package se.valbero.janita.virtualkey;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public abstract class Token
{
	/**
	 * Keyed by text in a TreeMap, so lookups and registrations need a non-null text.
	 */
	private static Map<String, Token> TOKEN_MAP = new TreeMap<String, Token>();
	
	
	protected String name;
	protected Token next;
	protected OutputStream output;
	protected String textValue;
	protected List<Integer> sendList = new ArrayList<Integer>();


	public Token(){
	}
	
	public Token(String name,Token next){
		this.name = name;
		this.next = next;
	}
	
	public static Token getToken (String text)
	{
		return TOKEN_MAP.get(text);
	}
	
	/**
	 * Returns the token previously registered under text, or null; a repeat registration replaces
	 * it.
	 */
	public static Token putToken(String text, Token token)
	{
		System.out.println("Token.putToken()");
		return TOKEN_MAP.put(text, token);
	}

	public Token getNext()
	{
		return next;
	}
	
	public void setNext(Token next)
	{
		this.next = next;
	}
	public String getName()
	{
		return name;
	}
	
	public void setName(String name)
	{
		this.name = name;
	}

	abstract public Token action(OutputStream output);

	public String getTextValue()
	{
		return textValue;
	}

	public void setTextValue(String textValue)
	{
		this.textValue = textValue;
	}
	
	@Override
	public String toString()
	{
		// Concatenating next calls its toString, so one token prints the whole chain after it.
		return "Token [name=" + name 
			+ ", next=" + next
			+ ", textValue=" + textValue  + "]";
	}

}
