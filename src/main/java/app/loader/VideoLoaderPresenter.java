/*
 * Loads video rows from the MediaStore through the fragment's LoaderManager. release() clears the
 * paused and initialized flags and starts loader 1. onCreateLoader builds a VideoCursorLoader for
 * external videos whose MIME type matches an entry in VideoCursorLoader.mimeTypes, oldest
 * modification first. Each finished load marks the presenter initialized and calls refresh. The
 * first load after a release also marks the MediaLibrary loaded and calls view.onPause.
 */
package app.loader;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.files.list.MediaLibrary;
import app.transfer.loader.VideoCursorLoader;
import ui.base.BasePresenter;

import com.lorvelio.sender.filetransfer.sharefile.app_data.TransferApplication;

public class VideoLoaderPresenter extends BasePresenter implements LoaderManager.LoaderCallbacks<Cursor> {
    public MediaLibrary fileRepository = MediaLibrary.getInstance();
    public Fragment fragment;

    public VideoLoaderPresenter(Context context, Fragment fragment) {
        this.context = context;
        this.fragment = fragment;

    }



    @Override
    public void release() {
        paused = false;
        initialized = false;
        // If loader 1 already exists for this fragment, initLoader reuses it rather than creating
        // a new one.
        LoaderManager.getInstance(fragment).initLoader(1, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        VideoCursorLoader.store = fileRepository;


        // The selection has one placeholder per MIME type, so mimeTypes must hold exactly as many
        // values as there are placeholders.
        return new VideoCursorLoader(TransferApplication.instance, MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                VideoCursorLoader.columns,
                "mime_type=? or mime_type=? or mime_type=? or mime_type=? or mime_type=? or mime_type=? or mime_type=? or mime_type=? or mime_type=? or mime_type=? or mime_type=? or mime_type=? or mime_type=? or mime_type=? or mime_type=? or mime_type=?",
                VideoCursorLoader.mimeTypes, "date_modified asc");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        initialized = true;
        refresh();

        if (!paused) {
            fileRepository.loaded = true;
            view.onPause();
            paused = true;
        }

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }
}
