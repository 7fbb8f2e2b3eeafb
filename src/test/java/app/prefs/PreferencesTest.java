/*
 * Checks that a long written with SharedPrefProvider.setLong to file sp_app_file reads back as 42
 * through both PrefsUtil and the provider. It also checks that reading a string key that was never
 * written returns the default that was passed.
 */
package app.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lorvelio.sender.filetransfer.sharefile.app_data.util.pref.SharedPrefProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    @Test
    public void providerWriteReadsBackThroughPrefsUtil() {
        // update writes through the provider, insert reads through it
        SharedPrefProvider.setLong("sp_test_time", 42L, "sp_app_file");

        assertEquals(42L, PrefsUtil.getLong("sp_test_time", 0L, "sp_app_file"));
        assertEquals(42L, SharedPrefProvider.getLong("sp_test_time", 0L, "sp_app_file"));
    }

    @Test
    public void missingStringGivesTheNullDefault() {
        // The null default is passed explicitly, so assertNull shows it comes back unchanged.
        assertNull(SharedPrefProvider.getString("sp_missing_text", null, "sp_app_file"));
    }
}
