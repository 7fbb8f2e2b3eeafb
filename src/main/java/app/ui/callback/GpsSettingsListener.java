/*
 * Dialog button handler that records a permission event and sends the user to the system location
 * settings screen. That screen is started for a result, so ReceiveQrcodeActivity gets request code
 * 1002 back.
 */
package app.ui.callback;

import android.content.DialogInterface;
import android.content.Intent;

import app.filetransfer.stats.StatisticsQueue;
import com.lorvelio.sender.filetransfer.sharefile.app_data.ui.activities.ReceiveQrcodeActivity;

public class GpsSettingsListener implements DialogInterface.OnClickListener {
    private final ReceiveQrcodeActivity activity;

    public GpsSettingsListener(ReceiveQrcodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        StatisticsQueue.getInstance().enqueueSimpleEvent("permission", "gps_permission_transmission", false);
        activity.startActivityForResult(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"), 1002);
        // Unlike the cancel handler, this one leaves the activity open so the user can return to
        // it.
        dialog.dismiss();
    }
}
