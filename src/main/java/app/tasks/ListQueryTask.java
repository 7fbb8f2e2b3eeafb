package app.tasks;

import android.os.AsyncTask;

import app.share.model.GroupedResult;
import app.util.CommonUtils;

import java.util.List;

/**
 * Runs CommonUtils.loadHistoryGroups off the main thread. If the task is cancelled, onPostExecute,
 * and so the callback, is not called.
 */
public class ListQueryTask extends AsyncTask<Void, Void, List<GroupedResult>> {

    public ResultCallback<List<GroupedResult>> callback;

    public ListQueryTask(ResultCallback<List<GroupedResult>> listener) {
        callback = listener;
    }

    @Override
    public List<GroupedResult> doInBackground(Void... params) {
        if (isCancelled()) {
            return null;
        }

        return CommonUtils.loadHistoryGroups();
    }

    @Override
    public void onPostExecute(List<GroupedResult> results) {
        super.onPostExecute(results);
        callback.onResult(results);
    }
}
