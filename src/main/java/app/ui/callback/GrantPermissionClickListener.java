/*
 * Confirm handler for the "go to settings" dialog. It logs a statistics event, opens the app's
 * settings screen and dismisses the dialog.
 */
package app.ui.callback;

import android.content.DialogInterface;

import com.lorvelio.sender.filetransfer.sharefile.R;

import app.dialog.PermissionDialog;
import app.filetransfer.stats.StatisticsQueue;
import app.util.AppUtils;

/**
 *
 * Click listener to grant permission
 */
public class GrantPermissionClickListener implements DialogInterface.OnClickListener {
    public final PermissionActivity activity;

    public GrantPermissionClickListener(PermissionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        StatisticsQueue.getInstance().enqueueSimpleEvent("permission", "custom_permission_transmission", false);
        AppUtils.openAppSettings(activity);
        dialog.dismiss();
        // Only with showDialog set, a second non-cancelable dialog waits for the user to come
        // back. Its button re-requests through CancelPermissionClickListener, which checks the
        // grants again after the visit to settings.
        if (activity.showDialog) {
            final PermissionDialog permissionDialog = new PermissionDialog(activity);
            permissionDialog.titleView.setText(activity.getString(R.string.txt_permission_access));
            permissionDialog.descView.setText(activity.getString(R.string.txt_permission_if_opened));
            permissionDialog.setConfirmButton(activity.getString(R.string.txt_permission_opened),
                    new CancelPermissionClickListener(activity));
            permissionDialog.setCancelable(false);
            permissionDialog.setCancelVisible(false);
            permissionDialog.show();
        }
    }
}
