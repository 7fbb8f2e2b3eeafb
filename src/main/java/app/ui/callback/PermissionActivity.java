/*
 * Base activity that runs runtime permission requests grouped into PermissionGroup entries.
 * requestPermissions records the request settings and groups with missing grants, then either
 * reports success at once or asks the system. onRequestPermissionsResult logs statistics per
 * permission and chooses one of three outcomes. All granted calls onPermissionsGranted. If every
 * denial is permanent, it finishes or offers the settings dialog. Otherwise it offers a retry
 * dialog. The click listeners feed back into requestPermissions using pendingPermissions,
 * showRationale and showDialog.
 */
package app.ui.callback;

import android.Manifest;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lorvelio.sender.filetransfer.sharefile.R;

import app.dialog.PermissionDialog;
import app.filetransfer.stats.StatisticsQueue;
import app.log.Logger;
import app.ui.activities.HostWindow;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Super class of activities,deal with the request permissions result
 */
public abstract class PermissionActivity extends HostWindow {
    /**
     * permission group
     */
    public static class PermissionGroup {
        /**
         * A group counts as pending while any one of these is not granted.
         */
        public String[] permissions;

        /**
         * String resource id, read by buildPermissionMessage through getString.
         */
        public int descriptionId;
    }

    /**
     * permissions wait to request
     */
    public Set<PermissionGroup> pendingPermissions;
    /**
     * finish instead of showing a dialog when the permissions can no longer be requested
     */
    public boolean showRationale;
    /**
     * show dialog
     */
    public boolean showDialog = false;
    /**
     *
     * Request code
     */
    public int requestCode = PermissionActivity.REQUEST_PERMISSION_REQUEST_CODE;
    /**
     * request code was used in request permissions result
     */
    protected static final int REQUEST_PERMISSION_REQUEST_CODE = 1000;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for other request codes, and empty result arrays, are ignored.
        if (requestCode == this.requestCode && permissions.length > 0) {
            Logger.debug("onRequestPermissionsResult");
            boolean isAllGranted = true;
            boolean isAllCheckedAsk = true;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    // shouldShowRequestPermissionRationale returns false for a denied permission
                    // when the system will no longer show its prompt; every denial must be such.
                    isAllCheckedAsk &= !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]);
                    recordPermissionResult(permissions[i],false);
                    isAllGranted = false;
                } else {
                    recordPermissionResult(permissions[i],true);
                }
            }

            // All granted wins first. Next comes the case where every denial is permanent, and
            // last the case where at least one denial can still be asked again.
            if (isAllGranted) {
                onPermissionsGranted(requestCode);
            } else if (isAllCheckedAsk) {
                // The Grant dialog's listener opens app settings, because the system prompt can no
                // longer appear.
                if (showRationale) {
                    finish();
                } else {
                    PermissionDialog dialog = new PermissionDialog(this);
                    dialog.titleView.setText(getString(R.string.txt_permission_access));
                    dialog.descView.setText(buildPermissionMessage());
                    dialog.setConfirmButton(getString(R.string.txt_grant_immediately),
                            new GrantPermissionClickListener(PermissionActivity.this));
                    dialog.setCancelable(false);
                    dialog.setCancelVisible(false);
                    dialog.show();
                }
            } else {
                // pendingPermissions is only empty when no request went out, so this is reported
                // as a grant.
                if (pendingPermissions == null || pendingPermissions.size() == 0) {
                    onPermissionsGranted(PermissionActivity.this.requestCode);
                    return;
                }

                // Without showDialog, a denial that can be asked again leaves the activity with no
                // callback.
                if (showDialog) {
                    final PermissionDialog dialog = new PermissionDialog(this);
                    dialog.titleView.setText(getString(R.string.txt_permission_access));
                    dialog.descView.setText(buildPermissionMessage());
                    dialog.setConfirmButton(getString(R.string.txt_grant_immediately), new RetryPermissionClickListener(this));
                    dialog.setCancelable(false);
                    dialog.setCancelVisible(false);
                    dialog.show();
                }
            }
        }
    }

    /**
     * Records the result of a single permission request
     */
    public void recordPermissionResult(String permission,boolean isPermitted) {
        // Only WRITE_EXTERNAL_STORAGE maps to a type. Camera, fine location and every other
        // permission leave type null, so nothing is logged for them.
        String type = null;
        switch (permission) {
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                type = "storage";
                break;
            case Manifest.permission.CAMERA:
                type = null;
                break;
            case Manifest.permission.ACCESS_FINE_LOCATION:
                type = null;
                break;
        }

        // For example, a denied storage permission enqueues "storage_permission_deny".
        if (!TextUtils.isEmpty(type)) {
            StringBuilder sb = new StringBuilder();
            sb.append(type);
            sb.append("_permission_");
            sb.append(isPermitted?"allow":"deny");
            StatisticsQueue.getInstance().enqueueSimpleEvent("permission", sb.toString(), false);
        }
    }

    public abstract void onPermissionsGranted(int requestCode);

    /**
     * Request a set of permissions
     */
    public final void requestPermissions(boolean showRationale, Collection<PermissionGroup> permissionGroups,
                                            int requestCode, boolean showDialog) {
        // All four settings are overwritten on each call, so the result handler and dialogs always
        // use the latest request.
        this.showRationale = showRationale;
        // LinkedHashSet keeps groups in the given order, so buildPermissionMessage lists
        // descriptions in that order.
        pendingPermissions = new LinkedHashSet<>();
        this.requestCode = requestCode;
        this.showDialog = showDialog;

        // A HashSet holds each permission string once, even when several groups share it.
        HashSet<String> ungrantedPermissions = new HashSet<>();
        for (PermissionGroup permissionGroup : permissionGroups) {
            for (String permission : permissionGroup.permissions) {
                if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    pendingPermissions.add(permissionGroup);
                    ungrantedPermissions.add(permission);
                }
            }
        }

        // If nothing is missing, onPermissionsGranted runs synchronously and the system is never
        // asked.
        if (pendingPermissions.size() == 0) {
            onPermissionsGranted(this.requestCode);
        } else {
            // The request code passed here must equal this.requestCode, or
            // onRequestPermissionsResult ignores the result.
            ActivityCompat.requestPermissions(this, ungrantedPermissions.toArray(new String[]{}), requestCode);
        }

    }

    /**
     * Combine permission message
     */
    public final CharSequence buildPermissionMessage() {
        // Builds one paragraph per pending group that still lacks a grant, with a blank line
        // between paragraphs.
        StringBuilder sb = new StringBuilder();
        for (PermissionGroup permissionGroup : pendingPermissions) {
            String[] permissions = permissionGroup.permissions;
            // walks the group up to its first permission that is still not granted
            int i = 0;
            for (; i < permissions.length
                    && ContextCompat.checkSelfPermission(this, permissions[i]) == PackageManager.PERMISSION_GRANTED; i++) {
            }
            // i reaches the array length only when the whole group is granted now, so that group's
            // description is left out.
            if (i < permissions.length) {
                sb.append(getString(permissionGroup.descriptionId)).append("\n\n");
            }
        }
        // Cuts the final "\n\n", e.g. two groups still denied give "A\n\nB". No groups gives the
        // empty string.
        if (sb.length() > 2) {
            return sb.subSequence(0, sb.length() - 2);
        }
        return sb.toString();
    }
}
