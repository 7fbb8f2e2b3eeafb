package app.ui.callback;

import com.google.android.gms.ads.AdListener;
import com.lorvelio.sender.filetransfer.sharefile.app_data.ui.activities.SplashActivity;

public class SplashAdListener extends AdListener {
    private final SplashActivity activity;

    public SplashAdListener(SplashActivity activity) {
        this.activity = activity;
    }

    /**
     * Only onAdClosed() acts and requests again. d() and e() are left empty.
     */
    @Override
    public void onAdClosed() {
        SplashActivity.requestAd(activity);
    }

    @Override
    public void d() {
    }

    @Override
    public void e() {
    }
}
