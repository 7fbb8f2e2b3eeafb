/*
 * Opens and closes in one step, because calling finish() inside onCreate ends the activity before
 * it is ever shown.
 */
package com.lorvelio.sender.filetransfer.sharefile.app_data.ui.activities.permission;

import android.app.Activity;
import android.os.Bundle;

/**
 * Started once the permission is granted, which brings the app's task back to the front. It
 * finishes at once, so the app's own screen shows again.
 */
public class PermissionTransitionActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
