/*
 * Shows a fixed layout, then asks hostNavigator to finish the window 2 s later.
 */
package com.lorvelio.sender.filetransfer.sharefile.splashdata.activity;

import android.os.Bundle;
import android.os.Handler;

import com.lorvelio.sender.filetransfer.sharefile.R;

import app.ui.activities.HostWindow;

/**
 * Shown when the user leaves the app from the exit dialog; it closes itself after 2000 ms.
 */
public class ThankYouActivity extends HostWindow {
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_thank_you);
        // The method reference binds hostNavigator now, and the no-argument Handler posts to this
        // thread's looper.
        new Handler().postDelayed(hostNavigator::finishWindow, 2000L);
    }
}
