/*
 * Orders FileInfo items by display name without regard to case, and falls back to fileId when the
 * names are exactly equal. A lone null item or null name yields 1, whichever side it is on.
 */
package app.filetransfer.adapter;

import app.share.model.FileInfo;

import java.util.Comparator;

/**
 * Comparator to sort by full filename, ignoring case
 */
public class FileNameComparator implements Comparator {
    @Override
    public int compare(Object lhs, Object rhs) {
        FileInfo left = (FileInfo) lhs;
        FileInfo right = (FileInfo) rhs;

        if (left == null && right == null){
            return 0;
        }
        if (left == null || right == null) {
            return 1;
        }

        String leftName = left.getDisplayName();
        String rightName = right.getDisplayName();

        if (leftName == null || rightName == null) {
            return 1;
        }

        // Names that differ only in case, such as "Report" and "report", pass this test and then
        // compare as 0 after lower-casing, so fileId is never consulted for them.
        if(!leftName.equals(rightName)){
            return left.getDisplayName().toLowerCase().compareTo(right.getDisplayName().toLowerCase());
        }

        // Equal fileIds give 0; a smaller left id gives -1.
        if (left.fileId == right.fileId) {
            return 0;
        }
        if (left.fileId - right.fileId < 0) {
            return -1;
        }

        return 1;
    }
}
