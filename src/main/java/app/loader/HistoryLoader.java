/*
 * Loads transfer history with a background AsyncTask and flattens the grouped results into list
 * rows. release() cancels a query that is still running, then runs a new ListQueryTask on the
 * thread pool with a FileCallback. That callback passes the groups to buildItems() and shows the
 * result. ClearCallback does the same after clearing the file cache.
 */
package app.loader;

import android.content.Context;
import android.os.AsyncTask;

import com.lorvelio.sender.filetransfer.sharefile.R;
import com.lorvelio.sender.filetransfer.sharefile.app_data.ui.activities.HistoryActivity;

import app.filetransfer.util.FileTask;
import app.share.model.FileInfo;
import app.share.model.GroupedResult;
import app.tasks.DeleteFilesTask;
import app.tasks.ListQueryTask;
import androidx.collection.LongSparseArray;
import ui.base.BasePresenter;

import java.util.ArrayList;
import java.util.List;

public class HistoryLoader extends BasePresenter {

    public HistoryActivity activity;
    public DeleteFilesTask deleteTask;
    public ListQueryTask loadTask;

    public HistoryLoader(Context context, HistoryActivity activity) {
        super();
        this.context = context;
        this.activity = activity;
    }

    @Override
    public void release() {
        if (loadTask != null && (loadTask.getStatus() == AsyncTask.Status.RUNNING)) {
            // cancel(true) asks the running query to stop and interrupts its thread before the
            // reference is replaced.
            loadTask.cancel(true);
        }
        loadTask = new ListQueryTask(new FileCallback(this));
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public List buildItems(List groups) {
        List data = new ArrayList();
        for (int i = 0; i < groups.size(); i++) {
            GroupedResult group = (GroupedResult) groups.get(i);
            // Each group gives one group row. Then each of type slots 0 to 4 with a non-empty list
            // gives a type header and one row per file. Example: 2 files in slot 0 and 1 file in
            // slot 1 give 1 + (1 + 2) + (1 + 1) = 6 rows.
            data.add(new FileTask(group.key, group.label, 1));
            LongSparseArray container = group.results;
            for (int t = 0; t < 5; t++) {
                List list = (List) container.get(t);
                if (list != null && !list.isEmpty()) {
                    // Takes the type name from the string array at index t, so the array needs at
                    // least five entries.
                    FileTask header = new FileTask(context.getResources().getStringArray(
                            R.array.array_file_type)[t], list, t, 1);
                    data.add(header);
                    for (int j = 0; j < list.size(); j++) {
                        // Files in slot 1 get row kind 3, and files in every other slot get kind
                        // 2.
                        data.add(new FileTask(t != 1 ? 2 : 3, header, (FileInfo) list.get(j)));
                    }
                }
            }
        }
        return data;
    }

}
