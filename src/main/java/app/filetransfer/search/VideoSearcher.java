/*
 * Searches the video library by display name and builds a flat list: one header node with the
 * match count and matches, then one node per match pointing at that header. The singleton keeps
 * its candidate and result lists across calls. Every search clears and refills them and returns
 * the same results object, so a list obtained earlier is overwritten by the next search.
 */
package app.filetransfer.search;

import android.content.Context;

import com.lorvelio.sender.filetransfer.sharefile.R;

import app.files.list.MediaLibrary;
import app.filetransfer.open.FileOpener;
import app.filetransfer.util.FileNodeBuilder;
import app.share.model.VideoFileInfo;

import java.util.ArrayList;
import java.util.List;

public class VideoSearcher {

    public static volatile VideoSearcher instance;

    public List<VideoFileInfo> candidates = new ArrayList<>();

    public List<FileNodeBuilder> results = new ArrayList<>();

    /**
     * Iterates a copy of the library's items. The key is lowercased and searched for inside the
     * sanitized name. A null item counts as an empty name, so an empty key matches every item,
     * nulls included.
     */
    public final synchronized void filterByName(String key) {
        candidates.clear();
        List<VideoFileInfo> items = new ArrayList<>(MediaLibrary.getInstance().items);
        for (VideoFileInfo item : items) {
            String name = item != null ? FileOpener.sanitizeFileName(item.getDisplayName()) : "";
            if (name.contains(key.toLowerCase())) {
                candidates.add(item);
            }
        }
    }

    /**
     * Double-checked locking; volatile ensures other threads never see a partly built instance.
     */
    public static VideoSearcher getInstance() {
        if (instance == null) {
            synchronized (VideoSearcher.class) {
                if (instance == null) {
                    instance = new VideoSearcher();
                }
            }
        }
        return instance;
    }

    public synchronized List<FileNodeBuilder> search(Context context, String key) {
        results.clear();
        filterByName(key);
        // When nothing matches, the result is empty and carries no header.
        if (candidates.size() > 0) {
            // Entry 2 of array_file_type labels the video header.
            int index = 2;
            String type = context.getResources().getStringArray(R.array.array_file_type)[index];
            FileNodeBuilder folder = new FileNodeBuilder(type, candidates.size(), candidates);
            results.add(folder);
            for (VideoFileInfo item : candidates) {
                FileNodeBuilder node = new FileNodeBuilder(item, folder, 2);
                results.add(node);
            }
        }
        return results;
    }
}
