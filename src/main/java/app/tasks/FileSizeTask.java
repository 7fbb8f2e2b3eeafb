/*
 * Computes missing sizes for directory entries under key 4 on AsyncTask's background thread. It
 * then builds a SizeSummary over every list and passes it to callback.onResult on the main thread.
 * Entries are updated in place, so the caller's FileInfo objects carry the new size and fileCount.
 */
package app.tasks;

import android.os.AsyncTask;

import androidx.collection.LongSparseArray;
import app.filetransfer.scan.FileScanner;
import app.share.model.FileInfo;

import java.io.File;
import java.util.List;

/**
 * Fills in sizes for directory entries of items.get(4L) that still have size 0, then totals every
 * list in items.
 */
public class FileSizeTask extends AsyncTask<Void, Void, FileSizeTask.SizeSummary> {

    public LongSparseArray<List<? extends FileInfo>> items;
    public ResultCallback<SizeSummary> callback;

    public FileSizeTask(LongSparseArray<List<? extends FileInfo>> lists, ResultCallback<SizeSummary> listener) {
        items = lists;
        callback = listener;
    }

    @Override
    public SizeSummary doInBackground(Void... params) {
        // When items.containsKey(4L) is false nothing is recomputed; the totals use whatever sizes
        // are already set.
        if (!items.containsKey(4L)) {
            return new SizeSummary(items);
        }
        List<? extends FileInfo> list = items.get(4L);
        for (FileInfo item : list) {
            if (item == null || !item.isDirectory) {
                continue;
            }
            // Only entries still at size 0 are recomputed; a nonzero size is kept as it is.
            if (item.size == 0) {
                // For suffixIndex 1 or 2 the size is the sum of the children's sizes, so children
                // of 10 and 20 bytes give 30 and fileCount 2. With null or empty children it falls
                // back to scanning the folder on disk.
                if (item.suffixIndex == 1 || item.suffixIndex == 2) {
                    if (item.children != null && !item.children.isEmpty()) {
                        long size = 0;
                        for (FileInfo child : item.children) {
                            size += child.size;
                        }
                        item.size = size;
                    }
                    if (item.children == null || item.children.isEmpty()) {
                        File folder = new File(item.path);
                        item.size = FileScanner.directorySize(folder);
                        item.fileCount = FileScanner.countFiles(folder);
                    } else {
                        item.fileCount = item.children.size();
                    }
                } else {
                    // Any other directory is measured by walking the folder on disk with
                    // FileScanner.
                    File folder = new File(item.path);
                    item.size = FileScanner.directorySize(folder);
                    item.fileCount = FileScanner.countFiles(folder);
                }
            }
        }

        return new SizeSummary(items);
    }

    @Override
    public void onPostExecute(SizeSummary summary) {
        super.onPostExecute(summary);
        callback.onResult(summary);
    }

    /**
     * Sums size over every list in the array, key 4 included; a null list adds nothing.
     */
    public static class SizeSummary {
        public long totalSize = 0;
        public LongSparseArray<List<? extends FileInfo>> items;

        public SizeSummary(LongSparseArray<List<? extends FileInfo>> list) {
            items = list;
            // Walks by index with keyAt because LongSparseArray keys are sparse longs, not
            // positions 0 to n.
            for (int i = 0; i < items.size(); i++) {
                List<? extends FileInfo> lst = items.get(items.keyAt(i));
                if (lst != null) {
                    for (FileInfo item : lst) {
                        totalSize += item.size;
                    }
                }
            }
        }
    }
}
