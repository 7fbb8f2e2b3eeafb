/*
 * Comparator that orders FileInfo items by addedTime, newest first. It has to be handed FileInfo
 * objects, because any other type fails the cast.
 */
package app.files.list;

import app.share.model.FileInfo;

import java.util.Comparator;

/**
 * Sorts by addedTime, largest first. FileCatalog sets addedTime to the time of each add, so the most
 * recently added item comes first.
 */
public class AddedTimeComparator implements Comparator {

    @Override
    public int compare(Object a, Object b) {
        FileInfo aa, bb;
        aa = (FileInfo) a;
        bb = (FileInfo) b;

        if (aa == null && bb == null) {
            return 0;
        } else if (aa == null || bb == null) {
            // If exactly one side is null, the result is -1 no matter which side it is on.
            return -1;
        } else {
            if (aa.addedTime > bb.addedTime) {
                return -1;
            } else {
                return (aa.addedTime < bb.addedTime) ? 1 : 0;
            }
        }
    }

    public AddedTimeComparator(FileCatalog catalog) {
    }
}
