/*
 * Reconnect button handler for SendActivity. It sets the connector's isSending flag, records a
 * send_reconnect statistic and calls startConnect.
 */
package app.ui.callback;

import app.filetransfer.stats.StatisticsQueue;
import app.ui.click.SafeClickListener;
import com.lorvelio.sender.filetransfer.sharefile.app_data.ui.activities.SendActivity;

public class SendReconnectListener extends SafeClickListener {
    private final SendActivity activity;

    public SendReconnectListener(SendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSafeClick() {
        // The flag is set before startConnect, so the connection attempt begins with isSending
        // already true.
        activity.connector.isSending = true;
        StatisticsQueue.getInstance().enqueueSimpleEvent("send", "send_reconnect", false);
        activity.startConnect();
    }
}
