package androidx.loader.content;

import android.content.Context;

/**
 * Stands in for androidx.loader.content.Loader: holds the context and does its load in
 * loadInBackground, which the LoaderManager runs off the main thread.
 */
public abstract class Loader<D> {
    protected final Context mContext;

    public Loader(Context context) {
        mContext = context.getApplicationContext();
    }

    public abstract D loadInBackground();
}
