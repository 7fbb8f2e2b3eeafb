/*
 * Loads image rows from the media store through a Loader, filtered to a fixed set of mime types,
 * and tells the view once per load cycle that loading is done. release clears the paused and
 * initialized flags and starts loader id 0 on the fragment's LoaderManager. onCreateLoader gives
 * the shared ShareListManager to ImageCursorLoader and builds the filtered query. onLoadFinished
 * marks the repository loaded and calls view.onPause only while paused is false.
 */
package app.loader;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.files.list.ShareListManager;
import app.transfer.loader.ImageCursorLoader;
import ui.base.BasePresenter;

import com.lorvelio.sender.filetransfer.sharefile.app_data.TransferApplication;

public class ImageLoaderPresenter extends BasePresenter implements LoaderManager.LoaderCallbacks {
    public Fragment fragment;

    public ShareListManager repository;

    {
        this.repository = ShareListManager.getInstance();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args)
    {
        // store is static, so every ImageCursorLoader shares the repository set here last.
        ImageCursorLoader.store = this.repository;
        // The four mime_type placeholders must match the length of mimeTypes; rows come
        // oldest-modified first.
        return new ImageCursorLoader(TransferApplication.instance, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ImageCursorLoader.columns, "mime_type=? or mime_type=? or mime_type=? or mime_type=?", ImageCursorLoader.mimeTypes, "date_modified asc");
    }

    @Override
    public void release()
    {
        super.paused = false;
        this.initialized = false;
        // Id 0 keys this loader inside the fragment's LoaderManager, separate from the id 2 used
        // for audio, so both can exist on one fragment.
        LoaderManager.getInstance(this.fragment).initLoader(0, null, this);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data)
    {
        // initialized is set before refresh and before the paused check, so it is true after every
        // finished load.
        this.initialized = true;
        super.refresh();
        // notify the view only once per load cycle
        if (!this.paused) {
            this.repository.loaded = true;
            this.view.onPause();
            this.paused = true;
        }
    }

    public ImageLoaderPresenter(Context context, Fragment fragment)
    {
        this.context = context;
        this.fragment = fragment;
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }
}
