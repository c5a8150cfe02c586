/*
 * Holds the numeric codes and enums shared by the terminal client for terminal emulations, host
 * platforms and the four configuration file kinds, and builds default key, map and button file
 * text for a chosen terminal. createDefaultAnitaFiles picks string-array resources by terminal
 * code (and, for DEC VT types, by host platform), joins their lines into one text per file kind,
 * and saves the texts in default shared preferences. It also stores the Context in the static
 * context field. printAutologin and the Terminal enum's constant initializers read that field, so
 * it must be set, for example by that method, before either runs. FileType ids double as indices
 * into the returned array and equal the *_INDEX constants.
 */
package se.valbero.janita.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;

import androidx.preference.PreferenceManager;

import java.util.regex.Pattern;

public class Enums
{
	/**
	 * Slot indices into the array returned by createDefaultAnitaFiles; each equals the id of the
	 * FileType with the same name (WCF 0, KEY 1, MAP 2, BUT 3).
	 */
	public static final int WCF_INDEX		= 0;
	public static final int KEY_INDEX		= 1;
	public static final int MAP_INDEX		= 2;
	public static final int BUT_INDEX		= 3;

	/**
	 * Terminal codes used as switch cases in createDefaultAnitaFiles; the TE_ aliases below reuse
	 * these values, so TE_WYSE60_PC and TERMINAL_WYSE are both 8.
	 */
	public static final int TERMINAL_DEC_VT100	= 1;
	public static final int TERMINAL_DEC_VT220	= 2;
	public static final int TERMINAL_TM220		= 3;
	public static final int TERMINAL_SCO		= 4;
	public static final int TERMINAL_ANSI		= 6;
	public static final int TERMINAL_WYSE		= 8;
	public static final int TERMINAL_DEC_VT320	= 10;

	public static final int TE_VT100	= TERMINAL_DEC_VT100;
	public static final int TE_TM220	= TERMINAL_TM220;
	public static final int TE_SCO		= TERMINAL_SCO;
	public static final int TE_ATT		= 5;
	public static final int TE_ANSI		= TERMINAL_ANSI;
	public static final int TE_DUMB		= 7;
	public static final int TE_WYSE60_PC= 8;
	public static final int TE_WYSE60_ASCII= 9;
	public static final int TE_VT320	= TERMINAL_DEC_VT320;
	public static final int TE_ADDS		= 11;
	public static final int TE_WYSE50	= 12;
	public static final int TE_VT52		= 13;
	public static final int TE_HP700	= 14;
	public static final int TE_LINUX	= 15;

	/**
	 * The codes from 48 up are separate from the low range 1..15, so a switch on a terminal code
	 * must list them explicitly.
	 */
	public static final int TE_VT420	= 48;
	public static final int TE_VT420PC	= 49;
	public static final int TE_VT520	= 50;
	public static final int TE_VT520PC	= 51;
	public static final int TE_VT525	= 52;
	public static final int TE_VT525PC	= 53;
	public static final int TE_IBM3151	= 54;
	public static final int TE_SCOANSI	= 55;
	public static final int TE_ADDS60	= 56;

	/**
	 * Platform codes run from PLATFORM_MIN to PLATFORM_MAX (1..10) and match the ids in the
	 * Platform enum.
	 */
	public static final int PLATFORM_MIN	= 1;
	public static final int PLATFORM_SCO	= 1;
	public static final int PLATFORM_AIX	= 2;
	public static final int PLATFORM_V4		= 3;
	public static final int PLATFORM_SOLX86	= 4;
	public static final int PLATFORM_AIX4	= 5;
	public static final int PLATFORM_DEC	= 6;
	public static final int PLATFORM_HP		= 7;
	public static final int PLATFORM_OTHER	= 8;
	public static final int PLATFORM_IBMMAINFRAME	= 9;
	public static final int PLATFORM_LINUX	= 10;
	public static final int PLATFORM_MAX	= 10;

	public static String	TAG = "EnumsTAG";
	public static Context	context;

