/*
 * Checks FileNames.uniqueFileName when the plain name and the copies numbered 1 through 10 already
 * exist.
 */
package app.wifi.hotspot;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FileNamesTest {

    @Test
    public void receivedNameSkipsTenExistingCopies() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "received");
        dir.mkdirs();
        new File(dir, "photo.jpg").createNewFile();
        for (int count = 1; count <= 10; count++) {
            new File(dir, "photo(" + count + ").jpg").createNewFile();
        }

        // With the counters 1 to 10 taken, the next name must be photo(11).jpg, which shows the
        // counter goes beyond one digit.
        assertEquals("photo(11).jpg", FileNames.uniqueFileName(dir.getPath(), "photo.jpg"));
    }
}
