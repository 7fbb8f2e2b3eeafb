package com.bumptech.glide;

import android.content.Context;
import android.graphics.drawable.Drawable;

import d.b.a.i;

/**
 * Stands in for Glide's RequestManager: starts a request for a model (a Drawable, a drawable
 * resource id, a file path, File or Uri). a(..), d(..) and b() are its obfuscated names.
 */
public class RequestManager {
    private final Context context;

    public RequestManager(Context context) {
        this.context = context;
    }

    public RequestBuilder<Drawable> load(Object model) {
        RequestBuilder<Drawable> request = new RequestBuilder<>(context);
        request.G = model;
        request.K = true;
        return request;
    }

    public i<Drawable> a(Object model) {
        return load(model);
    }

    public i<Drawable> d(Drawable drawable) {
        return load(drawable);
    }

    /**
     * A request with no model yet; the caller sets G and K.
     */
    public i<Drawable> b() {
        return new RequestBuilder<>(context);
    }
}
