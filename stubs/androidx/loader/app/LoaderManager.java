package androidx.loader.app;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.loader.content.Loader;

/**
 * Stands in for androidx.loader.app.LoaderManager: a(..) is initLoader, b(..) restartLoader. The
 * manager of a fragment is b.o.a.LoaderManager, which does the work.
 */
public abstract class LoaderManager {
    public static LoaderManager getInstance(Fragment owner) {
        return b.o.a.LoaderManager.getInstance(owner);
    }

    public abstract <D> void a(int id, Bundle args, LoaderCallbacks<D> callbacks);

    public abstract <D> void b(int id, Bundle args, LoaderCallbacks<D> callbacks);

    public interface LoaderCallbacks<D> {
        Loader<D> onCreateLoader(int id, Bundle args);

        void onLoadFinished(Loader<D> loader, D data);

        void onLoaderReset(Loader<D> loader);
    }
}
