package app.dialog;

import com.lorvelio.sender.filetransfer.sharefile.app_data.ui.activities.permission.PermissionSettingGuideActivity;

/**
 * Posted 500 ms after the write-settings screen is requested. getContext() is read only when it runs.
 */
public class ShowPermissionGuideTask implements Runnable {
    public final PrepareDialogFragment owner;

    public ShowPermissionGuideTask(PrepareDialogFragment dialogFragment) {
        this.owner = dialogFragment;
    }

    @Override
    public void run() {
        PermissionSettingGuideActivity.start(owner.getContext(), 1);
    }
}
