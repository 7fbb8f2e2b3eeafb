package d.b.a.n;

import android.graphics.Bitmap;

/**
 * Stands in for Glide's Transformation (obfuscated name): turns a decoded bitmap into the one
 * shown, given the target size (0 when not known).
 */
public interface m {
    Bitmap a(Bitmap bitmap, int width, int height);
}
