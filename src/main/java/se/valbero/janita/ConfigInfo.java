package se.valbero.janita;

import android.graphics.Color;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashMap;
import java.util.StringTokenizer;

import se.valbero.janita.virtualkey.MnemonicString;

/** Anita configuration.
 * Info about Anita configuration
 * Support for settings from file or http
 *
 */
public class ConfigInfo {

	public static final int TELNET = 0;
	public static final int SSH = 1;
	
	public static String transportNames[] = {"TELNET", "SSH"};

	private static final boolean opendebug = false; /**< Set to true for extensive open debugging */
	private static final boolean debug = false; /**< Set to true for extensive debugging */
	private String config_filename = "";
	
	/**
	 * Store a parameter from a "parameter=value" line.
	 * @param line the line to decode
	 * @return true if the line was skipped, false if a parameter was stored
	 */
	private boolean scanLine(String line) {
		if(debug)
			Debug.printStackTrace();

		if(debug) 
			Debug.printDebug("ConfigInfo.scanLine("+line+") in");

		if(line.length()<1)
			return true;
		/* Comment */
		if(line.charAt(0)==';')
			return true;

		StringTokenizer st = new StringTokenizer(line, "=");
		String token = st.nextToken();

		if(debug) { 
			Debug.printDebug("ConfigInfo.scanLine("+line+") token "+token);
		}

		if(token.length()==line.length()) {
			return true;
		}
		String value = line.substring(token.length()+1);

		params.put(token.toLowerCase(),value);
		return false;
	}


	/**
	 * Scan parameters from file
	 * @param bfr BufferedReader to read from
	 */
	private void scanFile(BufferedReader bfr) {
		if(debug) Debug.printDebug("ConfigInfo.scanFile("+bfr+") in");

		String incomingLineOfData;
		// A failed read ends the scan; the lines read before it are kept
		while(true)
		{
			try
			{
				while((incomingLineOfData = bfr.readLine()) != null)
					scanLine(incomingLineOfData);
				return;
			}
			catch(IOException e)
			{
				if(debug) {
					Debug.printDebug("ConfigInfo.scanFile("+bfr+") Exception "+e.getMessage());
					Debug.printStackTrace();
				}
				return;
			}
		}
	}
	
	/**
	 * Get configuration filename
	 * @return filename
	 */
	public String getConfigFilename() {
		return config_filename;
	}

	/** Anita configuration parameters table */
	private static HashMap<String, String> params = new HashMap<String, String> (280);
	
	/**
	 * Create ConfigInfo,read filename
	 * @param filename_or_http Either filename/path or http link to read
	 */
	public ConfigInfo(String filename_or_http) {
		if(debug)
			Debug.printDebug("ConfigInfo("+filename_or_http+")");

		if(filename_or_http==null)
			return;

		if(filename_or_http.startsWith("http://")) {
			HttpURLConnection connection = null;
			 try {
				URL url = new URL(filename_or_http);
				connection = (HttpURLConnection) url.openConnection();
				connection.setRequestMethod("GET"); 
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				BufferedReader bfr_config = new BufferedReader(new InputStreamReader((connection.getInputStream())));
				scanFile(bfr_config);
				bfr_config.close();
			} catch (ProtocolException e) {
				if(debug) {
					Debug.printDebug("ConfigInfo(u, exc "+e.getMessage());
					Debug.printStackTrace();
				}
		        return;
			} catch (MalformedURLException e) {
				if(debug) {
					Debug.printDebug("ConfigInfo(u, exc "+e.getMessage());
					Debug.printStackTrace();
				}
		        return;
			} catch (IOException e) {
				if(debug) {
					Debug.printDebug("ConfigInfo(u, exc "+e.getMessage());
					Debug.printStackTrace();
				}
				return;
			}
			 finally {
				 if(connection != null)
				 connection.disconnect();
			 }
		}
		else
		{

			try
			{
				BufferedReader bfr_config = null;
				File file = new File(filename_or_http);
				config_filename = file.getCanonicalPath();
				FileReader fr = new FileReader(file);
				bfr_config = new BufferedReader(fr);
				scanFile(bfr_config);
				bfr_config.close();
			}
			catch(IOException e)
			{
				return;
			}
		}
		
	}
	
	
	/**
	 * Get parameter value in configuration table
	 * @param parameter Name of parameter
	 * @return the value
	 */
	public static String getParameter(String parameter) {
		if(debug) 
			Debug.printDebug("ConfigInfo.getParameter("+parameter+") in");
		return params.get(parameter.toLowerCase());			
	}
	
	
	/**
	 * Get string parameter value
	 * Useful when a default is needed.
	 * @param parameter Name of parameter
	 * @param default_value Default to use if parameter does not exist
	 * @return String value, default if not found
	 */
	public static String getParameterString(String parameter, String default_value) {
		if(debug) 
			Debug.printDebug("ConfigInfo.getParameterString("+parameter+","+default_value+") in");
		String ret = getParameter(parameter);
		if(ret==null)
			ret = default_value;
		return ret;
	}
	
