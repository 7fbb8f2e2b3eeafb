package com.bumptech.glide.load.resource.bitmap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.bumptech.glide.load.Transformation;

/**
 * Stands in for Glide's CenterCrop: scales the bitmap to cover the target size and cuts off what
 * lies outside it. With no known target size the bitmap stays as it is.
 */
public class CenterCrop implements Transformation<Bitmap> {

    @Override
    public Bitmap transform(Bitmap bitmap, int width, int height) {
        // Glide throws IllegalArgumentException for a target width or height of zero or less
        // (unless it is Target.SIZE_ORIGINAL), while this stub returns the bitmap unchanged.
        if (width <= 0 || height <= 0 || (bitmap.getWidth() == width && bitmap.getHeight() == height)) {
            return bitmap;
        }
        float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((width - bitmap.getWidth() * scale) / 2f, (height - bitmap.getHeight() * scale) / 2f);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(bitmap, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }
}
