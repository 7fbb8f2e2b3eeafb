/*
 * Handles the send button when files are selected. It logs a statistic, starts the category count
 * through TransferMainActivity.startCategoryCount, and then runs the activity's send permission
 * check.
 */
package app.ui.callback;

import app.filetransfer.stats.StatisticsQueue;
import app.ui.click.SafeClickListener;
import com.lorvelio.sender.filetransfer.sharefile.app_data.ui.activities.TransferMainActivity;

public class SendSelectedListener extends SafeClickListener {
    private final TransferMainActivity activity;

    public SendSelectedListener(TransferMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSafeClick() {
        StatisticsQueue.getInstance().enqueueSimpleEvent("send", "send_click_with_selected", false);
        TransferMainActivity.startCategoryCount(activity);
        activity.checkSendPermissions();
    }
}
