package app.ui.callback;

import com.lorvelio.sender.filetransfer.sharefile.app_data.ui.activities.TransferMainActivity;

public class TransferMainAdListener extends d.d.b.b.a.c_2 {
    private final TransferMainActivity activity;

    public TransferMainAdListener(TransferMainActivity activity) {
        this.activity = activity;
    }

    /**
     * Only a() acts and requests again. d() and e() stay empty on purpose.
     */
    @Override
    public void a() {
        TransferMainActivity.requestInterstitialAd(activity);
    }

    @Override
    public void d() {
    }

    @Override
    public void e() {
    }
}
