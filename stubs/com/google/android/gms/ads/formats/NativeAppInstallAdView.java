package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Plain stand-in for Google Mobile Ads' NativeAppInstallAdView: a frame, inflated from a layout,
 * that keeps the views registered for a native ad's assets and the ad shown in it.
 */
public class NativeAppInstallAdView extends FrameLayout {
    private View headlineView;
    private View iconView;
    private View callToActionView;
    public MediaView mediaView;
    public View imageView;
    public NativeAppInstallAd nativeAd;

    public NativeAppInstallAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public View getHeadlineView() {
        return headlineView;
    }

    public void setHeadlineView(View view) {
        headlineView = view;
    }

    public View getIconView() {
        return iconView;
    }

    public void setIconView(View view) {
        iconView = view;
    }

    public View getCallToActionView() {
        return callToActionView;
    }

    public void setCallToActionView(View view) {
        callToActionView = view;
    }

    public void setMediaView(MediaView view) {
        mediaView = view;
    }

    public void setImageView(View view) {
        imageView = view;
    }

    /**
     * The SDK's setNativeAd also hooks up the registered asset views for clicks and impressions,
     * while this stub only stores the ad.
     */
    public void setNativeAd(NativeAppInstallAd ad) {
        nativeAd = ad;
    }
}