	static boolean				debug;
	/**
	 * Same value as TERMINAL_DEC_VT220, used as a case label in the DEC VT group.
	 */
	static final int			TE_VT220	= 2;
	static public final String ANITASIGNATURE = "[AniTa]";

	static public SharedPreferences.OnSharedPreferenceChangeListener listener;

	/**
	 * Returns one text per FileType, indexed by FileType id, and also writes the BUT, KEY and MAP
	 * texts to preferences. A terminal of 0 means "use the saved host settings": the terminal code
	 * comes from preferences with default "25" and the platform from preferences with default
	 * Linux (id 10). For the DEC VT cases platform must be non-null, because switching on a null
	 * enum throws NullPointerException.
	 */
	static public String[] createDefaultAnitaFiles(Context m, int terminal, Platform platform) {
		context = m;
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(m);
		// Resource ids per FileType id; entries left at 0 make the resource lookup below throw, so
		// those file kinds are skipped.
		int[] intArr = new int[FileType.values().length];

		if(terminal==0){
			// The default "25" matches no case in the switch below, so with nothing saved all
			// three entries stay 0 and every slot of the result stays null.
			terminal = Integer.parseInt(sp.getString(m.getString(R.string.current_host_terminal), "25"));
			platform = Platform.getPlatform(Integer.parseInt(sp.getString(m.getString(R.string.current_host_platform), String.valueOf(Platform.LINUX.getId()))));
		}

		// Each case fills only KEY, MAP and BUT, so the WCF slot is always 0 and is never built
		// here. An unlisted code, such as TE_DUMB (7), leaves all three at 0.
		switch(terminal){
			case TE_HP700:
				if(debug) Log.i(TAG, "sätter wthp700_key, wthp700_map, wthp700_but");
				intArr[FileType.KEY.getId()] = R.array.wthp700_key;
				intArr[FileType.MAP.getId()] = R.array.wthp700_map;
				intArr[FileType.BUT.getId()] = R.array.wthp700_but;
				break;
			case TE_TM220:
				if(debug) Log.i(TAG, "sätter Wtdec_key, Wtdectm2_map, Wtdectm2_but");
				intArr[FileType.KEY.getId()] = R.array.Wtdec_key;
				intArr[FileType.MAP.getId()] = R.array.Wtdectm2_map;
				intArr[FileType.BUT.getId()] = R.array.Wtdectm2_but;
				break;
			case TE_VT220:
			case TE_VT100:
			case TE_VT320:
			case TE_VT420:
			case TE_VT520:
			case TE_VT525:
				if(debug) Log.i(TAG, "sätter Wtdec_key");
				intArr[FileType.KEY.getId()] = R.array.Wtdec_key;
				// Map and button files depend on the host platform
				switch(platform){
					case DEC:
						if(debug) Log.i(TAG, "sätter Wtdecdec_map, Wtdecdec_but");
						intArr[FileType.MAP.getId()] = R.array.Wtdecdec_map;
						intArr[FileType.BUT.getId()] = R.array.Wtdecdec_but;
						break;
					case SCO:
						if(debug) Log.i(TAG, "sätter Wtdecsco_but, Wtdecsco_map");
						intArr[FileType.MAP.getId()] = R.array.Wtdecsco_map;
						intArr[FileType.BUT.getId()] = R.array.Wtdecsco_but;
						break;
					case LINUX:
						if(debug) Log.i(TAG, "sätter Wtdeclin.but, Wtdeclin_map");
						intArr[FileType.MAP.getId()] = R.array.Wtdeclin_map;
						intArr[FileType.BUT.getId()] = R.array.Wtdeclin_but;
						break;
					default:
						if(debug) Log.i(TAG, "sätter Wtdec_but, Wtdec_map");
						intArr[FileType.MAP.getId()] = R.array.Wtdec_map;
						intArr[FileType.BUT.getId()] = R.array.Wtdec_but;
						break;
				}
				break;

			case TE_WYSE50:
			case TE_WYSE60_PC:
			case TE_WYSE60_ASCII:
				if(debug) Log.i(TAG, "sätter Wtwyse_key, Wtwyse_map, Wtwyse_but");
				intArr[FileType.KEY.getId()] = R.array.Wtwyse_key;
				intArr[FileType.MAP.getId()] = R.array.Wtwyse_map;
				intArr[FileType.BUT.getId()] = R.array.Wtwyse_but;
				break;

			case TE_ATT:
				if(debug) Log.i(TAG, "sätter Wtatt_key, Wtatt_map, Wtatt_but");
				intArr[FileType.KEY.getId()] = R.array.Wtatt_key;
				intArr[FileType.MAP.getId()] = R.array.Wtatt_map;
				// AT&T, the PC VT types, SCO/ANSI, IBM 3151 and SCO ANSI all share the wt3151_but
				// button resource.
				intArr[FileType.BUT.getId()] = R.array.wt3151_but;
				break;

			case TE_VT420PC:
			case TE_VT520PC:
			case TE_VT525PC:
				if(debug) Log.i(TAG, "sätt Wtdec_key");
				intArr[FileType.KEY.getId()] = R.array.Wt520pc_key;
				intArr[FileType.MAP.getId()] = R.array.Wt520pc_map;
				intArr[FileType.BUT.getId()] = R.array.wt3151_but;
				break;

			case TE_SCO:
			case TE_ANSI:
				if(debug) Log.i(TAG, "sätter Wtsco_key, Wtsco_map, wt3151_but");
				intArr[FileType.KEY.getId()] = R.array.Wtsco_key;
				intArr[FileType.MAP.getId()] = R.array.Wtsco_map;
				intArr[FileType.BUT.getId()] = R.array.wt3151_but;
				break;

			case TE_ADDS:
			case TE_ADDS60:
				if(debug) Log.i(TAG, "sätter wtadds_key, wtadds_map, wtadds_but");
				intArr[FileType.KEY.getId()] = R.array.wtadds_key;
				intArr[FileType.MAP.getId()] = R.array.wtadds_map;
				intArr[FileType.BUT.getId()] = R.array.wtadds_but;
				break;

			case TE_IBM3151:
				if(debug) Log.i(TAG, "sätter Wt3151_key, Wt3151_map, wt3151_but");
				intArr[FileType.KEY.getId()] = R.array.Wt3151_key;
				intArr[FileType.MAP.getId()] = R.array.Wt3151_map;
				intArr[FileType.BUT.getId()] = R.array.wt3151_but;
				break;

			case TE_LINUX:
				if(debug) Log.i(TAG, "sätter Wtlinux_key, Wtlinux_map, wtlinux_but");
				intArr[FileType.KEY.getId()] = R.array.Wtlinux_key;
				intArr[FileType.MAP.getId()] = R.array.Wtlinux_map;
				intArr[FileType.BUT.getId()] = R.array.wtlinux_but;
				break;

			case TE_SCOANSI:
				if(debug) Log.i(TAG, "sätter Wtsco_key, Wtsco_map, wt3151_but");
				intArr[FileType.KEY.getId()] = R.array.Wtsco_key;
				intArr[FileType.MAP.getId()] = R.array.Wtsco_map;
				intArr[FileType.BUT.getId()] = R.array.wt3151_but;
				break;
		}

		String anitaFileArr[] = new String[FileType.values().length];
		String [] lines;
		StringBuilder sb = new StringBuilder();

		// Each resource array becomes one string with a newline after every line; for example, the
		// lines "a" and "b" become "a\nb\n".
		for(FileType ft : FileType.values() ) {
			try {
				lines = m.getResources().getStringArray(intArr[ft.id]);
			} catch (Resources.NotFoundException ex){
				continue;
			}

			for(String line : lines) {
				sb.append(line + "\n");
			}

			anitaFileArr[ft.getId()] = sb.toString();
			Log.i(TAG, "createDefaultAnitaFiles: " + ft + "\n" +  sb);
			// A fresh builder per file kind keeps one file's lines out of the next file's text.
			sb = new StringBuilder();
		}

		if(sp == null) return anitaFileArr;

		// commit writes synchronously, so the saved host files are up to date when this method
		// returns. A null text given to putString removes that key instead of storing it.
		SharedPreferences.Editor spe = PreferenceManager.getDefaultSharedPreferences(m).edit();
		spe.putString(m.getString(R.string.current_host_butfile), anitaFileArr[BUT_INDEX]);
		spe.putString(m.getString(R.string.current_host_keyfile),  anitaFileArr[KEY_INDEX]);
		spe.putString(m.getString(R.string.current_host_mapfile),  anitaFileArr[MAP_INDEX]);
		spe.commit();

		return anitaFileArr;
	}
	/**
	 * Logs autologin preferences for debugging. It needs context to be set and
	 * R.array.autologin_keys to have at least 18 entries: entries 0..13 are read as strings with
	 * default "def", then 14 and 15 as booleans, 16 as a long and 17 as a boolean.
	 */
	public static void printAutologin(String callMessage){
		// debug
		Log.i(TAG, callMessage);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		String[] keys = context.getResources().getStringArray(R.array.autologin_keys);
		int t;
		for(t=0; t<=13; ++t) Log.i(TAG, "printAutologin: " + keys[t] + sp.getString(keys[t], "def"));
		try {
			// String concatenation evaluates left to right, so keys[t] is read before keys[t++]
			// increments t; with t = 14 this line labels and reads key 14, then leaves t at 15.
			Log.i(TAG, "printAutologin: " + keys[t] + "\t" +sp.getBoolean(keys[t++], false));
			Log.i(TAG, "printAutologin: " + keys[t] + "\t" +sp.getBoolean(keys[t++], false));
			Log.i(TAG, "printAutologin: " + keys[t] + "\t" +sp.getLong(keys[t++], (long) 0));
			Log.i(TAG, "printAutologin: " + keys[t] + "\t" +sp.getBoolean(keys[t], false));
		}
		catch(Exception e) {
			Log.i(TAG, "exception bytte\nprintAutologin: " + keys[t] + "\t" + sp.getString(keys[t], "false"));
		}
	}

