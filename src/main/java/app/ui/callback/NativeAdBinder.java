/*
 * Fills a dialog's native ad slot when an app-install ad arrives. It inflates the ad layout, lets
 * TransferMainActivity.populateNativeAd bind the ad, and swaps the result into the dialog's
 * container.
 */
package app.ui.callback;

import android.app.Dialog;
import android.widget.FrameLayout;

import com.lorvelio.sender.filetransfer.sharefile.R;
import com.lorvelio.sender.filetransfer.sharefile.app_data.ui.activities.TransferMainActivity;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;

public class NativeAdBinder implements NativeAppInstallAd.OnAppInstallAdLoadedListener {
    public final TransferMainActivity activity;

    public final Dialog dialog;

    public NativeAdBinder(TransferMainActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onAppInstallAdLoaded(NativeAppInstallAd nativeAd) {
        FrameLayout frameLayout = dialog.findViewById(R.id.native_advance_container);
        // The inflated layout's root must be a NativeAppInstallAdView for this cast to hold.
        NativeAppInstallAdView adView = (NativeAppInstallAdView) activity.getLayoutInflater().inflate(R.layout.advance_native_layout, null);
        TransferMainActivity.populateNativeAd(activity, nativeAd, adView);
        // Clearing first means a second loaded ad replaces the first rather than stacking beside
        // it.
        frameLayout.removeAllViews();
        frameLayout.addView(adView);
    }
}
