/*
 * Ad listener bound to a TransferMainActivity. It overrides onAdFailedToLoad with an empty body.
 */
package app.ui.callback;

import com.google.android.gms.ads.AdListener;
import com.lorvelio.sender.filetransfer.sharefile.app_data.ui.activities.TransferMainActivity;

public class MainActivityListener extends AdListener {
    public final TransferMainActivity activity;

    public MainActivityListener(TransferMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdFailedToLoad(int error) {
    }

}
