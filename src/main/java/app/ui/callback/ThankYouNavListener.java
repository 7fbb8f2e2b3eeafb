package app.ui.callback;

import android.content.Intent;
import android.view.View;

import com.lorvelio.sender.filetransfer.sharefile.app_data.ui.activities.TransferMainActivity;
import com.lorvelio.sender.filetransfer.sharefile.splashdata.activity.ThankYouActivity;

public class ThankYouNavListener implements View.OnClickListener {
    private final TransferMainActivity activity;

    public ThankYouNavListener(TransferMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The thank-you screen is started before finish(). The static interstitialAd may be null
        // and is used only when non-null and loaded.
        activity.exitDialog.dismiss();
        Intent intent = new Intent(activity, ThankYouActivity.class);
        activity.startActivity(intent);
        activity.finish();
        if (TransferMainActivity.interstitialAd != null && TransferMainActivity.interstitialAd.isLoaded()) {
            TransferMainActivity.interstitialAd.show();
        }
    }
}
