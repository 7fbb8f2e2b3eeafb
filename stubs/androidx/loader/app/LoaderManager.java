package androidx.loader.app;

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
 * Stands in for androidx.loader.app.LoaderManager, one per fragment. Loads run on a background
 * thread and their results reach the callbacks on the main thread. initLoader reuses the loader of
 * an id and hands on its last result; restartLoader starts a new one, and a result of a replaced
 * loader is dropped. A result that arrives while the fragment is not added is kept for the next
 * initLoader.
 */
public class LoaderManager {
    private static final Map<Fragment, LoaderManager> MANAGERS = new WeakHashMap<>();
    private static final Executor BACKGROUND = Executors.newCachedThreadPool();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final SparseArray<Loader<?>> loaders = new SparseArray<>();
    private final SparseArray<LoaderCallbacks<?>> callbacks = new SparseArray<>();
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

    @SuppressWarnings("unchecked")
    public <D> void initLoader(int id, Bundle args, LoaderCallbacks<D> callback) {
        Loader<D> loader = (Loader<D>) loaders.get(id);
        if (loader == null) {
            restartLoader(id, args, callback);
            return;
        }
        callbacks.put(id, callback);
        if (results.indexOfKey(id) >= 0) {
            callback.onLoadFinished(loader, (D) results.get(id));
        }
    }

    public <D> void restartLoader(int id, Bundle args, LoaderCallbacks<D> callback) {
        Loader<D> loader = callback.onCreateLoader(id, args);
        loaders.put(id, loader);
        callbacks.put(id, callback);
        // The old loader's callbacks never get onLoaderReset, while AndroidX calls it when a
        // restart throws away a loader that had delivered data.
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
        ((LoaderCallbacks<D>) callbacks.get(id)).onLoadFinished(loader, data);
    }

    public interface LoaderCallbacks<D> {
        Loader<D> onCreateLoader(int id, Bundle args);

        void onLoadFinished(Loader<D> loader, D data);

        void onLoaderReset(Loader<D> loader);
    }
}
