package se.valbero.janita.android;

import android.content.Context;
import android.widget.TextView;

import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** ImportFileActivity, the earlier import screen that nothing starts, built directly. */
@RunWith(RobolectricTestRunner.class)
public class ImportFileActivityTest {

	static String stored(Context c) throws Exception {
		try (FileInputStream in = c.openFileInput("anita.wcf")) { return new String(in.readAllBytes()); }
	}

	/** an address that is no http URL, or a download that fails: the message is shown, the stored file kept */
	@Test
	public void failedHttpImportKeepsTheStoredFile() throws Exception {
		ImportFileActivity a = Robolectric.buildActivity(ImportFileActivity.class).setup().visible().get();
		try (FileOutputStream out = a.openFileOutput("anita.wcf", Context.MODE_PRIVATE)) { out.write("[AniTa]\n".getBytes()); }
		java.net.ServerSocket closed = new java.net.ServerSocket(0, 0, java.net.InetAddress.getByName("127.0.0.1"));
		closed.close();
		String[][] cases = {{"ftp://127.0.0.1/anita.wcf", "Invalid Url"}, {"http://127.0.0.1:" + closed.getLocalPort() + "/anita.wcf", "Connection refused"}};
		for (String[] c : cases) {
			((TextView) a.findViewById(R.id.editTextHttpUrl)).setText(c[0]);
			a.findViewById(R.id.httpButton).performClick();
			String text = ImportSettingsActivityTest.result(a, R.id.httpTextView);
			assertEquals(c[0], c[1], text.substring(0, Math.min(text.length(), c[1].length())));
			assertEquals("[AniTa]\n", stored(a));
		}
	}

	/** the first SFTP import stores the host's key; once the host shows another key the import fails and the file is kept */
	@Test
	public void sftpImportRefusesAHostWhoseKeyChanged() throws Exception {
		Path dir = Files.createTempDirectory("sftp");
		Files.write(dir.resolve("anita.wcf"), "[AniTa]\n".getBytes());
		SshServer sshd = ImportSettingsActivityTest.sftp(dir);
		try {
			ImportFileActivity a = Robolectric.buildActivity(ImportFileActivity.class).setup().visible().get();
			String[] fields = {"127.0.0.1:" + sshd.getPort(), "/anita.wcf", "tester", "pw"};
			int[] ids = {R.id.sftphostinput, R.id.autologin_1, R.id.sftpuserinput, R.id.sftppwdinput};
			for (int i = 0; i < ids.length; i++) ((TextView) a.findViewById(ids[i])).setText(fields[i]);
			a.findViewById(R.id.sftpButton).performClick();
			assertEquals("[AniTa]\n", TerminalSessionTest.await(() -> { // a download that succeeds shows no text
				try { return stored(a); } catch (Exception e) { return null; }
			}));
			Files.write(dir.resolve("anita.wcf"), "[Forged]\n".getBytes());
			sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
			a.findViewById(R.id.sftpButton).performClick();
			String text = ImportSettingsActivityTest.result(a, R.id.sftpTextView);
			assertTrue(text, text.startsWith("HostKey has been changed"));
			assertEquals("[AniTa]\n", stored(a));
		} finally {
			sshd.stop(true);
		}
	}

	/** a port that is not a number fails the SFTP import with a message */
	@Test
	public void sftpWithAPortThatIsNoNumberShowsAMessage() throws Exception {
		ImportFileActivity a = Robolectric.buildActivity(ImportFileActivity.class).setup().visible().get();
		String[] fields = {"127.0.0.1:abc", "/anita.wcf", "tester", "pw"};
		int[] ids = {R.id.sftphostinput, R.id.autologin_1, R.id.sftpuserinput, R.id.sftppwdinput};
		for (int i = 0; i < ids.length; i++) ((TextView) a.findViewById(ids[i])).setText(fields[i]);
		a.findViewById(R.id.sftpButton).performClick();
		assertEquals("For input string: \"abc\"", ImportSettingsActivityTest.result(a, R.id.sftpTextView));
	}
}
