/*
 * Builds and holds a pair of lookup tables that convert between a terminal host's 8-bit character
 * set and Unicode. loadParameterValues must run first. It picks a source table from the Charsets
 * interface by a 1-based selection number and copies it into xlateToUnicode. It then derives the
 * reverse table xlateToHost, and for 7-bit ASCII overlays a national variant read from Android
 * resources. toUnicode and toHost read those tables, while the two-argument toUnicode reads the
 * Charsets tables directly; the selected set lives in the static c_charset, shared by every
 * instance.
 */
package se.valbero.janita;

import android.content.Context;
import android.util.Log;

import se.valbero.janita.android.R;
import se.valbero.janita.unicode.Charsets;

/** Translation between character sets. */
public class Translate implements Charsets
{
    /**
     * Host byte to Unicode, 256 entries indexed by the host code; filled by loadParameterValues
     * and patched by sevenBitCorrections.
     */
    private char        xlateToUnicode[];
    /**
     * Reverse table indexed by Unicode value below xlateToHostSize, holding the host byte; 0 means
     * no mapping, so an unmapped character converts to NUL.
     */
    private char        xlateToHost[];

    public static final int xlateToUnicodeSize = 256;
    /**
     * Twice the host range, so Unicode values up to 0x1FF have a direct slot in xlateToHost.
     */
    public static final int xlateToHostSize = 2 * xlateToUnicodeSize;

    /** Names of character sets supported */
    public static String sListOfCharacterSetChoice[] = { 
    	"7-bit ASCII (DEC National)",
    	"8-bit DEC Multinational",
    	"ISO 8859 (WINDOWS)", 
    	"IBM PC 850 - Multilingual(Latin I)",
    	"IBM PC 437 - English",
    	"ISO 8859-2",
    	"IBM PC 852 - Slavic(Latin II)",
    	"IBM PC 865 - Nordic",
    	"ISO 8859-5 - Cyrillic",
    	"ISO 8859-7 - Greek",
    	"ISO 8859-3 - South European",
    	};
    
    /** MIME names for all supported character sets */
    public static String CHARSET_MIMES[] = { 
    	null,
    	null,
    	"ISO-8859-1",
    	"cp850",
    	"csPC8CodePage437",
    	"ISO-8859-2",
    	"cp852",
    	"cp865",
    	"ISO-8859-5",
    	"ISO-8859-7",
    	"ISO-8859-3",
    };
    
    private boolean runningSSH;
    static private String tag = "TranslateTag";
    static public final int CS_US_ASCII = 1;
    static public final int CS_MULTINATIONAL = 2;
    static public final int CS_ISO8859_1 = 3;
    static public final int CS_IBMPC = 4;
    /**
     * Equals selection 3 in the name list, which falls to the identity mapping in
     * loadParameterValues.
     */
    static public final int CS_DEFAULT = CS_ISO8859_1;
    static public final int CS_PC437 = CS_IBMPC + 1;
    /**
     * Same value as CS_IBMPC, so code page 850 is selection 4.
     */
    static public final int CS_PC850 = CS_IBMPC;

    static public final int CS_ISO8859_2 = 6;
    static public final int CS_PC852 = 7;
    static public final int CS_PC865 = 8;
    /**
     * Selections 9 to 11 are shifted up by 3 in loadParameterValues to reach these values.
     */
    static public final int CS_ISO8859_5 = 12;
    static public final int CS_ISO8859_7 = 13;
    static public final int CS_ISO8859_3 = 14;
    
    /**
     * Graphics sets numbered after CS_PC865; only the two-argument toUnicode handles them.
     */
    static public final int CS_DECGRAPHICS = CS_PC865 + 1;
    static public final int CS_WYSE60GRAPHICS = CS_DECGRAPHICS + 1;
    static public final int CS_WYSE30GRAPHICS = CS_WYSE60GRAPHICS + 1;
    
    
    /**
     * Static, so the latest loadParameterValues call on any instance sets it for all; after
     * loading it holds the 1-based selection number, not the shifted value.
     */
    static public int c_charset;
    
    
    public static boolean debug = false;
	/** Conversion table for 7-bit ASCII */
    public static int sevenbitTranslate[];
    