	/**
	 * The four configuration file kinds. id is the slot in createDefaultAnitaFiles' result, name
	 * is the file name, and parsingMarker is a text marker associated with that kind.
	 */
	public enum FileType {
		WCF(0, "anita.wcf", ANITASIGNATURE),
		KEY(1, "anita.key", "define:"),
		MAP(2, "anita.map", "pckey:"),
		BUT(3, "anita.but", "<esc>[7;");

		/**
		 * Maps a position within this file kind to a number in a per-kind block of 100; for MAP
		 * (id 2) and i = 5 the result is 100*2 + 100 + 5 = 305.
		 */
		public int getKeyId(int i) {
			Log.i(MainActivity.TAG, "FileType.getKeyId skickar " + ((100 * id) + 100 + i));
			return (100 * id) + 100 + i;
		}

		/**
		 * Linear search by id; returns null when no kind has that id, so callers must check the
		 * result.
		 */
		public static FileType getFileType(int id){
			for (FileType ft : values()) {
				if(ft.getId() == id) return ft;
			}
			return null;
		}

		private int keyId;
		private final int id;
		private final String name;
		private final String parsingMarker;

		public String getParsingMarker() {
			return parsingMarker;
		}

		public String getName() {
			return name;
		}

		FileType(int id, String s, String parsingMarker) {
			this.id = id;
			this.name = s;
			this.parsingMarker = parsingMarker;
		}

