package app.ui.callback;

import com.google.android.gms.ads.AdListener;
import com.lorvelio.sender.filetransfer.sharefile.app_data.ui.activities.TransferMainActivity;

public class TransferMainAdListener extends AdListener {
    private final TransferMainActivity activity;

    public TransferMainAdListener(TransferMainActivity activity) {
        this.activity = activity;
    }

    /**
     * Only onAdClosed() acts and requests again. d() and e() stay empty on purpose.
     */
    @Override
    public void onAdClosed() {
        TransferMainActivity.requestInterstitialAd(activity);
    }

    @Override
    public void d() {
    }

    @Override
    public void e() {
    }
}
