/*
 * Runnable that opens PermissionSettingGuideActivity from ReceiveQrcodeActivity, passing 2 to its
 * start method. It holds no state besides the activity reference.
 */
package app.ui.callback;

import com.lorvelio.sender.filetransfer.sharefile.app_data.ui.activities.ReceiveQrcodeActivity;
import com.lorvelio.sender.filetransfer.sharefile.app_data.ui.activities.permission.PermissionSettingGuideActivity;

public class PermissionGuideRunnable implements Runnable {
    private final ReceiveQrcodeActivity activity;

    public PermissionGuideRunnable(ReceiveQrcodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        PermissionSettingGuideActivity.start(activity, 2);
    }
}
