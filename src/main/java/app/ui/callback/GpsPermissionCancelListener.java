/*
 * Dialog button handler for declining the GPS request. It records a gps_permission_cancel event in
 * StatisticsQueue, dismisses the dialog and finishes ReceiveQrcodeActivity, so cancelling closes
 * that screen.
 */
package app.ui.callback;

import android.content.DialogInterface;

import app.filetransfer.stats.StatisticsQueue;
import com.lorvelio.sender.filetransfer.sharefile.app_data.ui.activities.ReceiveQrcodeActivity;

public class GpsPermissionCancelListener implements DialogInterface.OnClickListener {
    private final ReceiveQrcodeActivity activity;

    public GpsPermissionCancelListener(ReceiveQrcodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        StatisticsQueue.getInstance().enqueueSimpleEvent("permission", "gps_permission_cancel", false);
        dialog.dismiss();
        activity.finish();
    }
}
