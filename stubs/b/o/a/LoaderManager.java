package b.o.a;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import androidx.fragment.app.Fragment;
import androidx.loader.content.Loader;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Stands in for androidx.loader.app.LoaderManager (obfuscated b.o.a), one per fragment. Loads run
 * on a background thread and their results reach the callbacks on the main thread. initLoader
 * reuses the loader of an id and hands on its last result; restartLoader starts a new one, and a
 * result of a replaced loader is dropped. A result that arrives while the fragment is not added is
 * kept for the next initLoader.
 */
public class LoaderManager extends androidx.loader.app.LoaderManager {
    private static final Map<Fragment, LoaderManager> MANAGERS = new WeakHashMap<>();
    private static final Executor BACKGROUND = Executors.newCachedThreadPool();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final SparseArray<Loader<?>> loaders = new SparseArray<>();
    private final SparseArray<androidx.loader.app.LoaderManager.LoaderCallbacks<?>> callbacks = new SparseArray<>();
    private final SparseArray<Object> results = new SparseArray<>();
    private final WeakReference<Fragment> owner;

    private LoaderManager(Fragment owner) {
        this.owner = new WeakReference<>(owner);
    }

    public static LoaderManager getInstance(Fragment owner) {
        LoaderManager manager = MANAGERS.get(owner);
        if (manager == null) {
            manager = new LoaderManager(owner);
            MANAGERS.put(owner, manager);
        }
        return manager;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <D> void a(int id, Bundle args, androidx.loader.app.LoaderManager.LoaderCallbacks<D> callback) {
        Loader<D> loader = (Loader<D>) loaders.get(id);
        if (loader == null) {
            b(id, args, callback);
            return;
        }
        callbacks.put(id, callback);
        if (results.indexOfKey(id) >= 0) {
            callback.onLoadFinished(loader, (D) results.get(id));
        }
    }

    @Override
    public <D> void b(int id, Bundle args, androidx.loader.app.LoaderManager.LoaderCallbacks<D> callback) {
        Loader<D> loader = callback.onCreateLoader(id, args);
        loaders.put(id, loader);
        callbacks.put(id, callback);
        results.remove(id);
        BACKGROUND.execute(() -> {
            D data = loader.loadInBackground();
            main.post(() -> deliver(id, loader, data));
        });
    }

    @SuppressWarnings("unchecked")
    private <D> void deliver(int id, Loader<D> loader, D data) {
        if (loaders.get(id) != loader) {
            return;
        }
        results.put(id, data);
        Fragment fragment = owner.get();
        if (fragment == null || !fragment.isAdded()) {
            return;
        }
        ((androidx.loader.app.LoaderManager.LoaderCallbacks<D>) callbacks.get(id)).onLoadFinished(loader, data);
    }

    /** Callbacks whose loaders are b.o.b.Loader; the androidx overloads hand on to these. */
    public interface LoaderCallbacks<D> extends androidx.loader.app.LoaderManager.LoaderCallbacks<D> {
        @Override
        b.o.b.Loader<D> onCreateLoader(int id, Bundle args);

        void onLoadFinished(b.o.b.Loader<D> loader, D data);

        void onLoaderReset(b.o.b.Loader<D> loader);

        @Override
        default void onLoadFinished(Loader<D> loader, D data) {
            onLoadFinished((b.o.b.Loader<D>) loader, data);
        }

        @Override
        default void onLoaderReset(Loader<D> loader) {
            onLoaderReset((b.o.b.Loader<D>) loader);
        }
    }
}
