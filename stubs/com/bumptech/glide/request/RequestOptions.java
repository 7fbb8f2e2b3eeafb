package com.bumptech.glide.request;

import android.graphics.Bitmap;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * Stands in for Glide's RequestOptions: placeholder(int) sets the placeholder drawable, shown while
 * loading and kept on failure; transform(..) sets the transformations, run in order on the decoded
 * bitmap. The stand-in keeps no disk cache, so diskCacheStrategy(..) only accepts the strategy.
 */
public class RequestOptions {
    public int placeholder;
    public Transformation<Bitmap>[] transformations = new Transformation[0];

    public RequestOptions placeholder(int drawableRes) {
        placeholder = drawableRes;
        return this;
    }

    public RequestOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        return this;
    }

    @SafeVarargs
    public final RequestOptions transform(Transformation<Bitmap>... transformations) {
        // Called with no transformations, this stub drops the ones set before, while Glide keeps
        // them.
        this.transformations = transformations;
        return this;
    }
}
