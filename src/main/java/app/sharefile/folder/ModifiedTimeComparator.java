/*
 * Orders FileInfo entries by their dateModified field, larger timestamps first; the adapter passed
 * to the constructor is not stored.
 */
package app.sharefile.folder;

import java.util.Comparator;

import app.share.model.FileInfo;

// Sorts files by modification time, newest first.
public class ModifiedTimeComparator implements Comparator {

    @Override
    public int compare(Object o, Object t1) {
        int cmp = 0;
        FileInfo image1 = (FileInfo)o;
        FileInfo image2 = (FileInfo)t1;

        if (image1 == null && image2 == null) {
            return cmp;
        }

        if (image1 == null || image2 == null) {
            return -1;
        }

        long compare1 = image1.dateModified;
        long compare2 = image2.dateModified;

        // Example: dateModified 200 against 100 gives -1, so the 200 entry sorts ahead; equal
        // times leave cmp at 0.
        if (compare1 > compare2) {
            cmp = -1;
        } else if (compare1 < compare2) {
            cmp = 1;
        }

        return cmp;
    }

    public ModifiedTimeComparator(PhotoFolderAdapter adapter) {}
}
