/*
 * Leaves the splash screen for the welcome guide or the main transfer screen, depending on the
 * key_first_open preference, which defaults to true when unset. Both branches finish
 * SplashActivity after starting the next screen.
 */
package app.ui.callback;

import android.content.Intent;

import app.prefs.PrefsUtil;
import com.lorvelio.sender.filetransfer.sharefile.app_data.ui.activities.SplashActivity;
import com.lorvelio.sender.filetransfer.sharefile.app_data.ui.activities.TransferMainActivity;
import com.lorvelio.sender.filetransfer.sharefile.app_data.ui.activities.WelcomGuideActivity;

public class SplashDelayRunnable implements Runnable {
    private final SplashActivity activity;

    public SplashDelayRunnable(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // This runnable only reads the flag and never writes it, so the guide keeps being chosen
        // until other code stores false.
        boolean isFirst = PrefsUtil.getBoolean("key_first_open", true);
        if (isFirst) {
            Intent intent = new Intent(activity, WelcomGuideActivity.class);
            activity.startActivity(intent);
            activity.finish();
        } else {
            Intent intent = new Intent(activity, TransferMainActivity.class);
            activity.startActivity(intent);
            activity.finish();
            // Only the returning-user path calls showInterstitialAd, and it does so after
            // finish().
            SplashActivity.showInterstitialAd();
        }
    }
}
