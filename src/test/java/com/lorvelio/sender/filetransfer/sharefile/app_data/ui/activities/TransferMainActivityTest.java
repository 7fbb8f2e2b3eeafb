/*
 * Checks the main screen under Robolectric. With storage granted, it must show five tabs and open
 * its start drawer from the drawer button, and back must bring up an exit dialog whose exit button
 * starts ThankYouActivity and finishes the activity. Built without the grants, it must request
 * permissions, and a denial with rationale must show the permission dialog with the storage
 * description.
 */
package com.lorvelio.sender.filetransfer.sharefile.app_data.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.view.Gravity;

import com.lorvelio.sender.filetransfer.sharefile.R;
import com.lorvelio.sender.filetransfer.sharefile.splashdata.activity.ThankYouActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import app.dialog.PermissionDialog;

@RunWith(RobolectricTestRunner.class)
public class TransferMainActivityTest {
    static {
        if (System.getProperty("stats.report.url") == null) {
            // statistics go to a closed local port
            System.setProperty("stats.report.url", "http://127.0.0.1:9/share");
        }
    }

    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    private static TransferMainActivity startWithStorage() {
        // Must come before buildActivity, since the third test shows that setup without these
        // grants issues a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        return Robolectric.buildActivity(TransferMainActivity.class).setup().get();
    }

    @Test
    public void showsFiveTabsAndItsDrawerOpens() {
        TransferMainActivity main = startWithStorage();
        // Counts direct children of tabLayout, so 5 holds only while each tab is added as a direct
        // child.
        assertEquals(5, main.tabLayout.getChildCount());
        main.findViewById(R.id.drawer).performClick();
        assertTrue(main.drawerLayout.isDrawerOpen(Gravity.START));
    }

    @Test
    public void backOpensTheExitDialogWhoseExitReachesThankYou() {
        TransferMainActivity main = startWithStorage();
        main.onBackPressed();
        // getLatestDialog gives the last dialog shown, so nothing may show another dialog between
        // onBackPressed and here.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.exit).performClick();
        assertEquals(ThankYouActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void deniedStoragePermissionShowsTheDialogWithItsText() {
        TransferMainActivity main = Robolectric.buildActivity(TransferMainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        for (String permission : request.requestedPermissions) {
            // denied once, so the system would still ask again
            shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        // Two PERMISSION_DENIED entries assume the activity requested exactly two permissions;
        // another count gives a results array of the wrong length.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // The cast fails with ClassCastException if the latest dialog is of another type.
        PermissionDialog dialog = (PermissionDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.txt_permission_desc_storage), dialog.descView.getText().toString());
    }
}
