/*
 * Dialog listener that dismisses the dialog and requests the pending groups again under code 1000,
 * with showRationale forced off. A later permanent denial then shows the settings dialog instead
 * of finishing.
 */
package app.ui.callback;

import android.content.DialogInterface;

/**
 *
 * Click listener that requests the pending permissions again
 */
public class CancelPermissionClickListener implements DialogInterface.OnClickListener {
    public final PermissionActivity activity;

    public CancelPermissionClickListener(PermissionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.requestPermissions(false, activity.pendingPermissions,
                PermissionActivity.REQUEST_PERMISSION_REQUEST_CODE, activity.showDialog);
    }
}
