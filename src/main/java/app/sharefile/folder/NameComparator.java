package app.sharefile.folder;

import java.util.Comparator;

public class NameComparator implements Comparator {
    @Override
    public int compare(Object o, Object t1) {
        int cmp = 0;
        String name1 = (String)o;
        String name2 = (String)t1;

        if (name1 == null && name2 == null) {
            return cmp;
        }

        if (name1 == null || name2 == null) {
            return 1;
        }

        // Case is folded first, so "apple" sorts before "Banana", which plain compareTo would
        // reverse.
        cmp = name1.toLowerCase().compareTo(name2.toLowerCase());

        return cmp;
    }

    public NameComparator(PhotoFolderAdapter adapter) {}
}
