/*
 * Keeps the transition activity it was built with and implements PermissionCallback, which has no
 * methods, so it adds no behaviour beyond holding that reference.
 */
package app.ui.permission;

import com.lorvelio.sender.filetransfer.sharefile.app_data.ui.activities.permission.PermissionTransitionActivity;

public class PermissionTransitionHelper implements PermissionCallback {
    public final PermissionTransitionActivity activity;

    public PermissionTransitionHelper(PermissionTransitionActivity activity) {
        this.activity = activity;
    }
}
