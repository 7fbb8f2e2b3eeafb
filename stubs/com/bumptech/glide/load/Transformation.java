package com.bumptech.glide.load;

/**
 * Stands in for Glide's Transformation: turns a decoded resource (here a bitmap) into the one
 * shown, given the target size (0 when not known).
 */
public interface Transformation<T> {
    /**
     * Glide's method also takes a Context and passes and returns Resource<T> wrappers, while this
     * stub hands over the bitmap itself.
     */
    T transform(T resource, int outWidth, int outHeight);
}
