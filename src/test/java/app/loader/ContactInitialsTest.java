/*
 * Checks ContactLoader's index letters against a fake contacts provider holding two display names.
 * The escaped Chinese name must get Z, and "anna Lee" must get an upper-case A, in row order.
 * Loading the cursor twice must still leave two contacts, so a reload does not add each entry a
 * second time.
 */
package app.loader;

import static org.junit.Assert.assertEquals;

import android.provider.ContactsContract;

import app.explore.ExplorerTest;

import androidx.loader.content.CursorLoader;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContactInitialsTest {

    @Test
    public void chineseNameByPinyinAndLatinNameByFirstLetter() {
        // The phone's contacts provider, played with two names.
        ExplorerTest.ROWS.clear();
        for (String name : new String[]{"\u5f20\u4f1f", "anna Lee"}) {
            Map<String, Object> row = new HashMap<>();
            row.put(ContactsContract.Contacts.DISPLAY_NAME, name);
            ExplorerTest.add("contacts", row);
        }
        Robolectric.setupContentProvider(ExplorerTest.RowsProvider.class, ContactsContract.AUTHORITY);
        ContactLoader loader = new ContactLoader(RuntimeEnvironment.getApplication(), null);

        ((CursorLoader) loader.onCreateLoader(6, null)).loadInBackground();

        assertEquals('Z', loader.contacts.get(0).initial);
        // The name starts with a lower-case a, so this shows the initial is upper-cased.
        assertEquals('A', loader.contacts.get(1).initial);

        // A second load, as after a provider change, lists each contact once.
        ((CursorLoader) loader.onCreateLoader(6, null)).loadInBackground();
        assertEquals(2, loader.contacts.size());
    }
}
