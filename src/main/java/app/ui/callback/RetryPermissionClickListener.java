/*
 * Retry listener that dismisses the dialog, logs a statistics event and requests the pending
 * groups again. It keeps the activity's showRationale and showDialog but always uses request code
 * 1000.
 */
package app.ui.callback;

import android.content.DialogInterface;

import app.filetransfer.stats.StatisticsQueue;

/**
 * Click to grant permission
 */
public class RetryPermissionClickListener implements DialogInterface.OnClickListener {

    public final PermissionActivity activity;

    public RetryPermissionClickListener(PermissionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        StatisticsQueue.getInstance().enqueueSimpleEvent("permission", "custom_permission_transmission", false);
        // After this call the activity's requestCode becomes 1000, so a later grant reports 1000
        // to onPermissionsGranted.
        activity.requestPermissions(activity.showRationale, activity.pendingPermissions,
                PermissionActivity.REQUEST_PERMISSION_REQUEST_CODE, activity.showDialog);
    }

}