    private String currentCharset;
    /**
     * Null for the two DEC selections, whose CHARSET_MIMES entries are null.
     */
    private String currentCharsetMIMEName;
    private Context context;
    
    /**
     * The context is kept for reading national variant arrays from resources in
     * sevenBitCorrections.
     */
    public Translate(Context ctx){
    	context = ctx;
    }

    /** True if the current character set is an IBM PC code page */
    public boolean isPC()
    {
        // Because c_charset holds the selection number, this matches selections 4, 5, 7 and 8;
        // CS_PC850 equals CS_IBMPC, so that test repeats the value 4.
        if (c_charset==CS_PC437) return true;
        if (c_charset==CS_PC850) return true;
        if (c_charset==CS_PC852) return true;
        if (c_charset==CS_PC865) return true;
        return false;
    }

   
	/** Convert a numeric string (decimal, 0x hex or octal) to a character */
	private char toChar(String hex) {
		Integer i;
		try {
			// Integer.decode accepts decimal, 0x or # hex and leading-zero octal, so "65", "0x41"
			// and "0101" all give 'A'; anything else yields char 0, and the cast keeps only the
			// low 16 bits.
			i = Integer.decode(hex);
		} catch (NumberFormatException nfe) {
			return (char) 0;
		}
		return (char) i.intValue();
	}
    
    /** Load the translation tables for the given character set and national variant */
    public void loadParameterValues(int value, int seven){
    
        c_charset = value;
        // value is 1-based, so it indexes the MIME table at value-1; a value outside 1 to 11
        // throws ArrayIndexOutOfBoundsException here.
        currentCharsetMIMEName = CHARSET_MIMES[value-1];
        // Example: selection 9 becomes 12 (CS_ISO8859_5), 10 becomes 13 and 11 becomes 14; values
        // 1 to 8 already equal their CS_ constants.
        if (c_charset > CS_PC865){
        	/* Due to a gap in the definitions of CS_*, skip +1..+3 */
        	c_charset+=3;
        }
      	switch (c_charset) {
            case (CS_MULTINATIONAL):
                currentCharset = sListOfCharacterSetChoice[1];
                xlateToUnicode = new char[xlateToUnicodeSize];
                System.arraycopy(multinationaltoUnicode, 0, xlateToUnicode, 0, xlateToUnicodeSize);
                break;
                
             case (CS_IBMPC):
                currentCharset = sListOfCharacterSetChoice[3];
                /* Load codepage 850 */
                xlateToUnicode = new char[xlateToUnicodeSize];
                System.arraycopy(ibm850toUnicode, 0, xlateToUnicode, 0, xlateToUnicodeSize);
                break;
                
            case (CS_US_ASCII):
            case (CS_PC437):
                // Both 7-bit ASCII and PC 437 start from code page 437; only the display name
                // differs.
                currentCharset = sListOfCharacterSetChoice[c_charset == CS_US_ASCII ? 0 : 4];
                /* Load codepage 437 */
                xlateToUnicode = new char[xlateToUnicodeSize];
                // A copy is made because sevenBitCorrections may then overwrite entries, which
                // must not reach the shared ibm437toUnicode table.
                System.arraycopy(ibm437toUnicode, 0, xlateToUnicode, 0, xlateToUnicodeSize);
                break;
                
              case CS_ISO8859_2:
                currentCharset = sListOfCharacterSetChoice[5];
                xlateToUnicode = new char[xlateToUnicodeSize];
                System.arraycopy(iso8859_2toUnicode, 0, xlateToUnicode, 0, xlateToUnicodeSize);
                break;
                
            case CS_PC852:
                currentCharset = sListOfCharacterSetChoice[6];
                /* Load codepage 852 */
                xlateToUnicode = new char[xlateToUnicodeSize];
                System.arraycopy(ibm852toUnicode, 0, xlateToUnicode, 0, xlateToUnicodeSize);
                break;
                
            case CS_PC865:
                currentCharset = sListOfCharacterSetChoice[7];
                /* Load codepage 865 */
                xlateToUnicode = new char[xlateToUnicodeSize];
                System.arraycopy(ibm865toUnicode, 0, xlateToUnicode, 0, xlateToUnicodeSize);
                break;

            case CS_ISO8859_5:
                currentCharset = sListOfCharacterSetChoice[8];
                xlateToUnicode = new char[xlateToUnicodeSize];
                System.arraycopy(iso8859_5toUnicode, 0, xlateToUnicode, 0, xlateToUnicodeSize);
                break;
                
            case CS_ISO8859_7:
                currentCharset = sListOfCharacterSetChoice[9];
                xlateToUnicode = new char[xlateToUnicodeSize];
                System.arraycopy(iso8859_7toUnicode, 0, xlateToUnicode, 0, xlateToUnicodeSize);
                break;
                
            case CS_ISO8859_3:
                currentCharset = sListOfCharacterSetChoice[10];
                xlateToUnicode = new char[xlateToUnicodeSize];
                System.arraycopy(iso8859_3toUnicode, 0, xlateToUnicode, 0, xlateToUnicodeSize);
                break;

            // Reached for selection 3 (ISO 8859-1) and any value not listed, mapping each byte to
            // the same Unicode value.
            default:
                /* Identity mapping, the same as what the ISO8859-1 table says */
                currentCharset = sListOfCharacterSetChoice[2];
                xlateToUnicode = new char[xlateToUnicodeSize];
                for (int i = 0; i != xlateToUnicodeSize; ++i) {
                    xlateToUnicode[i] = (char)i;
                }
                break;
            
        }

        // Restore the unshifted selection number so isPC and callers see the value passed in.
        c_charset = value;
        
        xlateToHost = new char[xlateToHostSize];
        for (int i = 0; i != xlateToHostSize; ++i) {
            xlateToHost[i] = 0;
        }

        // Invert the table: for each Unicode value below 512 the lowest host byte mapping to it
        // wins, so if bytes 0x20 and 0xFF both give U+0020, xlateToHost[0x20] stays 0x20. Because
        // 0 marks an empty slot, a value first reached from host byte 0 can be taken by a later
        // byte.
        for (int i = 0; i != xlateToUnicodeSize; ++i) {
            char c = xlateToUnicode[i];
            if (c < xlateToHostSize && xlateToHost[c] == 0) {
                xlateToHost[c] = (char) i;
            }
        }

        /*
         * add in the national sets if proper character sets are being used
         */
        if (value == CS_US_ASCII) {
            // Runs after the inverse is built so the national overrides replace entries in both
            // tables.
            sevenBitCorrections(seven);
        }

    }
    
