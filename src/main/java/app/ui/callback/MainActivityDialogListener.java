/*
 * Video lifecycle callback that keeps a TransferMainActivity reference. Its onVideoEnd override
 * does nothing.
 */
package app.ui.callback;

import com.google.android.gms.ads.VideoController;
import com.lorvelio.sender.filetransfer.sharefile.app_data.ui.activities.TransferMainActivity;

public class MainActivityDialogListener extends VideoController.VideoLifecycleCallbacks {
    public final TransferMainActivity activity;

    public MainActivityDialogListener(TransferMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onVideoEnd() {
    }

}
