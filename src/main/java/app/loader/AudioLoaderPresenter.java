/*
 * Loads the device's audio rows from the media store through a Loader and tells the view once per
 * load cycle that loading is done. release clears the paused and initialized flags and starts
 * loader id 2 on the fragment's LoaderManager. onCreateLoader gives the shared SongRepository to
 * AudioCursorLoader and queries audio sorted by title_key. onLoadFinished marks the repository
 * loaded and calls view.onPause only while paused is false.
 */
package app.loader;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.files.list.SongRepository;
import app.transfer.loader.AudioCursorLoader;
import ui.base.BasePresenter;

import com.lorvelio.sender.filetransfer.sharefile.app_data.TransferApplication;

public class AudioLoaderPresenter extends BasePresenter implements LoaderManager.LoaderCallbacks {
    public Fragment fragment;

    public SongRepository repository;

    {
        this.repository = SongRepository.getInstance();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args)
    {
        // store is a static field, so every AudioCursorLoader shares whichever repository was set
        // here last.
        AudioCursorLoader.store = this.repository;
        return new AudioCursorLoader(TransferApplication.instance, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, AudioCursorLoader.columns, null, null, "title_key");
    }

    @Override
    public void release()
    {
        super.paused = false;
        this.initialized = false;
        // initLoader reuses a loader already registered under id 2 instead of building a new one.
        LoaderManager.getInstance(this.fragment).initLoader(2, null, this);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data)
    {
        this.initialized = true;
        super.refresh();
        // notify the view only once per load cycle
        if (!this.paused) {
            this.repository.loaded = true;
            this.view.onPause();
            this.paused = true;
        }
    }

    public AudioLoaderPresenter(Context context, Fragment fragment)
    {
        this.context = context;
        this.fragment = fragment;
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }
}
