/*
 * Singleton that gathers FileInfo items in one list and tells each ItemsListener after every
 * batch.
 */
package app.files.list;

import app.share.model.FileInfo;

import java.util.ArrayList;
import java.util.List;

public class FileListCache {
    public static volatile FileListCache instance;
    public List<FileInfo> items;
    public List<ItemsListener> listeners = new ArrayList();

    public interface ItemsListener {
        void onItemsAdded();
    }

    public static FileListCache getInstance() {
        if (instance == null) {
            synchronized (FileListCache.class) {
                if (instance == null) {
                    instance = new FileListCache();
                }
            }
        }
        return instance;
    }

    public FileListCache() {
        this.items = new ArrayList();
    }

    /**
     * Items are appended in order with no duplicate check; listeners get one onItemsAdded per
     * call, even for an empty list.
     */
    public void addItems(List<? extends FileInfo> fileInfoList) {
        this.items.addAll(fileInfoList);
        if (this.listeners.size() > 0) {
            for (ItemsListener itemsListener : this.listeners) {
                itemsListener.onItemsAdded();
            }
        }
    }
}
