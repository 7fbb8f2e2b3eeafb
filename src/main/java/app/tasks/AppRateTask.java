/*
 * AsyncTask that queues one statistics event from a background thread. It needs to be executed
 * with at least one string parameter.
 */
package app.tasks;

import android.content.Context;
import android.os.AsyncTask;

import app.filetransfer.stats.StatisticsQueue;

/**
 * Run by the splash once, on the first start with a network: reports the app's name to the
 * statistics server. The event is cached when sending fails, so it is not lost.
 */
public class AppRateTask extends AsyncTask<String, Void, Void> {
    public Context context;

    public AppRateTask(Context context) {
        this.context = context;
    }

    @Override
    public Void doInBackground(String... params) {
        // params[0] is the value reported with the event. Executing the task with no parameters
        // throws ArrayIndexOutOfBoundsException.
        StatisticsQueue.getInstance().enqueueUniqueEvent("app_env", "app_rate", params[0], true);
        return null;
    }
}
