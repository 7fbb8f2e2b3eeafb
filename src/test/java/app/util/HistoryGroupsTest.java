/*
 * Inserts four received-file rows through the HistoryDbOperator singleton and checks how
 * CommonUtils.loadHistoryGroups groups them. Rows are grouped first by day and sender, newest day
 * first, and inside each group they are split by file type, with results indexed by the FileType
 * ordinal.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.cache.db.HistoryDbOperator;
import app.filetransfer.type.FileType;
import app.share.model.FileInfo;
import app.share.model.GroupedResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HistoryGroupsTest {

    /**
     * The title is the last path segment, and dateModified is noon on the given day of a fixed
     * month in the local time zone. Rows on different days therefore fall into different groups.
     */
    private static FileInfo received(String path, FileType type, int day) {
        FileInfo info = new FileInfo();
        info.path = path;
        // "/s/a.jpg" yields the title "a.jpg".
        info.title = path.substring(path.lastIndexOf('/') + 1);
        info.fileType = type;
        Calendar time = Calendar.getInstance();
        time.set(2026, Calendar.DECEMBER, day, 12, 0, 0);
        info.dateModified = time.getTimeInMillis();
        return info;
    }

    @Test
    public void rowsAreGroupedByDayAndSenderThenByType() {
        HistoryDbOperator operator = HistoryDbOperator.getInstance();
        operator.insertHistory(received("/s/a.jpg", FileType.IMAGE, 13), "Alice");
        operator.insertHistory(received("/s/b.jpg", FileType.IMAGE, 13), "Alice");
        operator.insertHistory(received("/s/c.mp3", FileType.AUDIO, 13), "Alice");
        operator.insertHistory(received("/s/d.jpg", FileType.IMAGE, 14), "Bob");

        List<GroupedResult> groups = CommonUtils.loadHistoryGroups();

        // Three rows share one day and one sender, and the fourth differs in both, so only two
        // groups result.
        assertEquals(2, groups.size());
        GroupedResult newest = groups.get(0);
        assertEquals("2026-12-14", newest.key);
        assertEquals("Bob", newest.label);
        assertEquals(1, newest.results.get(FileType.IMAGE.ordinal()).size());
        GroupedResult older = groups.get(1);
        assertEquals("2026-12-13", older.key);
        assertEquals("Alice", older.label);
        assertEquals(2, older.results.get(FileType.IMAGE.ordinal()).size());
        assertEquals("c.mp3", older.results.get(FileType.AUDIO.ordinal()).get(0).title);
        // A type with no rows in a group has no entry at all (null), rather than an empty list.
        assertNull(older.results.get(FileType.VIDEO.ordinal()));
    }
}
