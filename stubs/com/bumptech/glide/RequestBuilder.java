package com.bumptech.glide;

import android.content.Context;
import android.widget.ImageView;

import d.b.a.i;
import d.b.a.r.e_2;

/**
 * Stands in for Glide's RequestBuilder under its real names; the work is in d.b.a.i.
 */
public class RequestBuilder<T> extends i<T> {

    public RequestBuilder(Context context) {
        super(context);
    }

    public RequestBuilder<T> apply(e_2 options) {
        a(options);
        return this;
    }

    public RequestBuilder<T> thumbnail(float sizeMultiplier) {
        b(sizeMultiplier);
        return this;
    }

    public void into(ImageView view) {
        a(view);
    }
}
