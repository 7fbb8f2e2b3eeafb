package com.google.android.gms.ads;

import android.content.Context;

import d.d.b.b.a.c_2;
import d.d.b.b.a.k;

/**
 * Plain stand-in for Google Mobile Ads' InterstitialAd under its real names (see d.d.b.b.a.k):
 * an ad never loads, the listener hears the failure, and it never shows.
 */
public class InterstitialAd extends k {

    public InterstitialAd(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        a(adUnitId);
    }

    public void setAdListener(c_2 listener) {
        a(listener);
    }

    public void loadAd(AdRequest request) {
        a(request);
    }
}