		public int getId() {
			return id;
		}
	}

	/**
	 * Contract for an entry in the list of action-bar buttons, with separate list, action-bar and
	 * position indices.
	 */
	public interface ActionBarButtonListItem {
		boolean isVisible();
		String getButfileLine(int seqColor);
		String getValue();

		String getName();
		String getDesignation();
		String getSendstring();

		void setIndex(int index);
		int getIndex();

		void setActionBarIndex(int actionBarIndex);
		void alterActionBarIndex(int positionIndex);
		int getActionBarIndex();

		int getPositionIndex();
	}

	/**
	 * Each constant takes its display name and numeric id from position i of the terminal_values
	 * and terminals string arrays, so both arrays must list terminals in this declaration order
	 * and have at least 21 entries. The arguments are evaluated when the enum class loads, which
	 * throws if Enums.context is still null. Integer.decode also accepts "0x" hex and leading-zero
	 * octal forms for the ids.
	 */
	public enum Terminal {
		ADDS( Enums.context.getResources().getStringArray(R.array.terminal_values)[0], Integer.decode(Enums.context.getResources().getStringArray(R.array.terminals)[0]), 24, 80, "viewport"),
		ADDS_VP60( Enums.context.getResources().getStringArray(R.array.terminal_values)[1], Integer.decode(Enums.context.getResources().getStringArray(R.array.terminals)[1]), 24, 80, "viewport"),
		Ansi_X3_64( Enums.context.getResources().getStringArray(R.array.terminal_values)[2], Integer.decode(Enums.context.getResources().getStringArray(R.array.terminals)[2]), 25, 80, "uterm"),
		DecVT100( Enums.context.getResources().getStringArray(R.array.terminal_values)[3], Integer.decode(Enums.context.getResources().getStringArray(R.array.terminals)[3]), 24, 80, "vt100"),
		DecVT220( Enums.context.getResources().getStringArray(R.array.terminal_values)[4], Integer.decode(Enums.context.getResources().getStringArray(R.array.terminals)[4]), 24, 80, "vt220"),
		DecVT320( Enums.context.getResources().getStringArray(R.array.terminal_values)[5], Integer.decode(Enums.context.getResources().getStringArray(R.array.terminals)[5]), 24, 80, "vt320"),
		DecVT420( Enums.context.getResources().getStringArray(R.array.terminal_values)[6], Integer.decode(Enums.context.getResources().getStringArray(R.array.terminals)[6]), 24, 80, "vt420"),
		DecVT420_PC(Enums.context.getResources().getStringArray(R.array.terminal_values)[7], Integer.decode(Enums.context.getResources().getStringArray(R.array.terminals)[7]), 24, 80, "vt420pc"),
		Dec520_VT( Enums.context.getResources().getStringArray(R.array.terminal_values)[8], Integer.decode(Enums.context.getResources().getStringArray(R.array.terminals)[8]), 24, 80, "vt510"),
		Dec520_PC( Enums.context.getResources().getStringArray(R.array.terminal_values)[9], Integer.decode(Enums.context.getResources().getStringArray(R.array.terminals)[9]), 24, 80, "vt510pc"),
		Dec525_VT( Enums.context.getResources().getStringArray(R.array.terminal_values)[10], Integer.decode(Enums.context.getResources().getStringArray(R.array.terminals)[10]), 24, 80, "vt510"),
		Dec525_PC( Enums.context.getResources().getStringArray(R.array.terminal_values)[11], Integer.decode(Enums.context.getResources().getStringArray(R.array.terminals)[11]), 24, 80, "vt510pc"),
		IBM_3151( Enums.context.getResources().getStringArray(R.array.terminal_values)[12], Integer.decode(Enums.context.getResources().getStringArray(R.array.terminals)[12]), 24, 80, "ibm3151"),
		Linux_Console( Enums.context.getResources().getStringArray(R.array.terminal_values)[13], Integer.decode(Enums.context.getResources().getStringArray(R.array.terminals)[13]), 25, 80, "linux"),
		Motorola_TM22( Enums.context.getResources().getStringArray(R.array.terminal_values)[14], Integer.decode(Enums.context.getResources().getStringArray(R.array.terminals)[14]), 24, 80, "tm220"),
		ScoConsole( Enums.context.getResources().getStringArray(R.array.terminal_values)[15], Integer.decode(Enums.context.getResources().getStringArray(R.array.terminals)[15]), 25, 80, "ansi"),
		ScoConsole_OS_5_0_6( Enums.context.getResources().getStringArray(R.array.terminal_values)[16], Integer.decode(Enums.context.getResources().getStringArray(R.array.terminals)[16]), 25, 80, "scoansi"),
		V_4_Console( Enums.context.getResources().getStringArray(R.array.terminal_values)[17], Integer.decode(Enums.context.getResources().getStringArray(R.array.terminals)[17]), 25, 80, "ansi"),
		Wyse_50( Enums.context.getResources().getStringArray(R.array.terminal_values)[18], Integer.decode(Enums.context.getResources().getStringArray(R.array.terminals)[18]), 24, 80, "wyse50"),
		Wyse_60_PC( Enums.context.getResources().getStringArray(R.array.terminal_values)[19], Integer.decode(Enums.context.getResources().getStringArray(R.array.terminals)[19]), 24, 80, "wyse60"),
		Wyse_60_ASCII( Enums.context.getResources().getStringArray(R.array.terminal_values)[20], Integer.decode(Enums.context.getResources().getStringArray(R.array.terminals)[20]), 24, 80, "wyse60");

