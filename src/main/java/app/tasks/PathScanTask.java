/*
 * Lists one directory on AsyncTask's background thread through FileScanner with a ListCollector.
 * The entries are sorted with FileSortComparator, and the sorted list is passed to
 * callback.onResult on the main thread.
 */
package app.tasks;

import android.content.Context;
import android.os.AsyncTask;

import app.explore.ui.StorageFilesFragment;
import app.filetransfer.open.FileSortComparator;
import app.filetransfer.scan.FileScanner;
import app.filetransfer.util.FileEntry;

import java.util.ArrayList;
import java.util.Collections;

public class PathScanTask extends AsyncTask<Void, Void, ArrayList<FileEntry>> {

    public String path;
    public Context context;
    public StorageFilesFragment manager;
    public boolean recursive;
    public ResultCallback<ArrayList<FileEntry>> callback;

    public PathScanTask(Context context, String path, StorageFilesFragment manager, boolean recursively, ResultCallback<ArrayList<FileEntry>> listener) {
        this.path = path;
        this.manager = manager;
        this.context = context;
        recursive = recursively;
        callback = listener;
    }

    @Override
    public ArrayList<FileEntry> doInBackground(Void... params) {
        if (isCancelled()) {
            return null;
        }

        // The fragment's folder and file counters are reset here, on the background thread, before
        // each listing.
        manager.folderCount = 0;
        manager.fileCount = 0;
        ArrayList<FileEntry> list = new ArrayList<>();
        FileScanner.listDirectory(path, new ListCollector(this, list));
        FileSortComparator comparator = new FileSortComparator(0, 0, 1);
        // Sorting runs after listDirectory returns, over whatever the collector has put into list
        // by then.
        Collections.sort(list, comparator);
        return list;
    }

    @Override
    public void onPostExecute(ArrayList<FileEntry> files) {
        super.onPostExecute(files);
        callback.onResult(files);
    }
}
