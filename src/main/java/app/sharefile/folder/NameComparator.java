/*
 * Orders strings by comparing their lower-cased forms, so "apple" sorts before "Zoo"; two nulls
 * compare equal and a single null yields 1. The adapter argument is not stored.
 */
package app.sharefile.folder;

import java.util.Comparator;

public class NameComparator implements Comparator {
    @Override
    public int compare(Object o, Object t1) {
        int cmp = 0;
        String image1 = (String)o;
        String image2 = (String)t1;

        if (image1 == null && image2 == null) {
            return cmp;
        }

        if (image1 == null || image2 == null) {
            return 1;
        }

        String compare1 = image1;
        String compare2 = image2;

        cmp = compare1.toLowerCase().compareTo(compare2.toLowerCase());

        return cmp;
    }

    public NameComparator(PhotoFolderAdapter adapter) {}
}
