package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.NativeAdOptions;

import d.d.b.b.a.c_2;
import d.d.b.b.a.t.f_2;

/**
 * Plain stand-in for Google Mobile Ads' AdLoader (native ads). No ad ever loads: loadAd ends with
 * the listener's failure call a(3) (no fill) on the main thread, so the builder keeps only that
 * listener; the native-ad listener is never called.
 */
public class AdLoader {
    public final c_2 listener;

    public AdLoader(c_2 listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.a(3));
        }
    }

    public static class Builder {
        private c_2 listener;

        public Builder(Context context, String adUnitId) {
        }

        public Builder forAppInstallAd(f_2.a_2 adListener) {
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public Builder withAdListener(c_2 listener) {
            this.listener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(listener);
        }
    }
}
