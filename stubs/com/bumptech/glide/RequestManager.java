package com.bumptech.glide;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Stands in for Glide's RequestManager: starts a request for a model (a Drawable, a drawable
 * resource id, a file path, File or Uri); asDrawable() starts one with no model yet, which the
 * caller then sets.
 */
public class RequestManager {
    private final Context context;

    public RequestManager(Context context) {
        this.context = context;
    }

    public RequestBuilder<Drawable> load(Object model) {
        RequestBuilder<Drawable> request = asDrawable();
        request.model = model;
        request.isModelSet = true;
        return request;
    }

    public RequestBuilder<Drawable> load(Drawable drawable) {
        // Glide's load(Drawable) also turns off disk caching for that request, while this stub
        // sets the Drawable as the model like any other.
        return load((Object) drawable);
    }

    public RequestBuilder<Drawable> asDrawable() {
        return new RequestBuilder<>(context);
    }
}
