package se.valbero.janita.token.macro;

import java.util.TreeMap;

/**
 * Converts string keys to upper case before they are stored in or looked up from the TreeMap.
 *
 */
public class MacroMap extends TreeMap<String, Macro> {

	@Override
	public Macro get(Object key) {
		// The key must be a String, or the cast throws. Both get and put upper-case the key, so
		// "%copy%" and "%COPY%" find the same entry.
		return super.get(((String)key).toUpperCase());
	}

	@Override
	public Macro put(String key, Macro value) {
		// Upper-cases with the default locale, the same conversion get uses, so stored and
		// looked-up keys match.
		return super.put(key.toUpperCase(), value);
	}
}
