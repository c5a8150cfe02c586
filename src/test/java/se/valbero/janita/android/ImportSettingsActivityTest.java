/*
 * Drives ImportSettingsActivity as opened from ConfigActivity's import row and checks its three
 * sources. They are an HTTP URL whose folder holds anita.wcf, .key, .map and .but, an SFTP server
 * run in-process with Apache MINA SSHD, and the clipboard. Fixed file bodies are served or pasted,
 * and assertImported checks the current_host_ preferences they should set. HTTP and SFTP results
 * arrive in the background, so result polls the status TextView while draining the main looper.
 * Other tests cover which wcf keys set which preferences, saving the imported values with a host,
 * bad ports, refused connections, a changed host key and a screen destroyed mid-download.
 */
package se.valbero.janita.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.sun.net.httpserver.HttpServer;

import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;

import se.valbero.android.config.ConfigListItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** ImportSettingsActivity reached from ConfigActivity's import row: HTTP, SFTP and paste. */
@RunWith(RobolectricTestRunner.class)
public class ImportSettingsActivityTest {

	/** AutoUser2 holds "s3cret" in the encoded form the wcf file carries */
	static final String WCF = "[AniTa]\nTerminal=9\nCharset=1\nRows=25\nColumns=132\nPlatform=1\nFontSize=14\nCountry=5\n"
			+ "AutoLogin=Yes\nAutoLoginCR=No\nAutoPrompt1=login:\nAutoUser1=anna\nAutoPrompt2=Password:\nAutoUser2=oipiompmjdnc\n"
			+ "AutoPrompt3=\"menu>\"\nAutoUser3=%null%go\n[Other]\nColumns=40\n";
	/**
	 * assertImported expects this key file back as "F1tx:one\n", so key lines are rewritten on
	 * import, while the map and button bodies below must come back unchanged.
	 */
	static final String KEY = "define: F1 tx: \"one\"\n";
	static final String MAP = "pckey: F2 tx: \"two\"\n";
	static final String BUT = "DATA: b;1;2;3;4;5;6;7;8;9;10\n";

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication());
	}

	/** ConfigActivity's import row, then the method's radio button */
	static ImportSettingsActivity open(Activity config, String method) {
		// The import row is found by name, not position, because a Country row can shift it.
		ListView list = config.findViewById(android.R.id.list);
		for (int i = 0; i < list.getCount(); i++)
			if (((ConfigListItem) list.getItemAtPosition(i)).getName().equals("Import settings"))
				list.performItemClick(null, i, i);
		Intent intent = shadowOf(config).getNextStartedActivity();
		ImportSettingsActivity a = Robolectric.buildActivity(ImportSettingsActivity.class, intent).setup().visible().get();
		ArrayList<View> found = new ArrayList<>();
		a.getWindow().getDecorView().findViewsWithText(found, method, View.FIND_VIEWS_WITH_TEXT);
		// Clicks the first view whose text matches the method; if none matches, get(0) throws
		// IndexOutOfBoundsException.
		found.get(0).performClick();
		MainActivityTest.idle();
		return a;
	}

	/** ConfigActivity started directly, with the host's prefs in place */
	static ConfigActivity config() {
		// Seeds a host with "old key" and "old but" so tests can tell whether a failed import left
		// the files alone.
		prefs().edit().putString("current_host_description", "h").putString("current_host_host", "h.test")
				.putString("current_host_keyfile", "old key").putString("current_host_butfile", "old but").commit();
		// Built without an intent, so the screen relies only on the seeded preferences.
		return Robolectric.buildActivity(ConfigActivity.class).setup().visible().get();
	}

	static ImportSettingsActivity open(String method) {
		return open(config(), method);
	}

	/** waits (at most 10 s) for the background task to show its result */
	static String result(Activity a, int textId) throws InterruptedException {
		TextView t = a.findViewById(textId);
		// Polls up to 500 times at 20 ms, about 10 s, idling the main looper each round so text
		// posted from the background reaches the view; on timeout the empty text is returned.
		for (int i = 0; i < 500 && t.getText().length() == 0; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		return t.getText().toString();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static void assertImported() {
		SharedPreferences p = prefs();
		// The key file is compared in its rewritten form; the map and button files must match
		// verbatim, and terminal, columns, user and password come from WCF.
		assertEquals("F1tx:one\n", p.getString("current_host_keyfile", null));
		assertEquals(MAP, p.getString("current_host_mapfile", null));
		assertEquals(BUT, p.getString("current_host_butfile", null));
		assertEquals("9", p.getString("current_host_terminal", null));
		assertEquals("132", p.getString("current_host_columns", null));
		assertEquals("anna", p.getString("current_host_user", null));
		assertEquals("s3cret", p.getString("current_host_password", null));
	}

	/**
	 * Names and bodies alternate: even indexes are file names, odd ones their contents.
	 */
	static String[] FILES = {"anita.wcf", WCF, "anita.key", KEY, "anita.map", MAP, "anita.but", BUT};

	@Test
	public void httpFetchesTheFourFilesFromTheUrlsFolder() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// i takes 0, 2 and 4, so only the wcf, key and map files get contexts and the server
		// answers 404 for anita.but.
		for (int i = 0; i < 6; i += 2) { // anita.but is missing at first
			byte[] body = FILES[i + 1].getBytes(StandardCharsets.UTF_8);
			server.createContext("/cfg/" + FILES[i], x -> { x.sendResponseHeaders(200, body.length); x.getResponseBody().write(body); x.close(); });
		}
		server.start();
		// The URL names settings.wcf, which is never served; the import takes only the folder
		// /cfg/ from it and fetches the four fixed names.
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/cfg/settings.wcf";
		try {
			ImportSettingsActivity a = open("http");
			type(a, R.id.editTextHttpUrl, url);
			a.findViewById(R.id.httpButton).performClick();
			String text = result(a, R.id.httpTextView);
			// Fetched files are listed under "Files imported" and the missing one under "Import
			// failed" with its reason.
			assertTrue(text, text.startsWith("Files imported\n\t\tanita.wcf\n\t\tanita.key\n\t\tanita.map"));
			assertTrue(text, text.contains("Import failed\n\t\tanita.but\n\t\t\tFile not found: anita.but"));
			// The failed button file leaves the seeded one in place.
			assertEquals("old but", prefs().getString("current_host_butfile", null));

			byte[] but = BUT.getBytes(StandardCharsets.UTF_8);
			// The missing context is added, and a fresh screen repeats the import with all four
			// files present.
			server.createContext("/cfg/anita.but", x -> { x.sendResponseHeaders(200, but.length); x.getResponseBody().write(but); x.close(); });
			a = open("http");
			type(a, R.id.editTextHttpUrl, url);
			a.findViewById(R.id.httpButton).performClick();
			assertFalse(result(a, R.id.httpTextView).contains("failed"));
			assertImported();
		} finally {
			server.stop(0);
		}
		// The server has stopped, so this import is refused. The cleared prefs get "old key" back
		// from config() and no terminal, which shows nothing was written.
		prefs().edit().clear().commit();
		ImportSettingsActivity a = open("http");
		type(a, R.id.editTextHttpUrl, url);
		a.findViewById(R.id.httpButton).performClick();
		assertTrue(result(a, R.id.httpTextView).contains("Connection refused"));
		assertEquals("old key", prefs().getString("current_host_keyfile", null));
		assertFalse(prefs().contains("current_host_terminal"));
	}

	/** an SFTP server on 127.0.0.1 that serves the given folder to user tester with password pw */
	static SshServer sftp(Path dir) throws IOException {
		SshServer sshd = SshServer.setUpDefaultServer();
		sshd.setHost("127.0.0.1");
		// Port 0 lets the system pick a free port, read back later with getPort().
		sshd.setPort(0);
		// Generates a host key; installing a new provider later makes the server show a different
		// key.
		sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
		// Only user tester with password pw is accepted.
		sshd.setPasswordAuthenticator((user, pwd, session) -> "tester".equals(user) && "pw".equals(pwd));
		sshd.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
		// Paths are resolved under dir, so "/cfg/anita.wcf" reads dir/cfg/anita.wcf.
		sshd.setFileSystemFactory(new VirtualFileSystemFactory(dir));
		sshd.start();
		return sshd;
	}

	/** a wrong password fails; the right one imports the four files; once the host shows another key, the import fails */
	@Test
	public void sftpFetchesTheFourFilesAndAWrongPasswordFails() throws Exception {
		Path dir = Files.createTempDirectory("sftp");
		Files.createDirectories(dir.resolve("cfg"));
		// i takes 0, 2, 4 and 6, so all four files are written under cfg.
		for (int i = 0; i < 8; i += 2)
			Files.write(dir.resolve("cfg").resolve(FILES[i]), FILES[i + 1].getBytes(StandardCharsets.UTF_8));
		SshServer sshd = sftp(dir);
		try {
			// The order matters: the "pw" round stores the server's key, and the "new key" round
			// then meets a replaced key and must fail.
			for (String pwd : new String[]{"wrong", "pw", "new key"}) {
				if (pwd.equals("new key")) sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
				ImportSettingsActivity a = open("sFtp");
				type(a, R.id.sftphostinput, "127.0.0.1:" + sshd.getPort());
				type(a, R.id.autologin_1, "/cfg/anita.wcf");
				type(a, R.id.sftpuserinput, "tester");
				// Only the first round types the wrong password; the "new key" round uses the
				// right one, so only the key differs.
				type(a, R.id.sftppwdinput, pwd.equals("wrong") ? pwd : "pw");
				a.findViewById(R.id.buttonImportsFtp).performClick();
				String text = result(a, R.id.sftpTextView);
				if (pwd.equals("pw")) {
					assertEquals("Files imported\n\t\tanita.wcf\n\t\tanita.key\n\t\tanita.map\n\t\tanita.but", text);
					assertImported();
					continue;
				}
				// a changed key fails with "HostKey has been changed: [host]:port", shown from its first colon
				assertTrue(text, pwd.equals("wrong") ? text.startsWith("Auth") : text.endsWith("[127.0.0.1]:" + sshd.getPort()));
				// Both failures leave the seeded key file unchanged.
				assertEquals("old key", prefs().getString("current_host_keyfile", null));
			}
		} finally {
			sshd.stop(true);
		}
	}

	static ImportSettingsActivity paste(Activity config, String clip) {
		// The clipboard is set after the screen opens and the paste button is pressed; callers
		// read the result at once without polling.
		ImportSettingsActivity a = open(config, "Paste file");
		((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("x", clip));
		a.findViewById(R.id.pasteButton).performClick();
		return a;
	}

	@Test
	public void pasteAppliesTheClipboardsText() {
		// One clipboard text holding all four bodies is split into the four files.
		ImportSettingsActivity a = paste(config(), WCF + KEY + MAP + BUT);
		assertEquals("Content imported\n\t\tanita.wcf\n\t\tanita.key\n\t\tanita.map\n\t\tanita.but",
				((TextView) a.findViewById(R.id.pasteTextView)).getText().toString());
		assertImported();
	}

	@Test
	public void saveOnMainActivityStoresTheImportedFilesWithTheHost() {
		MainActivity main = MainActivityTest.start();
		main.findViewById(R.id.new_host_button).performClick();
		MainActivityTest.type(main, R.id.hosts_description_input, "imported");
		MainActivityTest.type(main, R.id.hosts_host_input, "imp.test");
		main.findViewById(R.id.telnetRadioButton).performClick();
		main.findViewById(R.id.button_more_settings).performClick();
		Intent configIntent = shadowOf(main).getNextStartedActivity();
		ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class, configIntent).setup().get();
		// paste() presses the button once and this presses it again with the same clipboard.
		paste(config, WCF + KEY + MAP + BUT).findViewById(R.id.pasteButton).performClick();
		config.finish();
		// Finishing ConfigActivity and delivering a cancelled result for its intent returns to
		// MainActivity, which refills its form from the preferences, so the user field shows
		// "anna".
		shadowOf(main).receiveResult(configIntent, Activity.RESULT_CANCELED, null);
		assertEquals("anna", ((EditText) main.findViewById(R.id.hosts_user_input)).getText().toString());
		main.findViewById(R.id.button_save_configuration).performClick();
		MainActivityTest.idle();
		Database db = new Database(main).open();
		// The raw query reads the saved row from the data table by its description.
		Cursor c = db.getDb().rawQuery("select column_key_file, column_map_file, column_but_file, terminal, row_count from data where description = ?", new String[]{"imported"});
		assertTrue(c.moveToFirst());
		assertEquals("F1tx:one\n", c.getString(0));
		assertEquals(MAP, c.getString(1));
		assertEquals(BUT, c.getString(2));
		assertEquals("9", c.getString(3));
		assertEquals("the file's rows, not the terminal's 24", "25", c.getString(4));
		c.close();
		db.close();
	}

	/** which wcf keys land in which preferences */
	@Test
	public void wcfKeysLandInTheirPreferences() {
		ConfigActivity config = config();
		paste(config, WCF);
		SharedPreferences p = prefs();
		assertEquals("1", p.getString("current_host_charset", null));
		assertEquals("25", p.getString("current_host_rows", null));
		assertEquals("132", p.getString("current_host_columns", null)); // the [Other] section is not read
		assertEquals("1", p.getString("current_host_platform", null));
		assertEquals("14", p.getString("current_host_font_size", null));
		// Country is stored as an int, 5 from the wcf.
		assertEquals(5, p.getInt("current_host_country", -1));
		assertTrue(p.getBoolean("current_host_autologin_boolean", false));
		// AutoLoginCR=No stores false, so the default true would show a miss.
		assertFalse(p.getBoolean("current_host_autologin_cr_boolean", true));
		assertEquals("login:", p.getString("current_host_autofield_1", null));
		assertEquals("Password:", p.getString("current_host_autofield_3", null));
		assertEquals("menu>", p.getString("current_host_autofield_5", null));
		// The quotes around "menu>" are removed and the %null% prefix dropped, so the third pair
		// is "menu>" and "go".
		assertEquals("go", p.getString("current_host_autofield_6", null));
		assertEquals("anna", p.getString("current_host_user", null));
		assertEquals("s3cret", p.getString("current_host_password", null));
		assertEquals("old key", p.getString("current_host_keyfile", null)); // no key lines: kept

		// VT52 and dumb become VT220; HP 700 asks, then becomes VT220
		for (String t : new String[]{"13", "7", "14"}) {
			paste(config, "[AniTa]\nTerminal=" + t + "\nCountry=2\nAutoLogin=No\nAutoLoginCR=Yes\n");
			// For 14 a dialog asks first, and the terminal becomes "2" only after the positive
			// answer.
			if (t.equals("14")) {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
				MainActivityTest.idle();
			}
			// Each of 13, 7 and 14 ends as terminal "2"; t is the failure message.
			assertEquals(t, "2", p.getString("current_host_terminal", null));
		}
		// a wcf without Terminal and Country: the rest of the table applies, the terminal stays
		paste(config, "[AniTa]\nRows=30\n");
		assertEquals("2", p.getString("current_host_terminal", null));
		// Rows 30 is taken while the terminal keeps "2".
		assertEquals("30", p.getString("current_host_rows", null));
	}

	/** a wcf without Country and a key line without its transmit part: the rest is imported, the country kept */
	@Test
	public void pasteWithoutCountryOrTransmitPartImportsTheRest() {
		ConfigActivity config = config();
		// Country 3 is seeded so the test can show that a wcf without Country keeps it.
		prefs().edit().putInt("current_host_country", 3).commit();
		// The "define: F9" line has no transmit part and comes before the valid key line.
		ImportSettingsActivity a = paste(config, WCF.replace("Country=5\n", "") + "define: F9\n" + KEY);
		assertTrue(((TextView) a.findViewById(R.id.pasteTextView)).getText().toString().startsWith("Content imported"));
		// The valid key line is still imported after the incomplete one.
		assertEquals("F1tx:one\n", prefs().getString("current_host_keyfile", null));
		assertEquals("anna", prefs().getString("current_host_user", null));
		assertEquals("login:", prefs().getString("current_host_autofield_1", null));
		assertEquals(3, prefs().getInt("current_host_country", -1));
	}

	/** a port that is not a number fails the SFTP import with a message */
	@Test
	public void sftpWithAPortThatIsNoNumberShowsAMessage() throws Exception {
		ImportSettingsActivity a = open("sFtp");
		type(a, R.id.sftphostinput, "127.0.0.1:abc");
		type(a, R.id.autologin_1, "/cfg/anita.wcf");
		type(a, R.id.sftpuserinput, "tester");
		type(a, R.id.sftppwdinput, "pw");
		a.findViewById(R.id.buttonImportsFtp).performClick();
		// The text is the NumberFormatException message from reading "abc" as the port, shown as
		// it is.
		assertEquals("For input string: \"abc\"", result(a, R.id.sftpTextView));
	}

	/** the screen is destroyed (as on rotation) while the download runs: its end leaves the app running */
	@Test
	public void httpDownloadEndingAfterTheScreenIsDestroyed() throws Exception {
		java.util.concurrent.CountDownLatch go = new java.util.concurrent.CountDownLatch(1);
		java.util.concurrent.atomic.AtomicInteger served = new java.util.concurrent.atomic.AtomicInteger();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The handler waits on the latch, then answers 404 with no body and counts the request;
		// the "/" context catches every path.
		server.createContext("/", x -> { try { go.await(); } catch (InterruptedException e) { } x.sendResponseHeaders(404, -1); x.close(); served.incrementAndGet(); });
		server.start();
		try {
			org.robolectric.android.controller.ActivityController<ImportSettingsActivity> screen = Robolectric.buildActivity(ImportSettingsActivity.class).setup().visible();
			ArrayList<View> found = new ArrayList<>();
			screen.get().getWindow().getDecorView().findViewsWithText(found, "http", View.FIND_VIEWS_WITH_TEXT);
			found.get(0).performClick();
			MainActivityTest.idle();
			type(screen.get(), R.id.editTextHttpUrl, "http://127.0.0.1:" + server.getAddress().getPort() + "/cfg/anita.wcf");
			screen.get().findViewById(R.id.httpButton).performClick();
			// The screen is destroyed before the latch opens, so every response arrives after the
			// activity is gone.
			screen.pause().stop().destroy();
			go.countDown();
			// The wait is for four served requests, one for each of the four file names.
			TerminalSessionTest.await(() -> served.get() == 4);
			Thread.sleep(500);
			// The sleep and idle let results posted from the finished downloads run on the main
			// looper; the test passes when nothing throws.
			MainActivityTest.idle();
		} finally {
			server.stop(0);
		}
	}
}
