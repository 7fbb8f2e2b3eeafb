/*
 * Checks that SizeUpdateTask skips a null entry in its list and still recomputes the directory
 * entry that follows it.
 */
package app.tasks;

import static org.junit.Assert.assertEquals;

import app.share.model.FileInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SizeUpdateTaskTest {

    @Test
    public void nullEntryIsSkipped() {
        FileInfo dir = new FileInfo();
        dir.isDirectory = true;
        dir.suffixIndex = 1;
        // The nonzero starting size shows that the task really rewrites the field, because the
        // expected result is 0.
        dir.size = 5;
        List<FileInfo> items = Arrays.asList(null, dir);

        // doInBackground is called directly on the test thread, so its result can be checked as
        // soon as it returns.
        new SizeUpdateTask(items, null).doInBackground();

        // A folder with no children counts 0.
        assertEquals(0, dir.size);
    }
}
