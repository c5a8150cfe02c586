package se.valbero.janita.android;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** Database and HostConfiguration methods that no screen calls yet, called directly. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

	Context c;

	@Before
	public void setUp() {
		c = RuntimeEnvironment.getApplication();
		Enums.context = c; // the terminal list reads its names from it, as MainActivity sets it
	}

	SharedPreferences.Editor prefs() {
		return PreferenceManager.getDefaultSharedPreferences(c).edit();
	}

	/** imported files come back in their type's slot; a reset drops them and leaves tables a host fits in */
	@Test
	public void importedFilesKeepTheirSlotsAndResetLeavesTheCurrentTables() throws Exception {
		for (String[] f : new String[][]{{"anita.key", "K\n"}, {"anita.but", "B\n"}})
			try (FileOutputStream out = c.openFileOutput(f[0], Context.MODE_PRIVATE)) { out.write(f[1].getBytes()); }
		Database db = new Database(c).open();
		db.insertImportedFiles(c, 4);
		assertArrayEquals(new String[]{null, "K\n", null, "B\n"}, db.getImportedFiles(4));

		db.deleteAll();
		assertArrayEquals(new String[4], db.getImportedFiles(4));
		HostConfiguration h = new HostConfiguration(c);
		h.setDescription("after reset");
		h.setHost("h.test");
		db.insertHostConfiguration(h);
		assertEquals("after reset", db.getHosts().get(0).getDescription());
		db.close();
	}

	/** send CR, delay flag and delay as the autologin screen stores them: two booleans and a long */
	@Test
	public void saveAutoLoginStoresTheFlagsAndDelayForItsHost() {
		prefs().putBoolean("current_host_autologin_cr_boolean", true).putBoolean("current_host_delay_boolean", true)
				.putLong("current_host_autologin_millis_long", 300).commit();
		HostConfiguration h = new HostConfiguration();
		h.setContext(c);
		h.setId(6);
		h.saveAutoLogin(true);
		Database db = new Database(c).open();
		List<String> values = db.getAutologinValues("6");
		db.close();
		assertEquals("[true, true, 300]", values.subList(14, 17).toString());
	}

	/** a send-CR flag stored as text: upsertAutologin's fallback stores it in its own column */
	@Test
	public void upsertAutologinTakesASendCrStoredAsText() {
		prefs().putString("current_host_autologin_cr_boolean", "true").putBoolean("current_host_delay_boolean", false)
				.putLong("current_host_autologin_millis_long", 250).commit();
		Database db = new Database(c).open();
		db.upsertAutologin(7);
		List<String> values = db.getAutologinValues("7");
		db.close();
		assertEquals("[true, false, 250]", values.subList(14, 17).toString());
	}

	/** a stored host's flags go back to the preferences as their readers take them: two booleans and a long */
	@Test
	public void storedAutologinFlagsGoBackToThePreferencesAsBooleansAndALong() {
		prefs().putBoolean("current_host_autologin_cr_boolean", true).putBoolean("current_host_delay_boolean", true)
				.putLong("current_host_autologin_millis_long", 300).commit();
		Database db = new Database(c).open();
		HostConfiguration h = new HostConfiguration(c);
		h.setDescription("d");
		h.setHost("h.test");
		h.setId((int) db.insertHostConfiguration(h));
		db.upsertAutologin(h.getId());
		for (int way = 0; way < 2; way++) {
			prefs().clear().commit();
			if (way == 0) db.autoLoginToPreferences(h.getId());
			else h.setPreferences(prefs());
			SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(c);
			assertEquals("[true, true, 300]", "[" + p.getBoolean("current_host_autologin_cr_boolean", false) + ", "
					+ p.getBoolean("current_host_delay_boolean", false) + ", " + p.getLong("current_host_autologin_millis_long", 0) + "]");
		}
		db.close();
	}
}