    /** Correct unicode translations including the selected national variation */
    private void sevenBitCorrections(int seven){
        int c;
        int rtos[] = null;
        
        // Variants 1 to 13 pick a resource array; cases 1 and 5 share the French/Belgian list and
        // 3 and 9 the Norwegian/Danish list. Any other number leaves rtos null and nothing
        // changes.
        switch (seven) {
	        case 1 :  rtos = context.getResources().getIntArray(R.array.FrenchBelgian); break;
	        case 2 :  rtos = context.getResources().getIntArray(R.array.FrenchCanadian); break;
	        case 3 :  rtos = context.getResources().getIntArray(R.array.NorwDanish); break;
	        case 4 :  rtos = context.getResources().getIntArray(R.array.Finnish); break;
	        case 5 :  rtos = context.getResources().getIntArray(R.array.FrenchBelgian); break;
	        case 6 :  rtos = context.getResources().getIntArray(R.array.German); break;
	        case 7 :  rtos = context.getResources().getIntArray(R.array.Dutch); break;
	        case 8 :  rtos = context.getResources().getIntArray(R.array.Italian); break;
	        case 9 :  rtos = context.getResources().getIntArray(R.array.NorwDanish); break;
	        case 10 : rtos = context.getResources().getIntArray(R.array.Spanish); break;
	        case 11 : rtos = context.getResources().getIntArray(R.array.Swedish); break;
	        case 12 : rtos = context.getResources().getIntArray(R.array.Swiss); break;
	        case 13 : rtos = context.getResources().getIntArray(R.array.British); break;
        }
        
        if (rtos == null) return;
        for (int l : rtos) {
            // Each entry packs the host byte in bits 8 to 15 and the Unicode value in bits 0 to 7;
            // for example 0x5BC4 sets xlateToUnicode[0x5B] to U+00C4 and xlateToHost[0xC4] to
            // 0x5B.
            c = ((l & 0xff00) >> 8);
            if (c < 0x100) {
                xlateToUnicode[c] = (char) (l&0xff);
            }
            c =l & 0xff;
            if (c < xlateToHostSize){
            	xlateToHost[c] = (char) ((l&0xff00) >> 8) ;
            }
        }
    }
    
   
	/** Translate Unicode character to host character set */
	public char toHost(char c) {
		// Values from 256 up have no direct slot here, so the forward table is scanned from 255
		// down and the highest matching host byte wins; no match gives 0.
		if (c >= xlateToUnicodeSize){
			for (int i=xlateToUnicode.length-1;i>=0;i--){
				if (xlateToUnicode[i]==c){
					return (char) i;
				}
			}
			return 0;
		}		
        // For values below 256 the precomputed reverse table is used, which keeps the lowest
        // matching host byte.
        return xlateToHost[c];
    }
	
