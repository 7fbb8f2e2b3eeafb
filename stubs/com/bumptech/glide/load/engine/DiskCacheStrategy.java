package com.bumptech.glide.load.engine;

/**
 * Stands in for Glide's DiskCacheStrategy; DATA is the strategy the callers pick. The stand-in
 * caches nothing on disk.
 */
public class DiskCacheStrategy {
    /**
     * Only DATA exists here, while Glide also defines ALL, NONE, RESOURCE and AUTOMATIC.
     */
    public static final DiskCacheStrategy DATA = new DiskCacheStrategy();
}
