/*
 * Drives the real configuration screens under Robolectric to save a host with automatic login on
 * and connect it against a local test server from TerminalSessionTest. It then reads the
 * emulator's private autologin fields by reflection. Each test sets telnet or ssh, so that stop
 * can close the server it started after hanging up the session.
 */
package se.valbero.janita.android;

import android.content.Intent;
import android.widget.CheckBox;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.Arrays;

import se.valbero.janita.emulator.BasicEmulator;

import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static se.valbero.janita.android.AutomaticLoginTest.fillPairs;
import static se.valbero.janita.android.AutomaticLoginTest.openAutologin;
import static se.valbero.janita.android.MainActivityTest.type;

/** Automatic login used: the host's pairs reach the emulator on connect. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AutologinSessionTest {
	TerminalSessionTest.Telnet telnet;
	TerminalSessionTest.Ssh ssh;

	@After
	public void stop() throws Exception {
		TerminalSessionTest.hangUp();
		if (telnet != null) telnet.socket.close();
		if (ssh != null) ssh.server.stop(true);
	}

	/**
	 * Reads a field declared on BasicEmulator itself by name, so a renamed field fails the test
	 * with NoSuchFieldException.
	 */
	static Object field(BasicEmulator e, String name) throws Exception {
		Field f = BasicEmulator.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(e);
	}

	/** A host with three prompt/reply pairs and automatic login on, set on its screen, saved and connected */
	static AnitaAndroid connect(String host, boolean telnet) {
		MainActivity main = MainActivityTest.start();
		main.findViewById(R.id.new_host_button).performClick();
		type(main, R.id.hosts_description_input, "auto");
		type(main, R.id.hosts_host_input, host);
		main.findViewById(telnet ? R.id.telnetRadioButton : R.id.sshRadioButton).performClick();
		// Main is paused while the autologin screen is open and resumed after it, as when the user
		// moves between the two activities.
		getInstrumentation().callActivityOnPause(main);
		AutomaticLoginActivity auto = openAutologin(main);
		fillPairs(auto);
		((CheckBox) auto.findViewById(R.id.checkbox_autologin)).setChecked(true);
		auto.findViewById(R.id.edit_autologin_ok_button).performClick();
		getInstrumentation().callActivityOnResume(main);
		main.findViewById(R.id.button_save_configuration).performClick();
		MainActivityTest.idle();
		// pressConnect returns the intent that the Connect button started; the test builds the
		// terminal activity from it itself through setup and visible.
		Intent intent = TerminalSessionTest.pressConnect(main);
		assertEquals(AnitaAndroid.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(AnitaAndroid.class, intent).setup().visible().get();
	}

	@Test
	public void theHostsPairsReachTheEmulatorOnConnect() throws Exception {
		telnet = new TerminalSessionTest.Telnet();
		AnitaAndroid t = connect("127.0.0.1:" + telnet.socket.getLocalPort(), true);
		BasicEmulator e = (BasicEmulator) t.getEmulator();
		assertEquals(true, field(e, "c_autologin"));
		assertEquals(Arrays.asList("login:", "Password:", "TERM?"), field(e, "c_autohost"));
		assertEquals(Arrays.asList("anna", "secret", "vt220"), field(e, "c_autouser"));
		// The prompt comes and is drawn whole; the reply's send string needs the hidden parser
		// patterns, so no reply is sent, and the session goes on
		assertNotNull(TerminalSessionTest.await(() -> TerminalSessionTest.screenHas(t, "login:")));
		// Typing still reaches the host after the prompt, and "anna", the first reply, never went
		// out.
		t.commitText("x");
		assertNotNull(TerminalSessionTest.await(() -> telnet.got().endsWith("x")));
		assertEquals(false, telnet.got().contains("anna"));
	}

	@Test
	public void overSshTheUserAndPasswordPairsAreLeftToTheLogin() throws Exception {
		ssh = new TerminalSessionTest.Ssh();
		ssh.password = "secret";
		AnitaAndroid t = connect("127.0.0.1:" + ssh.server.getPort(), false);
		BasicEmulator e = (BasicEmulator) t.getEmulator();
		// Over SSH the first two pairs are dropped from the emulator's lists, leaving only the
		// TERM? pair. The test's server is given "secret", the password that the second pair
		// holds.
		assertEquals(Arrays.asList("TERM?"), field(e, "c_autohost"));
		assertEquals(Arrays.asList("vt220"), field(e, "c_autouser"));
	}
}
