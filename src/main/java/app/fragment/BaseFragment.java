/*
 * Base page that holds its views, adapter, parent link and host context, and reacts to content
 * changes. onCreate() builds a ContentChangeObserver that calls back into onContentChanged(),
 * which only sets stopped. onDestroyView() drops the view references, releases the adapter and
 * unregisters the observer. A child page reports changes through notifyParent(), which marks the
 * child dirty and calls the parent's onChildChanged(). Subclasses override getContentUri(),
 * onChildChanged(), onBackClicked() and consumeKey() to replace the defaults.
 */
package app.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.filetransfer.adapter2.FileListAdapter;
import app.loader.FileListLoader;
import app.receiver.ContentChangeObserver;
import app.receiver.ContentListener;
import ui.lifecycle.Releasable;

/**
 * Base page. onCreate() registers a content observer for getContentUri(), and onDestroyView() unregisters it and
 * releases the adapter.
 */
public class BaseFragment<T extends Releasable> extends Fragment implements ContentListener,
        FileListLoader.LoadListener {
    public FileListAdapter adapter;
    public View contentView;
    public RecyclerView recyclerView;
    public Context hostContext;
    public BaseFragment parentPage;
    /**
     * dirty is set by notifyParent() and stopped by onContentChanged(). Neither is cleared in this
     * class.
     */
    public boolean dirty, stopped;
    public ContentChangeObserver observer;
    public boolean userVisible;
    public boolean initialized;

    @Override
    public void onDestroy() {
        // Sets mCalled directly instead of calling super.onDestroy(). onAttach, onActivityCreated
        // and onDetach do the same.
        this.mCalled = true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Stores the hint before passing it on, so subclasses can read userVisible.
        this.userVisible = isVisibleToUser;
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * The default null means onCreate() registers no observer for this page.
     */
    public Uri getContentUri() {
        return null;
    }

    @Override
    public void onAttach(Activity activity) {
        this.mCalled = true;
        // Keeps the first non-null context. Later attaches do not replace it until onDetach() clears it.
        if (hostContext == null && activity != null) {
            this.hostContext = activity;
        }

    }

    @Override
    public void onLoaded() {
    }

    public void notifyParent() {
        if (this.parentPage != null) {
            // Without a parent nothing happens, and dirty keeps its old value.
            this.dirty = true;
            this.parentPage.onChildChanged();
        }

    }

    public void onChildChanged() {
    }

    @Override
    public void onDestroyView() {
        this.mCalled = true;
        if (this.contentView != null) {
            this.contentView = null;
        }

        if (this.recyclerView != null) {
            this.recyclerView = null;
        }

        if (this.adapter != null) {
            // The adapter reference is kept after release(). Only the two view fields are cleared.
            this.adapter.release();
        }

        // Undoes the registration made in onCreate(); observer is non-null only after onCreate() has run.
        if (getContext()!= null &&
                getContext().getContentResolver()!= null) {
            getContext().getContentResolver().unregisterContentObserver(observer);
        }
    }

    @Override
    public void onDetach() {
        this.mCalled = true;
        // Clearing the context here lets the next onAttach() store a new one.
        this.hostContext = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        this.mCalled = true;
    }

    @SuppressLint("WrongConstant")
    public void setViewsVisible(boolean visible) {
        if (this.contentView != null) {
            // contentView and recyclerView get opposite visibility. true shows contentView and
            // sets recyclerView to GONE, and false does the reverse.
            this.contentView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        if (this.recyclerView != null) {
            this.recyclerView.setVisibility(visible ? View.GONE : View.VISIBLE);
        }

    }

    @Override
    public void onContentChanged() {
        // Reached through the observer's onChange(). It only records that a change happened.
        stopped = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.observer = new ContentChangeObserver();
        this.observer.listener = this;
        // Registration needs getContext(), its resolver and a non-null URI. Otherwise the observer is
        // created but never receives changes.
        if (getContext() != null &&
                getContext().getContentResolver() != null) {
            Uri contentUri = getContentUri();
            if (contentUri != null) {
                getContext().getContentResolver().registerContentObserver(contentUri,
                        false, this.observer);
            }
        }

    }

    public boolean onBackClicked() {
        // Both defaults return true for every back click and key. Subclasses override them to
        // return otherwise.
        return true;
    }

    public boolean consumeKey(int
                                  keyCode) {
        return true;
    }
}
