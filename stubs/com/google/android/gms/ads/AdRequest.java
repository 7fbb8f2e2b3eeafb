package com.google.android.gms.ads;

import d.d.b.b.a.e_2;

/**
 * Plain stand-in for Google Mobile Ads' AdRequest under its real name (see d.d.b.b.a.e_2).
 */
public class AdRequest extends e_2 {

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
