/*
 * Checks that LogFileComparator sorts timestamped transfer logs oldest first and puts notes.txt,
 * which lacks that pattern, after them whether it starts at the front or the back of the list.
 */
package app.log;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class LogFileComparatorTest {

    @Test
    public void shortNameSortsLastFromAnyPlace() {
        String older = "transfer-2020-01-01-10-00-00.log";
        String newer = "transfer-2020-01-02-10-00-00.log";
        List<String> first = new ArrayList<>(Arrays.asList("notes.txt", newer, older));
        List<String> last = new ArrayList<>(Arrays.asList(newer, older, "notes.txt"));

        Collections.sort(first, new LogFileComparator(null));
        Collections.sort(last, new LogFileComparator(null));

        assertEquals(Arrays.asList(older, newer, "notes.txt"), first);
        assertEquals(Arrays.asList(older, newer, "notes.txt"), last);
    }
}
