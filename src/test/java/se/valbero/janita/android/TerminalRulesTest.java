package se.valbero.janita.android;

import android.widget.CheckBox;

import androidx.preference.PreferenceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import se.valbero.janita.emulator.escape.DocumentExecuter;
import se.valbero.janita.virtualkey.VirtualKey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static se.valbero.janita.android.TerminalSessionTest.await;
import static se.valbero.janita.android.MainActivityTest.start;
import static se.valbero.janita.android.MainActivityTest.type;
import static se.valbero.janita.android.TerminalSessionTest.pressConnect;
import static se.valbero.janita.android.TerminalSessionTest.row;

/** The emulators, the character sets and the Telnet options that a terminal session rests on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TerminalRulesTest {
	TerminalSessionTest.Telnet telnet;

	@After
	public void stop() throws Exception {
		TerminalSessionTest.hangUp();
		if (telnet != null) telnet.socket.close();
	}

	/** New Telnet host with the given terminal type, character set and country (as the host's settings store them), connected */
	AnitaAndroid host(int terminal, int charset, int country) throws Exception {
		if (telnet != null) telnet.socket.close();
		telnet = new TerminalSessionTest.Telnet();
		MainActivity a = start();
		a.findViewById(R.id.new_host_button).performClick();
		PreferenceManager.getDefaultSharedPreferences(a).edit().putString("current_host_terminal", String.valueOf(terminal))
				.putString("current_host_charset", String.valueOf(charset)).putInt("current_host_country", country).commit();
		type(a, R.id.hosts_description_input, "h");
		type(a, R.id.hosts_host_input, "127.0.0.1:" + telnet.socket.getLocalPort());
		a.findViewById(R.id.telnetRadioButton).performClick();
		((CheckBox) a.findViewById(R.id.checkbox_add_to_clean_screen)).setChecked(false);
		a.findViewById(R.id.button_save_configuration).performClick();
		AnitaAndroid t = Robolectric.buildActivity(AnitaAndroid.class, pressConnect(a)).setup().visible().get();
		await(() -> row(t, 0).equals("login:"));
		return t;
	}

	void host(String data) throws Exception {
		telnet.send(data.chars().toArray());
	}

	@Test
	public void eachEmulatorTypeFollowsItsEscapeSequences() throws Exception {
		// DEC VT220: the display erased with and without a scroll region, the cursor left where it
		// was, and its position reported
		AnitaAndroid dec = host(Enums.TE_VT100 + 1, 3, 0);
		host("\033[2;10r\033[2J\033[r\033[5;5H\033[2Jx\033[6n");
		assertNotNull(await(() -> telnet.got().endsWith("\033[5;6R")));
		assertEquals("x", row(dec, 4));
		assertEquals('x', dec.getScreen().getChars()[4][4]);
		// SCO console, 25 rows: erasing the display homes the cursor; a line inserted above the last
		AnitaAndroid sco = host(Enums.TE_SCO, 3, 0);
		host("\033[5;5H\033[2Jx\033[24;1Ha\033[25;1Hb\033[24;1H\033[L");
		assertNotNull(await(() -> row(sco, 24).equals("a")));
		assertEquals("x", row(sco, 0));
		assertEquals("", row(sco, 23));
		// Wyse 60: cursor address by row and column bytes, then clear to end of line
		AnitaAndroid wyse = host(Enums.TE_WYSE60_PC, 3, 0);
		host("\033=\"$abc\033=\"%\033T");
		assertNotNull(await(() -> row(wyse, 2).equals("a")));
		assertEquals('a', wyse.getScreen().getChars()[2][4]);
	}

	@Test
	public void charactersAreTranslatedBothWays() throws Exception {
		// code page 850, and the DEC special graphics set
		AnitaAndroid pc = host(Enums.TE_VT100 + 1, 4, 0);
		host("\033(0q\033(B\204");
		await(() -> row(pc, 0).equals("login: \u2500\u00e4"));
		assertEquals("login: \u2500\u00e4", row(pc, 0));
		pc.commitText("\u00e4");
		assertNotNull(await(() -> telnet.got().endsWith("\204")));
		// 7-bit ASCII with the Swedish national set
		AnitaAndroid sv = host(Enums.TE_VT100 + 1, 1, 11);
		host("{|}");
		await(() -> row(sv, 0).equals("login: \u00e4\u00f6\u00e5"));
		assertEquals("login: \u00e4\u00f6\u00e5", row(sv, 0));
		sv.commitText("\u00f6");
		assertNotNull(await(() -> telnet.got().endsWith("|")));
	}

	@Test
	public void telnetAnswersItsOptionsAndDoublesIac() throws Exception {
		AnitaAndroid t = host(Enums.TE_VT100 + 1, 3, 0);
		telnet.send(255, 253, 99, 255, 251, 99, 255, 253, 1, 255, 255, 'y');
		assertNotNull(await(() -> row(t, 0).equals("login: \u00ffy")));
		t.commitText("\u00ff");
		String answers = "\377\373\030\377\373\037\377\372\037\0\120\0\030\377\360\377\375\001\377\375\003"
				+ "\377\372\030\0VT220\377\360\377\374\143\377\376\143\377\374\001\377\377";
		await(() -> telnet.got().equals(answers));
		assertEquals(answers, telnet.got());
	}

	@Test
	public void keysAndStringsSentThroughTheEmulatorReachTheHostAsGiven() throws Exception {
		AnitaAndroid t = host(Enums.TE_VT100 + 1, 3, 0);
		// a key of text around a mnemonic, then a string
		new VirtualKey("k", "a<tab>b").send(t.getEmulator());
		t.getEmulator().send("ls");
		assertNotNull(await(() -> telnet.got().endsWith("a\tbls")));
	}

	@Test
	public void aBorrowedCharacterSetOrInputIsGivenBack() throws Exception {
		// Wyse: bank 0 holds the graphics set; ESC H shows one graphics character, then bank 0 still holds it
		AnitaAndroid wyse = host(Enums.TE_WYSE60_PC, 3, 0);
		host("\033H\002\033H55");
		assertNotNull(await(() -> row(wyse, 0).equals("login: \u2518\u2518")));
		// a document sequence ends at ESC, and the output after it is shown
		AnitaAndroid dec = host(Enums.TE_VT100 + 1, 3, 0);
		DocumentExecuter document = new DocumentExecuter(dec, null);
		dec.getEmulator().setEmulator(document);
		for (char c : "a;b\033".toCharArray()) document.receive(c);
		host("shown");
		assertNotNull(await(() -> row(dec, 0).equals("login: shown")));
	}
}
