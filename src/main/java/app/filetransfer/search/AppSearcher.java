/*
 * Searches the installed-app list by name. search clears its results, runs filterByName against a
 * fresh copy of AppListManager's allApps, and turns the matches into FileNodeBuilder entries: a
 * titled folder node followed by one child node per app. Both methods lock the singleton, so a
 * search and a filter never overlap. Even so, the list returned is the shared results field
 * itself.
 */
package app.filetransfer.search;

import android.content.Context;
import android.text.TextUtils;

import com.lorvelio.sender.filetransfer.sharefile.R;

import app.files.list.AppListManager;
import app.filetransfer.open.FileOpener;
import app.filetransfer.util.FileNodeBuilder;
import app.share.model.AppFileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Singleton whose result lists are reused, so each call overwrites the previous call's results.
 */
public class AppSearcher {

    public static volatile AppSearcher instance;
    /**
     * Replaced by a new copy on every filterByName call, so it holds the apps that the last search
     * saw.
     */
    public List<AppFileInfo> candidates = new ArrayList<>();

    public List<FileNodeBuilder> results = new ArrayList<>();

    /**
     * Apps from the last search whose sanitized name contains the key and whose path exists. It is
     * cleared at the start of every filterByName.
     */
    public List<AppFileInfo> matchedFiles = new ArrayList<>();

    /**
     * Null entries only match an empty key, and their empty path drops them anyway. An empty key
     * matches every entry that still exists on disk.
     */
    public final synchronized void filterByName(String key) {
        matchedFiles.clear();
        // Works on a copy so later changes to the shared list cannot disturb this loop.
        candidates = new ArrayList<>(AppListManager.getInstance().allApps);
        if (candidates.size() > 0) {
            for (AppFileInfo file : candidates) {
                // Matches with contains on the lower-cased key, so key "map" matches a sanitized
                // name with "map" anywhere in it. A null key throws NullPointerException.
                if ((file != null ? FileOpener.sanitizeFileName(file.getDisplayName()) : "").contains(key.toLowerCase())) {
                    String path = file != null ? file.path : "";
                    // Only keep matches that still exist on disk
                    if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                        matchedFiles.add(file);
                    }
                }
            }
        }
    }

    /**
     * Double-checked creation: once the volatile instance is set, callers skip the lock.
     */
    public static AppSearcher getInstance() {
        if (instance == null) {
            synchronized (AppSearcher.class) {
                if (instance == null) {
                    instance = new AppSearcher();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the shared results list, which the next call clears. On a match it holds one folder
     * node first, then one node per match. With no match it is empty.
     */
    public synchronized List<FileNodeBuilder> search(Context context, String key) {
        // Cleared first so that a search with no match returns an empty list instead of the
        // previous results.
        results.clear();
        filterByName(key);
        if (matchedFiles.size() > 0) {
            int index = 0;
            // Entry 0 of array_file_type titles the folder node.
            String type = context.getResources().getStringArray(R.array.array_file_type)[index];
            // The folder node gets the match count and the whole match list. For example, 3
            // matches give a folder of 3 followed by 3 child nodes, 4 entries in all.
            FileNodeBuilder folder = new FileNodeBuilder(type, matchedFiles.size(), matchedFiles);
            results.add(folder);
            for (AppFileInfo file : matchedFiles) {
                // Every child node gets the folder node as its parent.
                FileNodeBuilder node = new FileNodeBuilder(file, folder, 2);
                results.add(node);
            }
        }
        return results;
    }
}