		/**
		 * These fields have setters, and enum constants are single shared instances, so a change
		 * is seen everywhere the constant is used.
		 */
		private int rows;
		private int columns;
		private String name;
		private int id;
		public String getTerm() {
			return term;
		}
		private String term;

		Terminal(String name, int id, int rows, int columns, String t) {
			this.rows = rows;
			this.columns = columns;
			this.name = name;
			this.id = id;
			this.term = t;
		}

		public int getId() {
			return id;
		}
		public void setId(int id) {
			this.id = id;
		}

		/**
		 * Falls back to DecVT220 rather than null when no constant has the id, so callers always
		 * get a terminal.
		 */
		public static Terminal getTerminal(int id){
			for (Terminal t : values()) {
				if(t.getId() == id) return t;
			}
			return DecVT220;
		}

		/**
		 * Returns 24 for an unknown id; the known ids return 24 or 25 as set in the constants.
		 */
		public static int getDefaultRowCount(int id){
			for (Terminal t : values()) {
				if(t.getId() == id) return t.getRows();
			}
			return 24;
		}

		@Override
		public String toString(){
			return "Terminal{" +
					"columns=" + columns +
					", id=" + id +
					", rows=" + rows +
					", term='" + term + '\'' +
					", name='" + name + '\'' +
					'}';
		}

		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}

