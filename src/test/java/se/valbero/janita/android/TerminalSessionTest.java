/*
 * Robolectric tests that start real SSH and Telnet servers on the loopback address, connect to
 * them through MainActivity and then drive the AnitaAndroid terminal that opens. pressConnect
 * clicks Connect and uses await to poll the main looper until either the terminal's Intent or an
 * error dialog appears; open then builds the terminal activity from that Intent. Both server
 * classes record every byte the client sends, so tests can compare it with the exact keys, replies
 * and window sizes they expect. row and screenHas read the terminal's character grid. The @After
 * method hangs up both transports and stops the servers, so each test starts without a live
 * session.
 */
package se.valbero.janita.android;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import org.apache.sshd.server.Environment;
import org.apache.sshd.server.ExitCallback;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.channel.ChannelSession;
import org.apache.sshd.server.command.Command;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static se.valbero.janita.android.MainActivityTest.newHost;
import static se.valbero.janita.android.MainActivityTest.start;

/** Connect from MainActivity to servers on 127.0.0.1 and work in the terminal that opens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TerminalSessionTest {

	/** An SSH server on 127.0.0.1 with password "secret" whose shell prints a prompt and echoes what it gets */
	static class Ssh implements Command {
		/**
		 * Port 0 lets the system pick a free port; tests read it back with getPort once the server
		 * has started.
		 */
		final SshServer server = SshServer.setUpDefaultServer();
		/**
		 * A StringBuffer, because the shell thread appends to it while the test thread reads it.
		 */
		final StringBuffer got = new StringBuffer();
		String password = "secret";
		/**
		 * These three fields are set on sshd threads and read by the test thread, hence volatile.
		 */
		volatile Environment env;
		volatile ChannelSession channel;
		volatile ExitCallback exit;
		InputStream in;
		/**
		 * in and out stay null until sshd calls the setters before start;
		 * outputBeforeTheTerminalOpensIsKeptWhateverItsLength waits on out becoming non-null.
		 */
		OutputStream out;

		Ssh() throws IOException {
			server.setHost("127.0.0.1");
			server.setPort(0);
			server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
			// The lambda compares against the field at each login attempt, so changing password
			// after the server starts makes later logins fail.
			server.setPasswordAuthenticator((user, password, session) -> this.password.equals(password));
			// Every shell channel gets this same object, so its stream and environment fields
			// describe the most recent shell opened.
			server.setShellFactory(channel -> this);
			server.start();
		}

		public void setInputStream(InputStream in) { this.in = in; }
		public void setOutputStream(OutputStream out) { this.out = out; }
		public void setErrorStream(OutputStream err) {}
		public void setExitCallback(ExitCallback exit) { this.exit = exit; }
		public void destroy(ChannelSession channel) {}

		/**
		 * The shell thread prints "$ ", then echoes each byte it reads; a CR is answered with CRLF
		 * and a new prompt. The thread ends when read returns -1 or throws.
		 */
		public void start(ChannelSession channel, Environment env) {
			this.channel = channel;
			this.env = env;
			new Thread(() -> {
				try {
					send("$ ");
					for (int c; (c = in.read()) >= 0; ) {
						// Each byte 0 to 255 becomes one char, matching the ISO_8859_1 encoding in
						// send.
						got.append((char) c);
						send(c == '\r' ? "\r\n$ " : String.valueOf((char) c));
					}
				} catch (IOException ignored) {
				}
			}).start();
		}

		/**
		 * Synchronized so that echoes from the shell thread and sends from the test thread never
		 * interleave their bytes.
		 */
		synchronized void send(String s) throws IOException {
			// ISO_8859_1 writes each char 0 to 255 as one byte, so escape sequences and 8-bit
			// characters reach the client unchanged.
			out.write(s.getBytes(StandardCharsets.ISO_8859_1));
			out.flush();
		}
	}

	/** A Telnet server that asks for the terminal type and window size and records all it gets */
	static class Telnet {
		/**
		 * Backlog 1 on port 0 of the loopback address: a single client on a free local port.
		 */
		final ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		final ByteArrayOutputStream got = new ByteArrayOutputStream();
		/**
		 * Set by the accept thread; send must only be called after a client has connected.
		 */
		volatile Socket client;

		Telnet() throws IOException {
			new Thread(() -> {
				try {
					client = socket.accept();
					// IAC DO TERMINAL-TYPE, IAC DO NAWS, IAC WILL ECHO, IAC WILL
					// SUPPRESS-GO-AHEAD, then a TERMINAL-TYPE SEND subnegotiation; the client's
					// answers to these open every recorded stream.
					send(255, 253, 24, 255, 253, 31, 255, 251, 1, 255, 251, 3, 255, 250, 24, 1, 255, 240);
					send("login: ".chars().toArray());
					InputStream in = client.getInputStream();
					// Each byte is written under the lock on got, so got() never reads a buffer
					// mid-write.
					for (int c; (c = in.read()) >= 0; ) synchronized (got) { got.write(c); }
				} catch (IOException ignored) {
				}
			}).start();
		}

		void send(int... bytes) throws IOException {
			// write(int) keeps only the low 8 bits, so every value in bytes should lie in 0 to
			// 255.
			for (int b : bytes) client.getOutputStream().write(b);
		}

		String got() {
			// Decoding as ISO_8859_1 maps each byte to one char, so tests can compare with octal
			// escapes such as "\377" for IAC.
			synchronized (got) { return new String(got.toByteArray(), StandardCharsets.ISO_8859_1); }
		}
	}

	Ssh ssh;
	Telnet telnet;

	@After
	public void stop() throws Exception {
		hangUp();
		if (ssh != null) ssh.server.stop(true);
		if (telnet != null) telnet.socket.close();
	}

	/**
	 * Disconnects whichever transport is present; tests also call it between connects so the next
	 * press of Connect starts with no session.
	 */
	static void hangUp() {
		if (new SSHService().getTransport() != null) new SSHService().getTransport().disconnect(2);
		if (new TelnetService().getTransport() != null) new TelnetService().getTransport().disconnect(2);
	}

	/**
	 * Polls for up to 10 seconds, idling the main looper before each check so posted UI work runs.
	 * It returns the first result that is neither null nor Boolean.FALSE, or null on timeout; a
	 * boolean condition therefore yields TRUE or null, which is why tests wrap it in
	 * assertNotNull.
	 */
	static <T> T await(Supplier<T> condition) {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
			ShadowLooper.idleMainLooper();
			T t = condition.get();
			if (t != null && !Boolean.FALSE.equals(t)) return t;
			try { Thread.sleep(20); } catch (InterruptedException ignored) {}
		}
		return null;
	}

	/** Saves a host, presses Connect and waits for the terminal's Intent or the failure */
	static Intent connect(MainActivity a, String host, boolean telnet) {
		return pressConnect(newHost(a, "h", host, telnet, false));
	}

	static Intent pressConnect(MainActivity a) {
		// Clears earlier dialogs so one left by a previous connect is not taken as this connect's
		// failure.
		ShadowAlertDialog.reset();
		a.findViewById(R.id.connect_button).performClick();
		return await(() -> {
			Intent next = shadowOf(a).getNextStartedActivity();
			if (next != null && next.getComponent().getClassName().equals(AnitaAndroid.class.getName())) return next;
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// A ProgressDialog is an AlertDialog too; it is skipped so the progress shown while
			// connecting is not read as a failure. A failure returns a component-less Intent whose
			// action is "failed", which callers check with getAction.
			return d != null && !(d instanceof ProgressDialog) ? new Intent("failed") : null;
		});
	}

	static AnitaAndroid open(String host, boolean telnet) {
		Intent intent = connect(start(), host, telnet);
		assertEquals(AnitaAndroid.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(AnitaAndroid.class, intent).setup().visible().get();
	}

	static String row(AnitaAndroid t, int row) {
		// Cells never written hold '\0'; they become spaces and trim drops the outer ones, so a
		// row holding only the prompt equals "login:" while inner gaps stay as spaces.
		return new String(t.getScreen().getChars()[row]).replace('\0', ' ').trim();
	}

	static boolean screenHas(AnitaAndroid t, String text) {
		for (int r = 0; r < t.getMaxRows(); r++) if (row(t, r).contains(text)) return true;
		return false;
	}

	@Test
	public void sshConnectOpensTheTerminalWithTheHostsPrompt() throws Exception {
		ssh = new Ssh();
		AnitaAndroid t = open("127.0.0.1:" + ssh.server.getPort(), false);
		assertNotNull(await(() -> screenHas(t, "$")));
		// TERM comes from the client's pty request, so this checks the terminal type the client
		// announced.
		assertEquals("vt220", ssh.env.getEnv().get(Environment.ENV_TERM));
	}

	/** the first connect stores the host's key: the same key connects again, another one is refused */
	@Test
	public void sshConnectRefusesAHostWhoseKeyChanged() throws Exception {
		ssh = new Ssh();
		MainActivity a = start();
		assertEquals(AnitaAndroid.class.getName(), connect(a, "127.0.0.1:" + ssh.server.getPort(), false).getComponent().getClassName());
		hangUp();
		// The second connect uses the key stored by the first, so it must succeed.
		assertEquals(AnitaAndroid.class.getName(), pressConnect(a).getComponent().getClassName());
		hangUp();
		// A fresh provider makes the server present a newly generated host key on the next
		// session.
		ssh.server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
		assertEquals("failed", pressConnect(a).getAction());
		assertTrue(MainActivityTest.lastMessage(), MainActivityTest.lastMessage().contains("HostKey has been changed"));
	}

	@Test
	public void telnetConnectOpensTheTerminalAndAnswersTheOptions() throws Exception {
		telnet = new Telnet();
		AnitaAndroid t = open("127.0.0.1:" + telnet.socket.getLocalPort(), true);
		assertNotNull(await(() -> screenHas(t, "login:")));
		assertNotNull(await(() -> telnet.got().contains("VT220")));
	}

	@Test
	public void hostOutputIsDrawnAndTypedKeysReachTheHost() throws Exception {
		ssh = new Ssh();
		AnitaAndroid t = open("127.0.0.1:" + ssh.server.getPort(), false);
		await(() -> screenHas(t, "$"));
		// clear, bold text, a cursor move, an erase to end of line, then 24 lines that scroll
		StringBuilder out = new StringBuilder("\033[2J\033[Hgone\033[1mBold\033[0m\033[5;10Hxy\033[1;1H\033[K");
		for (int i = 1; i <= 24; i++) out.append("\r\nline").append(i);
		ssh.send(out.toString());
		// Erasing row 0 leaves it empty with the cursor there; line1 to line23 fill rows 1 to 23,
		// and line24 scrolls the empty row off, so line1 ends on row 0 and line24 on row 23.
		assertNotNull(await(() -> row(t, 23).equals("line24")));
		assertEquals("line1", row(t, 0));
		ssh.send("\033[2J\033[HBold\033[1m!\033[0m\033[3;5Hxyz\033[3;6H\033[1K\033[1;2H\033[K");
		// Trace: "xyz" fills columns 4 to 6 of row 2; at column 5 ESC[1K erases columns 0 to 5,
		// leaving "z"; at row 0, column 1, ESC[K erases "old!", leaving "B" with the cursor there.
		assertNotNull(await(() -> row(t, 0).equals("B")));
		assertEquals("z", row(t, 2));
		ScreenView screen = (ScreenView) t.getScreen();
		// The cursor may be in the hidden half of its blink, so up to two 530 ms periods pass
		// until it shows.
		for (int i = 0; i < 2 && !screen.isCursorVisible(); i++) ShadowLooper.idleMainLooper(530, TimeUnit.MILLISECONDS);
		Bitmap shown = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shown));
		// One cell width (screen width over 80 columns) plus 2 pixels lands inside column 1 of row
		// 0.
		assertEquals("the cursor, at row 0 column 1", Color.WHITE, shown.getPixel(screen.getScreenWidth() / 80 + 2, 2));

		// keys pressed, and Control held for a C
		for (int key : new int[]{KeyEvent.KEYCODE_L, KeyEvent.KEYCODE_DEL, KeyEvent.KEYCODE_ESCAPE, KeyEvent.KEYCODE_ENTER,
				KeyEvent.KEYCODE_CTRL_LEFT, KeyEvent.KEYCODE_C})
			t.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
		// Releases Control; the expected bytes are l, backspace, ESC, CR and 0x03 for Control-C,
		// followed by the text committed through the input connection.
		t.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_CTRL_LEFT));
		screen.onCreateInputConnection(new EditorInfo()).commitText("ls -l", 1);
		await(() -> ssh.got.toString().equals("l\b\033\r\003ls -l"));
		assertEquals("l\b\033\r\003ls -l", ssh.got.toString());
	}

	@Test
	public void insertLineAndReverseIndexStayInsideTheScrollRegion() throws Exception {
		ssh = new Ssh();
		AnitaAndroid t = open("127.0.0.1:" + ssh.server.getPort(), false);
		await(() -> screenHas(t, "$"));
		// rows 0 to 9 numbered 1 to 10, the region rows 2 to 5; a line inserted at row 2, then a reverse index there
		ssh.send("\033[2J\033[H1\r\n2\r\n3\r\n4\r\n5\r\n6\r\n7\r\n8\r\n9\r\n10\033[3;6r\033[3;1H\033[L\033M");
		assertNotNull(await(() -> row(t, 5).equals("4")));
		assertEquals("7", row(t, 6));
		assertEquals("10", row(t, 9));
	}

	@Test
	public void theColumnSwitchResizesTheScreenAndReachesTheHost() throws Exception {
		ssh = new Ssh();
		AnitaAndroid t = open("127.0.0.1:" + ssh.server.getPort(), false);
		await(() -> screenHas(t, "$"));
		assertEquals("80", ssh.env.getEnv().get(Environment.ENV_COLUMNS));
		String wide = new String(new char[100]).replace('\0', 'w');
		// ESC[?3h switches to 132 columns, so 100 characters fit on one row; homing and inserting
		// a line moves that row to row 1.
		ssh.send("\033[?3h" + wide + "\033[H\033[L");
		assertNotNull(await(() -> row(t, 1).equals(wide)));
		assertEquals("132", ssh.env.getEnv().get(Environment.ENV_COLUMNS));
		assertEquals("24", ssh.env.getEnv().get(Environment.ENV_LINES));
		ssh.send("\033[?3l");
		assertNotNull(await(() -> t.getScreen().getChars()[0].length == 80));
		assertEquals("80", ssh.env.getEnv().get(Environment.ENV_COLUMNS));
		t.getTransport().disconnect(2);

		telnet = new Telnet();
		AnitaAndroid u = open("127.0.0.1:" + telnet.socket.getLocalPort(), true);
		// The NAWS subnegotiation: \120 is 80 columns and \030 is 24 rows; after the switch, \204
		// is 132 columns.
		assertNotNull(await(() -> telnet.got().contains("\377\372\037\0\120\0\030\377\360")));
		telnet.send("\033[?3h".chars().toArray());
		assertNotNull(await(() -> telnet.got().contains("\377\372\037\0\204\0\030\377\360")));
	}

	@Test
	public void hostClosingTellsTheUserAndBackHangsUp() throws Exception {
		ssh = new Ssh();
		AnitaAndroid t = open("127.0.0.1:" + ssh.server.getPort(), false);
		await(() -> screenHas(t, "$"));
		// The server closes the whole SSH session, so the terminal learns of it only from the
		// transport.
		ssh.channel.getSession().close(true);
		AlertDialog told = await(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() ? d : null;
		});
		assertEquals("Disconnected from host", shadowOf(told).getMessage().toString());
		told.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// Pressing the dialog's button starts MainActivity and finishes the terminal.
		assertEquals(MainActivity.class.getName(), shadowOf(t).getNextStartedActivity().getComponent().getClassName());
		assertTrue(t.isFinishing());

		ShadowAlertDialog.reset();
		AnitaAndroid u = open("127.0.0.1:" + ssh.server.getPort(), false);
		await(() -> screenHas(u, "$"));
		u.onBackPressed();
		assertNotNull(await(() -> ssh.server.getActiveSessions().isEmpty()));
		assertEquals(MainActivity.class.getName(), shadowOf(u).getNextStartedActivity().getComponent().getClassName());
		// The pause lets any disconnect callback from other threads post its work before the
		// looper runs.
		Thread.sleep(200);
		ShadowLooper.idleMainLooper();
		assertTrue("no message after the connect's progress", ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);

		telnet = new Telnet();
		AnitaAndroid v = open("127.0.0.1:" + telnet.socket.getLocalPort(), true);
		await(() -> screenHas(v, "login:"));
		// Closing the server's socket ends the client's input stream.
		telnet.client.close();
		assertNotNull(await(() -> "Disconnected from host".equals(MainActivityTest.lastMessage())));
	}

	@Test
	public void theHostEndingTheShellClosesTheSession() throws Exception {
		ssh = new Ssh();
		AnitaAndroid t = open("127.0.0.1:" + ssh.server.getPort(), false);
		await(() -> screenHas(t, "$"));
		// Ends the shell with exit status 0, as a shell exiting on its own would.
		ssh.exit.onExit(0);
		assertNotNull(await(() -> "Disconnected from host".equals(MainActivityTest.lastMessage())));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertNotNull(await(() -> ssh.server.getActiveSessions().isEmpty()));
	}

	@Test
	public void telnetUrgentDataMarkIsReadAsACommand() throws Exception {
		telnet = new Telnet();
		AnitaAndroid t = open("127.0.0.1:" + telnet.socket.getLocalPort(), true);
		await(() -> screenHas(t, "login:"));
		// IAC DM, the IAC as urgent data, as a server sends it on an interrupt
		telnet.client.sendUrgentData(255);
		telnet.send(242, '^', 'C');
		// The row must read exactly "login: ^C", so byte 242 was consumed as a command rather than
		// shown.
		assertNotNull(await(() -> screenHas(t, "^C")));
		assertEquals("login: ^C", row(t, 0));
	}

	@Test
	public void failuresShowTheirMessageAndOpenNoTerminal() throws Exception {
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		// Binding and then closing yields a local port with no listener, so the connect is
		// refused.
		closed.close();
		MainActivity a = start();
		assertEquals("failed", connect(a, "127.0.0.1:" + closed.getLocalPort(), true).getAction());
		assertTrue(MainActivityTest.lastMessage(), MainActivityTest.lastMessage().contains("refused"));
		// The .invalid top-level domain never resolves, so the lookup fails and the message names
		// the host.
		assertEquals("failed", connect(a, "nosuch.invalid", true).getAction());
		assertTrue(MainActivityTest.lastMessage(), MainActivityTest.lastMessage().contains("nosuch.invalid"));
		ssh = new Ssh();
		ssh.password = "other";
		assertEquals("failed", connect(a, "127.0.0.1:" + ssh.server.getPort(), false).getAction());
		assertTrue(MainActivityTest.lastMessage(), MainActivityTest.lastMessage().contains("Auth"));
	}

	@Test
	public void aShellThatCannotOpenFailsTheConnect() throws Exception {
		ssh = new Ssh();
		// With no shell factory the shell request fails after login succeeds.
		ssh.server.setShellFactory(null);
		assertEquals("failed", connect(start(), "127.0.0.1:" + ssh.server.getPort(), false).getAction());
		assertTrue(MainActivityTest.lastMessage(), MainActivityTest.lastMessage().contains("channel"));
		// The client must also close the session it had already opened.
		assertNotNull(await(() -> ssh.server.getActiveSessions().isEmpty()));
	}

	@Test
	public void outputBeforeTheTerminalOpensIsKeptWhateverItsLength() throws Exception {
		ssh = new Ssh();
		Intent intent = connect(start(), "127.0.0.1:" + ssh.server.getPort(), false);
		// Waits until the shell has started, while the terminal activity does not yet exist.
		await(() -> ssh.out);
		ssh.send(new String(new char[6000]).replace('\0', 'x') + "\r\nend");
		// Gives the 6000 bytes time to arrive and be held before the activity is built.
		Thread.sleep(500);
		AnitaAndroid t = Robolectric.buildActivity(AnitaAndroid.class, intent).setup().visible().get();
		assertNotNull(await(() -> screenHas(t, "end")));
		ssh.send("\r\nmore");
		assertNotNull(await(() -> screenHas(t, "more")));
	}

	/**
	 * Advances the clock by one 530 ms blink period and reports whether the cursor's visibility
	 * flipped.
	 */
	static boolean blinks(ScreenView screen) {
		boolean was = screen.isCursorVisible();
		ShadowLooper.idleMainLooper(530, TimeUnit.MILLISECONDS);
		return screen.isCursorVisible() != was;
	}

	@Test
	public void theCursorBlinksAfterTheHostShowsItAgainAndAfterAResumeAndTheFontSizeChanges() {
		newHost(start(), "k", "k.test", true, false);
		// The terminal is built without a connect Intent; host output is fed straight into
		// receive.
		AnitaAndroid t = Robolectric.buildActivity(AnitaAndroid.class).setup().visible().get();
		ScreenView screen = (ScreenView) t.getScreen();
		// hidden by the host over two blinks, then shown again
		t.receive("\033[H\033[?25l".toCharArray(), 9);
		// Two blink periods pass while the host keeps the cursor hidden.
		ShadowLooper.idleMainLooper(1060, TimeUnit.MILLISECONDS);
		t.receive("\033[?25h".toCharArray(), 6);
		assertTrue(blinks(screen));
		// resumed while a blink is posted: one blink, drawn in white on the black background
		screen.onResume();
		assertTrue(blinks(screen));
		if (!screen.isCursorVisible()) ShadowLooper.idleMainLooper(530, TimeUnit.MILLISECONDS);
		Bitmap shown = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shown));
		// After ESC[H the cursor sits at row 0, column 0, which covers pixel (2, 2).
		assertEquals(Color.WHITE, shown.getPixel(2, 2));
		// a new font size, measured inside the terminal's layout
		int width = screen.getScreenWidth();
		screen.setFontsize(40);
		View root = t.getWindow().getDecorView();
		// Measuring the root again at its current size makes the screen lay itself out with the
		// new font.
		root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
		assertTrue(screen.getScreenWidth() > width);
		assertEquals(screen.getScreenWidth(), screen.getMeasuredWidth());
	}

	@Test
	public void theSshOutputHandlerRunsOnTheLooperItIsGiven() throws Exception {
		HandlerThread writer = new HandlerThread("writer");
		writer.start();
		Handler out = new SSHService().getOutputHandler(writer.getLooper());
		assertSame(writer.getLooper(), out.getLooper());
		out.sendMessage(out.obtainMessage(0, -4, 0)); // -4 quits it
		// Waits up to 5 seconds for the looper thread to end after the quit message.
		writer.join(5000);
		assertFalse(writer.isAlive());
	}

	@Test
	public void aServiceDestroyedWhileConnectedEndsItsSession() throws Exception {
		telnet = new Telnet();
		assertEquals(AnitaAndroid.class.getName(), connect(start(), "127.0.0.1:" + telnet.socket.getLocalPort(), true).getComponent().getClassName());
		Robolectric.buildService(TelnetService.class).create().destroy();
		// A write to a closed peer may succeed once before failing, so the byte is resent until a
		// write throws.
		assertNotNull(await(() -> {
			try {
				telnet.send(0);
				return false;
			} catch (IOException closed) {
				return true;
			}
		}));
		ssh = new Ssh();
		assertEquals(AnitaAndroid.class.getName(), connect(start(), "127.0.0.1:" + ssh.server.getPort(), false).getComponent().getClassName());
		// The same check for SSH: destroying the service must close the server's session.
		Robolectric.buildService(SSHService.class).create().destroy();
		assertNotNull(await(() -> ssh.server.getActiveSessions().isEmpty()));
	}
}