	/**
	 * Decode parameter value to MnemonicString
	 * @param parameter Name of parameter
	 * @param default_value Default to use if parameter does not exist
	 * @return value as MnemonicString, or old value if default
	 */
	public static String getParameterMnemonicString(String parameter, String default_value) {
		if(opendebug) {
			System.out.println("ConfigInfo.getParameterMnemonicString("+parameter+") in");
		}
		return MnemonicString.toString(getParameterString(parameter,default_value));
	}
	
	
	
	/**
	 * Get integer parameter value
	 * @param parameter Name of parameter
	 * @param default_value Default to use if parameter does not exist
	 * @return Integer value, default if not found
	 */
	public static int getParameterInt(String parameter, int default_value) {
		if(debug) 
			Debug.printDebug("ConfigInfo.getParameterInt("+parameter+") in");
		String ret = getParameter(parameter);
		if(ret==null)
			return default_value;
		try {
			int i = Integer.decode(ret).intValue();
			if(debug) 
				Debug.printDebug("ConfigInfo.getParameterInt("+parameter+")="+i+" out");
			return i;
		} catch (java.lang.NumberFormatException e) {
			if(debug) 
				Debug.printDebug("ConfigInfo.getParameterInt("+parameter+") out with default");
			return default_value;
		}
	}
	
	/**
	 * Get integer parameter value, limiting between a lower(lowest) and upper(highest) number
	 * @param parameter Name of parameter
	 * @param default_value Default to use if parameter does not exist
	 * @param lowest Minimum value
	 * @param highest Maximum value
	 * @return Integer value, default if not found
	 */
	public static int getParameterRange(String parameter, int default_value, int lowest, int highest) {
		int value = getParameterInt(parameter,default_value);
		if(value<lowest)
			return lowest;
		if(value>highest)
			return highest;
		return value;
	}


	/**
	 * Get boolean parameter value
	 * @param parameter Name of parameter
	 * @param default_value Default to use if parameter does not exist
	 * @return Boolean value, default if not found
	 */
	public static boolean getParameterBoolean(String parameter, boolean default_value) {
		String ret = getParameter(parameter);
		if(ret==null)
			return default_value;
		if(ret.equalsIgnoreCase("yes"))
			return true;
		if(ret.equalsIgnoreCase("true"))
			return true;
		if(ret.equalsIgnoreCase("1"))
			return true;
		if(ret.equalsIgnoreCase("no"))
			return false;
		if(ret.equalsIgnoreCase("false"))
			return false;
		if(ret.equalsIgnoreCase("0"))
			return false;
		return default_value;
	}
	
	/**
	 * Get parameter value, and return it as a color
	 * 
	 * Either set by name (red, green, blue etc)
	 * or by ARGB value (decimal, or hex like 0x8fff) style
	 * @param parameter Color value to find, name or hex
	 * @param default_value Default color if parameter does not exist
	 * @return Color value found, or default color if not found
	 */
	public static int getParameterColor(String parameter, int default_value) {
		String ret = getParameter(parameter);
		
		if(ret==null)
			return default_value;
		
		final int value[] = {Color.BLACK,
				Color.BLUE,
				Color.CYAN,
				Color.DKGRAY,
				Color.GRAY,
				Color.GREEN,
				Color.LTGRAY,
				Color.MAGENTA,
				Color.RED,
				Color.WHITE,
				Color.YELLOW
		};
		
		final String name[] = {"black",
				"blue",
				"cyan",
				"darkGray",
				"gray",
				"green",
				"lightGray",
				"magenta",
				"red",
				"white",
				"yellow"
		};
		
		for(int i=0;i<name.length;i++){
			if(ret.equalsIgnoreCase(name[i]))
				return value[i];
		}

		int i = 0;
		
		try {
			i = (int) Long.decode(ret).longValue();
		} catch (java.lang.NumberFormatException e) {
			return default_value;
		}

		return i;
		
	}


}
