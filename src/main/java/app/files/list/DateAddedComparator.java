package app.files.list;

import app.share.model.ImageFileInfo;

import java.util.Comparator;

/**
 * Sorts images by dateTaken, newest first: 200 sorts before 100. Equal values compare as 0.
 */
public class DateAddedComparator implements Comparator {

    @Override
    public int compare(Object a, Object b) {
        ImageFileInfo aa, bb;
        aa = (ImageFileInfo) a;
        bb = (ImageFileInfo) b;

        if (aa == null && bb == null) {
            return 0;
        } else if (aa == null || bb == null) {
            return -1;
        } else {
            if (aa.dateTaken > bb.dateTaken) {
                return -1;
            } else {
                return (aa.dateTaken < bb.dateTaken) ? 1 : 0;
            }
        }
    }

    public DateAddedComparator(ShareListManager repository) {
    }
}
