/*
 * Loads recent media files into the shared MediaFileRepository through the loader framework, and
 * builds category rows with file counts. release() starts loader id 3. onCreateLoader() sets the
 * repository as RecentFileLoader's parser. onLoadFinished() marks the repository loaded, sets
 * initialized, calls the view's onPause() and notifies the LoadListener. buildFileItems() reads
 * the repository's lists, so its counts reflect whatever has been parsed at the time of the call.
 */
package app.loader;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

import com.lorvelio.sender.filetransfer.sharefile.R;
import com.lorvelio.sender.filetransfer.sharefile.app_data.TransferApplication;

import app.files.list.MediaFileRepository;
import app.share.model.CategoryInfo;
import app.transfer.loader.RecentFileLoader;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import ui.base.BasePresenter;

import java.util.ArrayList;
import java.util.List;

public class FileListLoader extends BasePresenter implements LoaderManager.LoaderCallbacks {

    public Fragment fragment;
    public MediaFileRepository repository;
    public LoadListener listener;
    /**
     * Each icon's index also selects the name and kind at the same position in the two string
     * arrays. Both arrays therefore need at least as many entries as there are icons.
     */
    public int[] iconIds = new int[]{R.drawable.ic_documents, R.drawable.ic_book,
            R.drawable.ic_zips, R.drawable.ic_contacts};
    public String[] fileNames, fileKinds;

    public FileListLoader(Fragment fragment) {
        super();
        this.fragment = fragment;
        this.repository = MediaFileRepository.getInstance();
    }

    @Override
    public void release() {
        // initialized stays false until onLoadFinished() sets it again.
        initialized = false;
        LoaderManager mgr = LoaderManager.getInstance(fragment);
        mgr.initLoader(3, null, this);
    }

    public List<CategoryInfo> buildFileItems(Context context) {
        fileNames = context.getResources().getStringArray(R.array.array_files);
        fileKinds = context.getResources().getStringArray(R.array.array_file_kinds);
        List<CategoryInfo> items = new ArrayList<>();
        // i fixes the category: 0 documents, 1 books, 2 archives, 3 contacts. An icon without a
        // case here, as contacts, gets count 0.
        for (int i = 0; i < iconIds.length; i++) {
            int count = 0;
            switch (i) {
                case 0:
                    count = repository.documentFiles.size();
                    break;
                case 1:
                    count = repository.bookFiles.size();
                    break;
                case 2:
                    count = repository.archiveFiles.size();
                    break;
                default:
                    break;
            }
            // Example: with 12 document files, the first row is labelled with the first name
            // followed by " (12)".
            items.add(new CategoryInfo(fileNames[i] + " (" + count + ")", iconIds[i], fileKinds[i]));
        }
        return items;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // This is a static field, so it is assigned before the loader is built and every
        // RecentFileLoader shares it.
        RecentFileLoader.parser = repository;
        // Uses the application context rather than the fragment's, and queries the external files
        // collection with no filter and no sort order.
        return new RecentFileLoader(TransferApplication.instance, MediaStore.Files.getContentUri("external"),
                RecentFileLoader.columns, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        repository.loaded = true;
        initialized = true;
        view.onPause();
        if (listener != null) {
            listener.onLoaded();
        }
    }


    @Override
    public void onLoaderReset(Loader loader) {
    }

    public static interface LoadListener {

        void onLoaded();
    }
}