		public int getColumns() {
			return columns;
		}
		public void setColumns(int columns) {
			this.columns = columns;
		}

		public int getRows() {
			return rows;
		}
		public void setRows(int rows) {
			this.rows = rows;
		}
	}


	/**
	 * Matches any single character other than a double quote.
	 */
	public static Pattern removeQuotes	= Pattern.compile("[^\"]");

	public enum Protocol {
		SSH, TELNET, DISCONNECTED
	}

	/**
	 * Declaration order differs from id order (DEC is declared first but has id 6), so ordinal()
	 * cannot stand in for getId().
	 */
	public enum Platform {
		DEC( "DEC", 6),
		SCO("SCO", 1),
		LINUX("Linux", 10),
		AIX_3_2("AIX 3.2", 2),
		UNIX_V_4("UNIX V.4", 3),
		AIX_4("AIX 4", 5),
		SOLARIS("Solaris", 4),
		OTHER_V_4("Other V.4", 8),
		HP_UX("HP_UX", 7),
		IBM_MAINFRAME("IBM MAINFRAME", 9)
		;

		private String title;
		private int id;

		public int getId() {
			return id;
		}
		public void setId(int id) {
			this.id = id;
		}

		/**
		 * Returns null for an id outside 1..10, which createDefaultAnitaFiles then passes on as
		 * its platform.
		 */
		public static Platform getPlatform(int id){
			for (Platform p : values()) {
				if(p.getId() == id) return p;
			}
			return null;
		}
		Platform(String title, int id){
			this.title = title;
			this.id = id;
		}

		@Override
		public String toString(){
			return title;
		}
	}
}
