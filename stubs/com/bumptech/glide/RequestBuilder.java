package com.bumptech.glide;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stands in for Glide's RequestBuilder. into(ImageView) shows the placeholder, loads the model off
 * the main thread and sets the result on the main thread. A Drawable is used as it is and an
 * Integer is a drawable resource id. A path, File or Uri (file, content or android.resource) is
 * decoded with BitmapFactory, sampled down to the view's size, then the options' transformations
 * run. An .apk file gives the app's icon (PackageManager), and a file BitmapFactory can't read gives
 * a video frame (MediaMetadataRetriever). On failure the placeholder stays. The full image comes in
 * one decode, so thumbnail(float) shows no smaller thumbnail first.
 */
public class RequestBuilder<T> {
    /**
     * There is no memory or disk cache, so every into decodes the model again.
     */
    private static final ExecutorService DECODER = Executors.newFixedThreadPool(2, r -> {
        Thread thread = new Thread(r, "glide-decode");
        thread.setDaemon(true);
        return thread;
    });
    // The request each view last got, so a late result for a reused view is dropped.
    private static final Map<ImageView, RequestBuilder<?>> TARGETS = new WeakHashMap<>();

    public final Context context;
    // the model and whether it was set
    public Object model;
    public boolean isModelSet;
    public RequestOptions options = new RequestOptions();

    public RequestBuilder(Context context) {
        this.context = context;
    }

    public RequestBuilder<T> apply(RequestOptions options) {
        // Replaces the options outright, whereas the real apply merges them into those already
        // set. A second apply here therefore drops the first one's placeholder and
        // transformations.
        this.options = options;
        return this;
    }

    public RequestBuilder<T> thumbnail(float sizeMultiplier) {
        return this;
    }

    /**
     * Returns nothing and has no main-thread check, unlike the real into, which returns the target
     * and throws when called off the main thread.
     */
    public void into(final ImageView view) {
        TARGETS.put(view, this);
        view.setImageDrawable(options.placeholder == 0 ? null : context.getDrawable(options.placeholder));
        if (!isModelSet) {
            return;
        }
        // The view's laid-out size, else its fixed layout size; 0 means not known.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Does not wait for layout when the size is unknown, as the real Glide does. It falls back
        // to the layout params here and to the screen size in decode.
        final int width = view.getWidth() > 0 ? view.getWidth() : params != null ? Math.max(params.width, 0) : 0;
        final int height = view.getHeight() > 0 ? view.getHeight() : params != null ? Math.max(params.height, 0) : 0;
        final Handler main = new Handler(Looper.getMainLooper());
        DECODER.execute(() -> {
            Drawable result = null;
            try {
                result = load(width, height);
            } catch (Exception e) {
                Log.w("Glide", "Load failed for " + model, e);
            }
            if (result != null) {
                final Drawable drawable = result;
                main.post(() -> {
                    if (TARGETS.get(view) == this) {
                        TARGETS.remove(view);
                        view.setImageDrawable(drawable);
                    }
                });
            }
        });
    }

    private Drawable load(int width, int height) throws IOException {
        Object model = this.model;
        if (model instanceof Drawable) {
            return (Drawable) model;
        }
        if (model instanceof Integer) {
            return context.getDrawable((Integer) model);
        }
        Uri uri = model instanceof Uri ? (Uri) model : model instanceof File ? Uri.fromFile((File) model) : null;
        if (model instanceof String) {
            uri = Uri.parse((String) model);
            if (uri.getScheme() == null) {
                uri = Uri.fromFile(new File((String) model));
            }
        }
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_ANDROID_RESOURCE.equals(uri.getScheme())) {
            return context.getDrawable(Integer.parseInt(uri.getLastPathSegment()));
        }
        String path = uri.getPath();
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) && path.endsWith(".apk")) {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo info = packageManager.getPackageArchiveInfo(path, 0);
            if (info == null) {
                return null;
            }
            info.applicationInfo.sourceDir = path;
            info.applicationInfo.publicSourceDir = path;
            return info.applicationInfo.loadIcon(packageManager);
        }
        Bitmap bitmap = decode(uri, width, height);
        if (bitmap == null) {
            bitmap = frame(uri);
        }
        if (bitmap == null) {
            return null;
        }
        for (Transformation<Bitmap> transformation : options.transformations) {
            bitmap = transformation.transform(bitmap, width, height);
        }
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    private Bitmap decode(Uri uri, int width, int height) throws IOException {
        ContentResolver resolver = context.getContentResolver();
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        decodeOptions.inJustDecodeBounds = true;
        try (InputStream in = resolver.openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, decodeOptions);
        }
        if (decodeOptions.outWidth <= 0 || decodeOptions.outHeight <= 0) {
            return null;
        }
        // Halves while both sides stay at least the target size (the screen when not known).
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int targetWidth = width > 0 ? width : metrics.widthPixels;
        int targetHeight = height > 0 ? height : metrics.heightPixels;
        decodeOptions.inSampleSize = 1;
        while (decodeOptions.outWidth / (decodeOptions.inSampleSize * 2) >= targetWidth
                && decodeOptions.outHeight / (decodeOptions.inSampleSize * 2) >= targetHeight) {
            decodeOptions.inSampleSize *= 2;
        }
        decodeOptions.inJustDecodeBounds = false;
        try (InputStream in = resolver.openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, decodeOptions);
        }
    }

    private Bitmap frame(Uri uri) throws IOException {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, uri);
            return retriever.getFrameAtTime();
        } catch (RuntimeException e) {
            return null;
        } finally {
            retriever.release();
        }
    }
}
