package app.files.list;

import app.share.model.FileInfo;

import java.util.Comparator;

/**
 * Sorts by counter, largest first. FileCatalog sets counter to the time of each add, so the most
 * recently added item comes first.
 */
public class ModifiedTimeComparator implements Comparator {

    @Override
    public int compare(Object a, Object b) {
        FileInfo aa, bb;
        aa = (FileInfo) a;
        bb = (FileInfo) b;

        if (aa == null && bb == null) {
            return 0;
        } else if (aa == null || bb == null) {
            return -1;
        } else {
            if (aa.counter > bb.counter) {
                return -1;
            } else {
                return (aa.counter < bb.counter) ? 1 : 0;
            }
        }
    }

    public ModifiedTimeComparator(FileCatalog catalog) {
    }
}
