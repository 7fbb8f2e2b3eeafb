/*
 * Makes a new RequestManager on each call and tracks no lifecycle, unlike Glide, which keeps one
 * per context.
 */
package com.bumptech.glide;

import android.content.Context;

/**
 * Stands in for Glide's entry point: with(context) gives the RequestManager that starts image
 * requests (see RequestBuilder for the loading).
 */
public class Glide {

    public static RequestManager with(Context context) {
        return new RequestManager(context);
    }
}
