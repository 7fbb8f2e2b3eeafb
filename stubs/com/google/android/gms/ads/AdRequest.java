package com.google.android.gms.ads;

/**
 * Plain stand-in for Google Mobile Ads' AdRequest and its Builder. A request carries nothing,
 * because no ad ever loads; ERROR_CODE_NO_FILL is the failure every load ends with.
 */
public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
