package com.google.android.gms.ads;

/**
 * Plain stand-in for Google Mobile Ads' VideoController, the video part of a loaded native ad, and
 * its VideoLifecycleCallbacks. No ad loads, so no instance exists and no video ever ends.
 */
public abstract class VideoController {

    public abstract void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks);

    public abstract boolean hasVideoContent();

    public abstract static class VideoLifecycleCallbacks {

        public void onVideoEnd() {
        }
    }
}
