package app.ui.callback;

import com.lorvelio.sender.filetransfer.sharefile.app_data.ui.activities.SplashActivity;

public class SplashAdListener extends d.d.b.b.a.c_2 {
    private final SplashActivity activity;

    public SplashAdListener(SplashActivity activity) {
        this.activity = activity;
    }

    /**
     * Only a() acts and requests again. d() and e() are left empty.
     */
    @Override
    public void a() {
        SplashActivity.requestAd(activity);
    }

    @Override
    public void d() {
    }

    @Override
    public void e() {
    }
}
