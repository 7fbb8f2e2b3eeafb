/*
 * Recomputes sizes of directory entries in a list on AsyncTask's background thread. It updates the
 * FileInfo objects in place and returns the same list to callback.onResult on the main thread.
 * Unlike FileSizeTask, it recomputes whatever size is already set, and it skips APK-typed entries.
 */
package app.tasks;

import android.os.AsyncTask;
import android.text.TextUtils;

import app.filetransfer.scan.FileScanner;
import app.filetransfer.type.FileType;
import app.share.model.FileInfo;

import java.io.File;
import java.util.List;

public class SizeUpdateTask extends AsyncTask<Void, Void, List<FileInfo>> {

    public List<FileInfo> items;
    public ResultCallback<List<FileInfo>> callback;

    public SizeUpdateTask(List<FileInfo> list, ResultCallback<List<FileInfo>> listener) {
        items = list;
        callback = listener;
    }

    @Override
    public List<FileInfo> doInBackground(Void... params) {
        // A first pass checks for any non-null directory; an empty list, or one without a
        // directory, is returned untouched.
        boolean isDir = false;
        if (!items.isEmpty()) {
            for (FileInfo item : items) {
                if (item != null && item.isDirectory) {
                    isDir = true;
                    break;
                }
            }
        }
        if (isDir) {
            for (FileInfo item : items) {
                if (item != null && item.isDirectory && item.fileType != FileType.APK) {
                    // For suffixIndex 1 or 2, only children with a non-empty path that still
                    // exists on disk count, and fileCount is left unchanged. For example, children
                    // of 10 and 20 bytes where the second file is gone give 10.
                    if (item.suffixIndex == 1 || item.suffixIndex == 2) {
                        if (item.children != null && !item.children.isEmpty()) {
                            long size = 0;
                            int len = item.children.size();
                            for (int i = 0; i < len; i++) {
                                FileInfo inf = item.children.get(i);
                                if (inf == null) {
                                    continue;
                                }
                                if (!TextUtils.isEmpty(inf.path)) {
                                    File file = new File(inf.path);
                                    if (!file.exists()) {
                                        continue;
                                    }
                                    size += inf.size;
                                }
                            }
                            item.size = size;
                        } else {
                            // No children means size 0 here, with no disk scan on this path.
                            item.size = 0;
                        }
                    } else {
                        // Other directories are measured on disk, which updates both size and
                        // fileCount.
                        File file = new File(item.path);
                        item.size = FileScanner.directorySize(file);
                        item.fileCount = FileScanner.countFiles(file);
                    }
                }
            }
        }

        return items;
    }

    @Override
    public void onPostExecute(List<FileInfo> result) {
        super.onPostExecute(result);
        callback.onResult(result);
    }
}
