/*
 * Searches the song list by title substring and returns a flat list: first one header node holding
 * the match count and the matches, then one node per match linked to that header. The shared
 * singleton keeps the candidate and result lists across calls. Each search clears and refills them
 * and returns the same results object, so a list returned earlier changes on the next search.
 */
package app.filetransfer.search;

import android.content.Context;

import com.lorvelio.sender.filetransfer.sharefile.R;

import app.files.list.SongRepository;
import app.filetransfer.open.FileOpener;
import app.filetransfer.util.FileNodeBuilder;
import app.share.model.AudioFileInfo;

import java.util.ArrayList;
import java.util.List;

public class AudioSearcher {

    public static volatile AudioSearcher instance;
    public List<AudioFileInfo> candidates = new ArrayList<>();

    public List<FileNodeBuilder> results = new ArrayList<>();

    /**
     * Works on a copy of the songs list. The key is lowercased, while the title passes only
     * through sanitizeFileName here. An empty key matches every item, null items included, because
     * contains("") is true.
     */
    public final synchronized void filterByName(String key) {
        candidates.clear();
        List<AudioFileInfo> items = new ArrayList<>(SongRepository.getInstance().songs);
        for (AudioFileInfo item : items) {
            String name = item != null ? FileOpener.sanitizeFileName(item.title) : "";
            if (name.contains(key.toLowerCase())) {
                candidates.add(item);
            }
        }
    }

    /**
     * Double-checked locking: the volatile field makes a second thread see a fully built instance.
     */
    public static AudioSearcher getInstance() {
        if (instance == null) {
            synchronized (AudioSearcher.class) {
                if (instance == null) {
                    instance = new AudioSearcher();
                }
            }
        }
        return instance;
    }

    public synchronized List<FileNodeBuilder> search(Context context, String key) {
        results.clear();
        filterByName(key);
        // With no matches the result is empty and has no header node.
        if (candidates.size() > 0) {
            // Entry 3 of array_file_type supplies this header's label.
            int index = 3;
            String type = context.getResources().getStringArray(R.array.array_file_type)[index];
            FileNodeBuilder folder = new FileNodeBuilder(type, candidates.size(), candidates);
            results.add(folder);
            for (AudioFileInfo item : candidates) {
                FileNodeBuilder node = new FileNodeBuilder(item, folder, 2);
                results.add(node);
            }
        }
        return results;
    }
}
