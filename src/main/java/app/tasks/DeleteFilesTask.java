/*
 * Deletes every file in the FileListCache selection, along with its history records and thumbnail,
 * on AsyncTask's background thread, then reloads the grouped history for the callback. The
 * selection is copied first, and that copy feeds a CategoryCounter on ThreadUtil for statistics,
 * the history deletions and the file deletions. The reloaded groups go to callback.onResult on the
 * main thread.
 */
package app.tasks;

import android.os.AsyncTask;
import android.text.TextUtils;

import app.cache.db.HistoryDbOperator;
import app.files.list.FileListCache;
import app.filetransfer.stats.StatisticsQueue;
import app.share.model.FileInfo;
import app.share.model.GroupedResult;
import app.util2.FileStorage;
import app.util3.ThreadUtil;
import app.util.CommonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 删除文件任务
 */
public class DeleteFilesTask extends AsyncTask<Void, Void, List<GroupedResult>> {

    public ResultCallback<List<GroupedResult>> callback;

    public DeleteFilesTask(ResultCallback<List<GroupedResult>> callback) {
        this.callback = callback;
    }

    @Override
    public List<GroupedResult> doInBackground(Void... params) {
        if (isCancelled()) {
            return null;
        }

        FileListCache listCache = FileListCache.getInstance();
        // Copying gives the worker thread and the loops below one fixed set of items to read, even
        // if listCache.items changes meanwhile.
        ArrayList<FileInfo> list = new ArrayList<>(listCache.items);

        ThreadUtil.execute(new CategoryCounter(this, list));

        // The history database is opened only when it is not already open, and before any
        // deleteHistory call.
        if (!HistoryDbOperator.getInstance().isDatabaseOpen()) {
            HistoryDbOperator.getInstance().openDatabase();
        }
        HistoryDbOperator operator = HistoryDbOperator.getInstance();
        for (FileInfo item : list) {
            operator.deleteHistory(item.fileId);
        }

        for (FileInfo item : list) {
            final String path;
            final String thumbPath;

            path = item.path;
            thumbPath = item.thumbnailName;

            if (!TextUtils.isEmpty(path)) {
                File src = new File(path);
                if (src.exists()) {
                    // File.delete succeeds on a directory only when it is empty, so directories go
                    // through CommonUtils.deleteChildren first. The results of delete are ignored.
                    if (src.isDirectory()) {
                        CommonUtils.deleteChildren(src);
                    }
                    src.delete();
                }
            }

            if (!TextUtils.isEmpty(thumbPath)) {
                // thumbnailName is a name relative to the thumbnails directory, not a full path.
                File thumb = new File(FileStorage.getThumbnailsDir().getAbsolutePath() + File.separator + thumbPath);
                if (thumb.exists()) {
                    thumb.delete();
                }
            }
        }

        // Runs after every deletion above, so it reads the state they leave behind.
        return CommonUtils.loadHistoryGroups();
    }

    @Override
    public void onPostExecute(List<GroupedResult> groupedResults) {
        super.onPostExecute(groupedResults);
        callback.onResult(groupedResults);
    }

    /**
     * Queues one "history" event named by value only when count is positive, so a category with
     * zero items logs nothing.
     */
    public static void logCount(DeleteFilesTask owner, int count, String value) {
        if (count > 0) {
            StatisticsQueue.getInstance().enqueueSimpleEvent("history", value, false);
        }
    }
}
