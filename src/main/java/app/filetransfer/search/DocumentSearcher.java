/*
 * Searches the full document list by display name and returns a flat list: first one header node
 * with the match count and the matches, then one node per match pointing at that header. The
 * singleton reuses its candidate and result lists. Each search clears them first and hands back
 * the same results object, so earlier results are overwritten.
 */
package app.filetransfer.search;

import android.content.Context;

import com.lorvelio.sender.filetransfer.sharefile.R;

import app.files.list.MediaFileRepository;
import app.filetransfer.open.FileOpener;
import app.filetransfer.util.FileNodeBuilder;
import app.share.model.DocumentFileInfo;

import java.util.ArrayList;
import java.util.List;

public class DocumentSearcher {

    public static volatile DocumentSearcher instance;
    public List<DocumentFileInfo> candidates = new ArrayList<>();

    public List<FileNodeBuilder> results = new ArrayList<>();

    /**
     * No local copy is made; the loop runs directly over what getAllFiles returns. The key is
     * lowercased, but the sanitized name is not lowercased here. An empty key matches every entry,
     * null entries too.
     */
    public final synchronized void filterByName(String key) {
        candidates.clear();
        List<DocumentFileInfo> items = MediaFileRepository.getInstance().getAllFiles();
        for (DocumentFileInfo item : items) {
            String name = item != null ? FileOpener.sanitizeFileName(item.getDisplayName()) : "";
            if (name.contains(key.toLowerCase())) {
                candidates.add(item);
            }
        }
    }

    /**
     * Double-checked locking; the volatile field keeps a second thread from seeing a half-built
     * instance.
     */
    public static DocumentSearcher getInstance() {
        if (instance == null) {
            synchronized (DocumentSearcher.class) {
                if (instance == null) {
                    instance = new DocumentSearcher();
                }
            }
        }
        return instance;
    }

    public synchronized List<FileNodeBuilder> search(Context context, String key) {
        results.clear();
        filterByName(key);
        // No matches leaves the result empty, with no header node.
        if (candidates.size() > 0) {
            // Entry 4 of array_file_type gives the header label for this search.
            int index = 4;
            String type = context.getResources().getStringArray(R.array.array_file_type)[index];
            FileNodeBuilder folder = new FileNodeBuilder(type, candidates.size(), candidates);
            results.add(folder);
            for (DocumentFileInfo item : candidates) {
                FileNodeBuilder node = new FileNodeBuilder(item, folder, 2);
                results.add(node);
            }
        }
        return results;
    }
}
