package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.VideoController;

import java.util.List;

/**
 * Plain stand-in for Google Mobile Ads' NativeAppInstallAd, a loaded native ad's assets; Image
 * stands in for its image asset. No native ad ever loads, so no instance exists and no
 * OnAppInstallAdLoadedListener is ever called.
 */
public abstract class NativeAppInstallAd {

    public abstract VideoController getVideoController();

    public abstract CharSequence getHeadline();

    public abstract CharSequence getCallToAction();

    public abstract Image getIcon();

    public abstract List<Image> getImages();

    public abstract static class Image {

        public abstract Drawable getDrawable();
    }

    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }
}
