package com.google.android.gms.ads;

/**
 * Plain stand-in for Google Mobile Ads' VideoOptions; no ad video ever plays, so it holds nothing.
 */
public class VideoOptions {

    public static class Builder {

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
