/*
 * Calls engine classes directly. ConfigInfo reads a configuration over HTTP from a local socket
 * that drops after the first chunk of its body. Translate reports charset names, VirtualKeyMap
 * orders function keys, and Mnemonic and MnemonicString give values for known and unknown names.
 */
package se.valbero.janita.android;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import se.valbero.janita.ConfigInfo;
import se.valbero.janita.Translate;
import se.valbero.janita.virtualkey.Mnemonic;
import se.valbero.janita.virtualkey.MnemonicString;
import se.valbero.janita.virtualkey.VirtualKeyMap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/** Classes of the terminal engine that no screen reaches, called directly. */
@RunWith(RobolectricTestRunner.class)
public class EngineTest {

	@Test
	public void aConfigurationKeepsWhatArrivedBeforeTheConnectionDropped() throws Exception {
		// Port 0 lets the system pick a free port; a backlog of 1 on the loopback address keeps
		// the server to one local client.
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			try (Socket s = server.accept()) {
				// The request is read before replying. The reply is one chunk of 0x15 = 21 bytes,
				// exactly "TextColor=0xFF102030\n", and the socket then closes without the
				// zero-size end chunk.
				s.getInputStream().read(new byte[1000]);
				// a chunked body, the connection dropped after its first chunk: an opaque ARGB colour
				s.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n15\r\nTextColor=0xFF102030\n\r\n".getBytes());
			} catch (IOException ignored) {
			}
		}).start();
		// ConfigInfo loads in its constructor, so the load runs on a daemon thread; the join waits
		// at most 10 s, and a stuck load cannot keep the JVM alive.
		Thread load = new Thread(() -> new ConfigInfo("http://127.0.0.1:" + server.getLocalPort() + "/"));
		load.setDaemon(true);
		load.start();
		load.join(10000);
		server.close();
		// The thread must have ended, which shows the cut-off body finished the load instead of
		// hanging it.
		assertFalse("the load returned", load.isAlive());
		// getParameterColor is static, so it reads what the constructor loaded. The hex literal
		// 0xFF102030 is a negative int, the same bits as the opaque ARGB colour, and 0 is the
		// fallback when the key is missing.
		assertEquals(0xFF102030, ConfigInfo.getParameterColor("TextColor", 0));
	}

	@Test
	public void eachCharacterSetReportsItsOwnName() {
		Translate translate = new Translate(RuntimeEnvironment.getApplication());
		// loadParameterValues takes a charset constant and a country; US-ASCII with country 11
		// reports the DEC National name.
		translate.loadParameterValues(Translate.CS_US_ASCII, 11);
		assertEquals("7-bit ASCII (DEC National)", translate.getCurrentCharset());
		translate.loadParameterValues(Translate.CS_ISO8859_1, 0);
		assertEquals("ISO 8859 (WINDOWS)", translate.getCurrentCharset());
	}

	@Test
	public void theKeyMapOrdersFunctionKeysByNumberAndKeepsTheOthers() {
		// Key entries are name;value pairs. The F1;shift;F11 entry adds the key f1_s, and the set
		// orders function keys by number, so f2 comes before f11, with tab after them.
		VirtualKeyMap map = new VirtualKeyMap(null, new String[]{"tab;t", "F11;x", "F2;y", "F1;z"}, new String[]{"F1;shift;F11"});
		assertEquals("[f1, f1_s, f2, f11, tab]", map.keySet().toString());
	}

	@Test
	public void mnemonicsGiveTheirValueAndUnknownNamesNone() {
		// "tab" gives the single code 9. An unknown name gives null rather than an empty array,
		// and so does getSendValues for a string holding it.
		assertArrayEquals(new int[]{9}, new Mnemonic("tab", null, null, "<tab>").replaceWith());
		assertNull(new Mnemonic("nosuch", null, null, "<nosuch>").replaceWith());
		assertNull(MnemonicString.getSendValues("<nosuch>"));
	}
}
