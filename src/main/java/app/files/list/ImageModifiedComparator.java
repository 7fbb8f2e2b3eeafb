/*
 * Raw Comparator that orders ImageFileInfo items by modifiedSeconds. It works the same way as
 * AddedTimeComparator, only on a different field. Any other element type throws
 * ClassCastException.
 */
package app.files.list;

import app.share.model.ImageFileInfo;

import java.util.Comparator;

/**
 * Sorts images by modifiedSeconds, newest first: 200 sorts before 100. Equal values compare as 0.
 */
public class ImageModifiedComparator implements Comparator {

    @Override
    public int compare(Object a, Object b) {
        ImageFileInfo aa, bb;
        aa = (ImageFileInfo) a;
        bb = (ImageFileInfo) b;

        if (aa == null && bb == null) {
            return 0;
        } else if (aa == null || bb == null) {
            // When exactly one argument is null, the result is -1 whichever side it is on.
            return -1;
        } else {
            if (aa.modifiedSeconds > bb.modifiedSeconds) {
                return -1;
            } else {
                return (aa.modifiedSeconds < bb.modifiedSeconds) ? 1 : 0;
            }
        }
    }

    public ImageModifiedComparator(ShareListManager repository) {
    }
}
