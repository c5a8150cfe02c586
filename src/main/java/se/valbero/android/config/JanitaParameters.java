/*
 * Groups named int codes for connection type, authentication mode, export outcome and file kind,
 * together with fields for a file name and for open, row and column flags.
 */
package se.valbero.android.config;

public class JanitaParameters {
	private static final boolean mapdebug = false;
	public static final int TELNET = 0;
	public static final int SSH = 1;
	public static final int PWD_AUTHENTICATION = 0;
	public static final int PKA_AUTHENTICATION = 1;
	public static final int COMPLETE_EXPORT = 1;
	public static final int CANCEL_EXPORT = 2;
	public static final int SKIP_USER_PWD_EXPORT_DISABLE_AUTOLOGIN = 0;
	String theIniFileName;
	private boolean bFileIsOpen;
	private boolean setRows;
	private boolean setCols;
	private static final int is_INI = 1;
	private static final int is_HTM = 2;
	private static final int is_AWS = 3;

}
