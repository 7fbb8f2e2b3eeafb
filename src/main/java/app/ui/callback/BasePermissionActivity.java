/*
 * Base activity that requests its subclass's permission groups on every onStart, using request
 * code 1005, finish-on-permanent-denial and dialogs enabled.
 */
package app.ui.callback;

import java.util.Collection;

public abstract class BasePermissionActivity extends PermissionActivity {
    public abstract Collection<PermissionGroup> getPermissionGroups();

    @Override
    public void onStart() {
        super.onStart();
        // With showRationale true, a denial the system will no longer prompt for makes the
        // activity finish.
        requestPermissions(true, getPermissionGroups(), 1005, true);
    }

    @Override
    public void onPermissionsGranted(int requestCode) {
    }
}
