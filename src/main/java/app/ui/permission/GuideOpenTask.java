/*
 * Runnable that opens the permission settings guide from the held transition activity with
 * argument 1, so the launch can be deferred to whatever runs it.
 */
package app.ui.permission;

import com.lorvelio.sender.filetransfer.sharefile.app_data.ui.activities.permission.PermissionSettingGuideActivity;
import com.lorvelio.sender.filetransfer.sharefile.app_data.ui.activities.permission.PermissionTransitionActivity;

public class GuideOpenTask implements Runnable {
    public final PermissionTransitionActivity activity;

    public GuideOpenTask(PermissionTransitionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        PermissionSettingGuideActivity.start(activity, 1);
    }
}
