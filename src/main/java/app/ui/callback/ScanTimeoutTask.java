package app.ui.callback;

import android.os.Message;

import com.lorvelio.sender.filetransfer.sharefile.app_data.ui.activities.ScanActivity;

import java.util.TimerTask;

/**
 * TimerTask that compares wall-clock time with the startTime it was given and posts code 10001 to
 * ScanActivity's handler when a scan has run too long.
 */
public class ScanTimeoutTask extends TimerTask {
    private final ScanActivity activity;
    private final long startTime;

    public ScanTimeoutTask(ScanActivity activity, long startTime) {
        this.activity = activity;
        this.startTime = startTime;
    }

    // Notifies the activity's handler once 30 seconds have passed without a scan result.
    @Override
    public void run() {
        // Times are in System.currentTimeMillis milliseconds: with startTime 1000, a run fires
        // only once now exceeds 31000. If the timer repeats, every later run sends another message
        // until scanned becomes true.
        if (System.currentTimeMillis() - startTime > 30000 && !activity.scanned) {
            Message m = new Message();
            m.what = 10001;
            activity.handler.sendMessage(m);
        }
    }
}