	/** Translate Unicode string to host character set */
    public String toHost(String s) {
        String o = "";
        // Characters with no mapping become NUL in the result, so the output always has the
        // input's length.
        for (int i = 0; i != s.length(); ++i) {
            char c = toHost(s.charAt(i));
            o = o + c;
        }
        return o;
    }
    
    
    /** Convert host character to Unicode, using the current host character set */
    public char toUnicode(char c){
        try{
            // Only the low 8 bits are used, so 0x141 reads entry 0x41; before any
            // loadParameterValues call the table is null, and the resulting exception is logged
            // and 0 returned.
            return xlateToUnicode[(int) (c&0xff)];
        } catch (Exception e) {
            Log.e(tag,e.getMessage());
            return (char) 0;
        }
        
    }
    
    
    public char toUnicode(char c, int fromCharSet){
        // Reads the Charsets tables directly, independent of the loaded set; sets not listed
        // return c unchanged.
        switch (fromCharSet){
            case CS_IBMPC:
            	// CS_IBMPC (also CS_PC850) breaks instead of returning, reaching the final return
            	// with the translated value.
            	c = ibm850toUnicode[(int)c];
            	break;
            case CS_PC437:
            	return ibm437toUnicode[(int)c];
            case CS_ISO8859_2:
            	return iso8859_2toUnicode[(int)c];
            case CS_PC852:
            	return ibm852toUnicode[(int)c];
            case CS_PC865:
            	return ibm865toUnicode[(int)c];
            case CS_DECGRAPHICS:
            	// The graphics sets keep only 7 bits, so 0xE1 reads entry 0x61.
            	return Charsets.decGraphicsToUnicode[((int)c)&0x7f];
            case CS_WYSE60GRAPHICS:
            	return wyse60GraphicsToUnicode[((int)c)&0x7f];
            case CS_WYSE30GRAPHICS:
            	// Only 0x30 to 0x7F is translated, indexing by the low nibble, so 0x35 and 0x45
            	// both read entry 5; other codes pass through unchanged.
            	if (c >= (char)0x30 && c <= (char)0x7f){
            		return wyse30GraphicsToUnicode[((int)c)&0x0f];
            	}
            	break;
            case CS_ISO8859_3:
            	return Charsets.iso8859_3toUnicode[(int)c];
            case CS_ISO8859_5:
            	return Charsets.iso8859_5toUnicode[(int)c];	
            case CS_ISO8859_7:
            	return Charsets.iso8859_7toUnicode[(int)c];
        }
        return c;
    }
    /** Fetch name of current character set */
    public String getCurrentCharset(){
        return currentCharset;
    }

    public String getCurrentMIME(){
    	// Null when the selection was one of the DEC sets.
    	return currentCharsetMIMEName;
    }
    


}
