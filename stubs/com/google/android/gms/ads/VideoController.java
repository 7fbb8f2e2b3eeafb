package com.google.android.gms.ads;

import d.d.b.b.a.q.a_2;

/**
 * Plain stand-in for Google Mobile Ads' VideoController, the video part of a loaded native ad.
 * No ad loads, so no instance exists.
 */
public abstract class VideoController {

    public abstract void setVideoLifecycleCallbacks(a_2 callbacks);

    public abstract boolean hasVideoContent();
}
