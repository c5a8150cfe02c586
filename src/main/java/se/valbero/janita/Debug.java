/*
 * Keeps debug switches as public static flags that other classes read directly, and offers logging
 * helpers: two append-mode text logs written through FileWriters opened on first use, and
 * stack-trace dumps sent to the Android log. allDebug sets most switches at once, and close
 * flushes and closes the writers that are open. All state is static and shared by every caller.
 */
package se.valbero.janita;

import android.util.Log;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Debugging class for anita
 * 
 * Holds static debug switches and helpers for logging and printing stack
 * traces.
 */
public class Debug {

	/**
	 * Sets each listed switch to the same value, so one call turns broad tracing on or off;
	 * session, anitaDebug and database are not touched.
	 */
	public static void allDebug(boolean what) {
		Debug.sendDebug = what;
		Debug.log = what;
		Debug.debug = what;
		Debug.twoSeconds = what;
		Debug.licence = what;
		Debug.emulator_printdebug = what;
		Debug.keyboardDebug = what;
		Debug.loginDebug = what;
		Debug.resizeDebug = what;
		Debug.connectDebug = what;
		Debug.sshDebug = what;
		Debug.AnitaAndroid = what;
		Debug.test = what;
		Debug.TelnetService = what;
		Debug.SSHService = what;
		Debug.Emulator = what;
		Debug.keyDebug = what;
		Debug.ScreenView = what;
		Debug.ColorScreen = what;
		Debug.scroll = what;
		Debug.MainActivity = what;
		Debug.connectDebugTelnet = what;
		Debug.BasicEmulator = what;
		Debug.AnitaVerticalScroll = what;
		Debug.input = what;
		Debug.stacktrace = what;
		Debug.ActionBarButtonsList = what;
		
	}

	private static PrintWriter debugWriter = null;

	public static String anitaDebug = "anitadebug";

	/**
	 * LicenceDebug
	 */
	public static boolean licence = false;
	public static boolean debug = false;
	public static boolean input = false;
	public static boolean test = false;
	public static boolean scroll = false;
	public static boolean log = false;
	public static boolean BasicEmulator = false;
	public static boolean ColorScreen = false;
	public static boolean Emulator = false;
	public static boolean MainActivity = false;
	public static boolean connectDebugTelnet = false;
	public static boolean AnitaAndroid = false;
	public static boolean TelnetService = false;
	public static boolean SSHService = false;
	public static boolean ScreenView = false;
	public static boolean AnitaVerticalScroll = false;
	public static boolean keyboardDebug = false;
	public static boolean resizeDebug = false;
	public static boolean keyDebug = false;
	public static boolean sendDebug = false;
	public static boolean loginDebug = false;
	public static boolean connectDebug = false;
	public static boolean sshDebug = false;
	/**
	 * The only switch that starts as true.
	 */
	public static boolean stacktrace = true;
	public static boolean twoSeconds = false;
	public static boolean emulator_printdebug = false;
	public static boolean session = false;
	public static boolean ActionBarButtonsList = false;

	/**
	 * Created on the first call to writeToLog or writeToLog2 and reused after that; null means
	 * that log has not been opened yet.
	 */
	static FileWriter writer = null;
	static FileWriter writer2 = null;
	static String nl = "\r\n";
	static String tag = "Debug";

	/**
	 * Opens Log.txt in append mode on the first call, so entries from earlier runs are kept, and
	 * flushes after each line so it is written even if close is never called; IO errors reach the
	 * caller.
	 */
	public static void writeToLog(String what) throws IOException {
		if (writer == null) {
			writer = new FileWriter("Log.txt", true);
		}
			writer.write(what + nl);
		writer.flush();
	}

	public static void writeToLog2(String what) throws IOException {
		if (writer2 == null) {
			writer2 = new FileWriter("Log2.txt", true);
		}
			writer2.write(what + nl);
		writer2.flush();
	}

	static boolean allFalse = false;

	public static void printDebug(String message)
	{
	}

	/**
	 * Flush and close the log writers
	 */
	public static void close() throws IOException {
		// The null checks are needed because a writer only exists after its first log call.
		if (writer != null) {
			writer.flush();
			writer.close();
		}
		if (debugWriter != null) {
			debugWriter.println("Closing writer...");
			debugWriter.flush();
			debugWriter.close();
		}
	}

	public static void printStackTrace() {
		printStackTrace(20);
	}

	/**
	 * Joins up to max_lines frames from the top of the calling thread's stack into one error-level
	 * entry, so the first lines show the tracing calls themselves; for example, a 35-frame stack
	 * with the default of 20 logs frames 0 to 19.
	 */
	public static void printStackTrace(int max_lines) {
		StackTraceElement[] element = Thread.currentThread().getStackTrace();
		StringBuilder stringBuilder = new StringBuilder();
		int n = Math.min(max_lines, element.length);
		for (int i = 0; i < n; i++) {
			stringBuilder.append("\tat " + element[i].toString() + "\n");
		}
		Log.e(tag, stringBuilder.toString());
	}

	/**
	 * Logs the exception's class and message, at most 20 of its own frames, then every frame of
	 * its direct cause at info level; causes further down are not followed.
	 */
	public static void printStackTrace(Exception e) {
		StackTraceElement[] element = e.getStackTrace();
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(e.getClass().getName() + ": " + e.getMessage()
				+ "\n");

		int n = Math.min(20, element.length);
		for (int i = 0; i < n; i++)
			stringBuilder.append("\tat " + element[i].toString() + "\n");

		if (e.getCause() != null) {
			Throwable f = e.getCause();
			StackTraceElement[] stackTraceElements = f.getStackTrace();
			stringBuilder.append("Caused by:\n");
			stringBuilder.append(f.getClass().getName() + ": "
					+ f.getMessage() + "\n");
			for (StackTraceElement ste : stackTraceElements) {
				stringBuilder.append("\tat " + ste.toString() + "\n");
			}
		}
		Log.i(tag, stringBuilder.toString());
	}

	public static void createStrings() {
	}


	/**
	 * A compile-time false constant, so code guarded by it can be left out by the compiler.
	 */
	public static final boolean database = !true;
}
