package com.google.android.gms.ads;

/**
 * Plain stand-in for Google Mobile Ads' AdListener. Ads never load here, so the only call a
 * listener gets is onAdFailedToLoad(int). d() and e() are two more of its ad events, not called
 * here.
 */
public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void d() {
    }

    public void e() {
    }
}
