/*
 * Keeps the set of files chosen for sharing in itemsByKey, keyed by each item's unique name, and
 * tells registered ListChangeListeners about changes. The add and remove methods change the map,
 * then fire onSectionsChanged plus a more specific event. groupByType buckets the chosen items by
 * file type. buildSections and addSection flatten ItemGroups into FileTask rows with header rows.
 * scanFolder and rescan track the ItemGroups handed to a background ScanTask.
 */
package app.files.list;

import android.content.Context;
import android.text.TextUtils;

import androidx.collection.LongSparseArray;
import com.lorvelio.sender.filetransfer.sharefile.R;

import app.cache.task.ScanTask;
import app.cache.task.SendManager;
import app.filetransfer.adapter.FileNameComparator;
import app.filetransfer.type.FileType;
import app.filetransfer.util.FileTask;
import app.share.model.FileInfo;
import app.share.model.ItemGroup;
import app.share.model.ShareResult;
import app.util3.ThreadUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FileCatalog {
    /**
     * Volatile for the double-checked creation in getInstance.
     */
    public static volatile FileCatalog instance;
    public List<ResultCallback> callbacks = new ArrayList();
    public List<ListChangeListener> listeners = new ArrayList();
    /**
     * Rebuilt from scratch by each groupByType call; the key is the FileType ordinal.
     */
    public LongSparseArray<List<? extends FileInfo>> itemsByType = new LongSparseArray<>();
    /**
     * An item whose unique name is already present replaces the earlier entry, so each name
     * appears at most once.
     */
    public Map<String, FileInfo> itemsByKey = new HashMap<>();

    /**
     * Filled by scanFolder and emptied by rescan once every group has been handled.
     */
    public List<ItemGroup> scanRequests = new ArrayList();
    public List<FileInfo> pendingItems = new ArrayList();

    public interface ListChangeListener {
        void onDataChanged();
        void onItemAdded(FileInfo fileInfo);

        void onItemRemoved(FileInfo fileInfo);

        void onListChanged();

        void onItemsRemoved();

        void onSectionsChanged();

        void onRefresh();
    }

    public interface ResultCallback {
        void onResult(ShareResult mListResult);
    }

    public FileCatalog() {
    }

    public static FileCatalog getInstance() {
        if (instance == null) {
            synchronized (FileCatalog.class) {
                if (instance == null) {
                    instance = new FileCatalog();
                }
            }
        }
        return instance;
    }

    /**
     * Null or empty names return false without a map lookup.
     */
    public boolean containsPath(String itemName) {
        if (TextUtils.isEmpty(itemName)) {
            return false;
        }
        return this.itemsByKey.containsKey(itemName);
    }

    /**
     * When the name is empty or absent nothing changes and no listener is called; otherwise
     * onSectionsChanged fires before onItemRemoved.
     */
    public void removeItem(FileInfo fileInfo) {
        if (!TextUtils.isEmpty(fileInfo.getUniqueName()) && this.itemsByKey.containsKey(fileInfo.getUniqueName())) {
            this.itemsByKey.remove(fileInfo.getUniqueName());
            notifyListChanged();
            notifyItemRemoved(fileInfo);
        }
    }

    public void notifyItemRemoved(FileInfo fileInfo) {
        if (this.listeners.size() > 0) {
            for (ListChangeListener next : this.listeners) {
                next.onItemRemoved(fileInfo);
            }
        }
    }

    /**
     * An empty list gives true; an item with an empty unique name always gives false.
     */
    public boolean containsAll(List<? extends FileInfo> fileInfoList) {
        for (FileInfo containsPath : fileInfoList) {
            if (!containsPath(containsPath.getUniqueName())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Fires onSectionsChanged on every listener; the size check only skips the loop when there are
     * none.
     */
    public final void notifyListChanged() {
        if (this.listeners.size() > 0) {
            for (ListChangeListener next : this.listeners) {
                next.onSectionsChanged();
            }
        }
    }

    public void notifyItemAdded(FileInfo fileInfo) {
        if (this.listeners.size() > 0) {
            for (ListChangeListener next : this.listeners) {
                next.onItemAdded(fileInfo);
            }
        }
    }

    /**
     * Appends an optional group header, then, for type indices 0 to 4, a category header titled
     * from R.array.array_file_type[idx] followed by one row per item. For example, 2 items at
     * index 1 and 1 at index 3 give header1, two view-type-3 rows, header3 and one view-type-2
     * row. Items stored under keys above 4 are never shown, and the string array needs an entry
     * for every index that has items.
     */
    public void addSection(Context context, List<FileTask> sections, ItemGroup itemGroup, boolean addHeader) {
        FileTask section = new FileTask(itemGroup.key, "", itemGroup.direction);
        if (addHeader) {
            sections.add(section);
        }

        LongSparseArray groupItems = itemGroup.items;
        for (int idx = 0; idx < 5; idx++) {
            List group = (List) groupItems.get(idx);
            if (group != null && !group.isEmpty()) {
                FileTask categoryHeader = new FileTask(context.getResources().getStringArray(R.array.array_file_type)[idx], group, idx, itemGroup.direction);
                sections.add(categoryHeader);
                for (int entryIdx = 0; entryIdx < group.size(); entryIdx++) {
                    FileType imageType = FileType.IMAGE;
                    // view type 3 for type index 1, 2 for the rest
                    sections.add(idx != 1 ? new FileTask(2, categoryHeader, (FileInfo) group.get(entryIdx))
                            : new FileTask(3, categoryHeader, (FileInfo) group.get(entryIdx)));
                }
            }
        }
    }

    /**
     * fileId is set only once, while it is still 0. For example, time 1,700,000,000,000 with rowId
     * 5 gives 1,700,000,000,005. addedTime is refreshed on every add.
     */
    public <T extends FileInfo> void addItem(T item) {
        if (item.fileId == 0) {
            item.fileId = System.currentTimeMillis() + item.rowId;
        }
        item.addedTime = System.currentTimeMillis();
        this.itemsByKey.put(item.getUniqueName(), item);
        notifyListChanged();
        notifyItemAdded(item);
    }

    /**
     * fileId also adds hashCode, so items added in the same millisecond with equal rowId get
     * different ids; for example time 1,700,000,000,000, rowId 5 and hashCode 100 give
     * 1,700,000,000,105.
     */
    public <T extends FileInfo> void addItems(List<T> itemList) {
        for (T item : itemList) {
            if (item.fileId == 0) {
                item.fileId = System.currentTimeMillis() + item.rowId + item.hashCode();
            }
            item.addedTime = System.currentTimeMillis();
            this.itemsByKey.put(item.getUniqueName(), item);
        }
        notifyListChanged();
        // Listeners get one onListChanged for the whole batch instead of an onItemAdded for each
        // item.
        if (this.listeners.size() > 0) {
            for (ListChangeListener listener : this.listeners) {
                listener.onListChanged();
            }
        }
    }

    /**
     * An entry is dropped when its own non-empty path no longer exists, or when it has children
     * and none of them has an existing non-empty path. An item with an empty path and no children
     * is kept. Each removal fires onItemRemoved and then onSectionsChanged.
     */
    public void removeMissingItems() {
        Iterator<Map.Entry<String, FileInfo>> it = this.itemsByKey.entrySet().iterator();
        while (it.hasNext()) {
            FileInfo value = (FileInfo) ((Map.Entry) it.next()).getValue();
            String uuid = value.path;
            boolean missing = false;
            if (value.children != null && value.children.size() > 0) {
                boolean allChildrenInvalid = true;
                for (int i = 0; i < value.children.size(); i++) {
                    FileInfo child = (FileInfo) value.children.get(i);
                    if (child != null && !TextUtils.isEmpty(child.path) && new File(child.path).exists()) {
                        allChildrenInvalid = false;
                        break;
                    }
                }
                missing = allChildrenInvalid;
            }
            if ((!TextUtils.isEmpty(uuid) && !new File(uuid).exists()) || missing) {
                // Removing through the iterator lets the loop go on over the same map.
                it.remove();
                notifyItemRemoved(value);
                notifyListChanged();
            }
        }
    }

    /**
     * Each given item is compared with every key, so the work grows with both list sizes. There is
     * no per-item event: onSectionsChanged and onItemsRemoved each fire once, even when nothing
     * matched.
     */
    public <T extends FileInfo> void removeItems(List<T> fileInfoList) {
        for (FileInfo fileInfo : fileInfoList) {
            Iterator<Map.Entry<String, FileInfo>> it = this.itemsByKey.entrySet().iterator();
            while (it.hasNext()) {
                if (fileInfo.getUniqueName().equals(((Map.Entry) it.next()).getKey())) {
                    it.remove();
                }
            }
        }
        notifyListChanged();
        if (this.listeners.size() > 0) {
            for (ListChangeListener listener : this.listeners) {
                listener.onItemsRemoved();
            }
        }
    }

    /**
     * The group is remembered for rescan, and its items are handed to a ScanTask run through
     * ThreadUtil.
     */
    public void scanFolder(ItemGroup itemGroup) {
        this.scanRequests.add(itemGroup);
        SendManager sendManager = SendManager.getInstance();
        LongSparseArray items = itemGroup.items;
        ThreadUtil.execute(new ScanTask(sendManager, items));
    }

    /**
     * Each type list is sorted with FileNameComparator. The returned container is new, but putAll
     * copies the list references, so its lists are the same objects held in itemsByType.
     */
    public LongSparseArray<List<? extends FileInfo>> groupByType() {
        this.itemsByType.clear();
        for (FileInfo fileInfo : this.itemsByKey.values()) {
            long key = fileInfo.fileType.ordinal();
            if (this.itemsByType.containsKey(key)) {
                ((List) this.itemsByType.get(key)).add(fileInfo);
            } else {
                List<FileInfo> items = new ArrayList<>();
                items.add(fileInfo);
                this.itemsByType.put(key, items);
            }
        }
        for (int i = 0; i < this.itemsByType.size(); i++) {
            LongSparseArray resultHolder = this.itemsByType;
            List items2 = (List) resultHolder.get(resultHolder.keyAt(i));
            if (items2 != null) {
                Collections.sort(items2, new FileNameComparator());
            }
        }
        LongSparseArray<List<? extends FileInfo>> refs = new LongSparseArray<>();
        refs.putAll(this.itemsByType);
        return refs;
    }

    /**
     * The first group is added without a group header (i is 0), and every later group gets one.
     */
    public List<FileTask> buildSections(Context context, List<ItemGroup> itemGroupList) {
        List<FileTask> result = new ArrayList();
        for (int i = 0; i < itemGroupList.size(); i++) {
            addSection(context, result, (ItemGroup) itemGroupList.get(i), i != 0);
        }
        return result;
    }

    /**
     * First empties itemsByKey, with an onItemRemoved for each entry, then each scanned group's
     * lookup map. If a group's lookup is null, the method returns at once: scanRequests is not
     * cleared and onSectionsChanged does not fire.
     */
    public void rescan() {
        if (!this.itemsByKey.isEmpty()) {
            removeEntries(this.itemsByKey);
        }

        for (ItemGroup group : scanRequests) {
            Map<String, FileInfo> items = group.lookup;
            if (items != null) {
                removeEntries(items);
            } else {
                return;
            }
        }
        this.scanRequests.clear();
        notifyListChanged();
    }

    /**
     * The map passed in is emptied in place, and onItemRemoved fires after each entry is removed.
     */
    public final void removeEntries(Map<String, FileInfo> items) {
        Iterator<Map.Entry<String, FileInfo>> it = items.entrySet().iterator();
        while (it.hasNext()) {
            FileInfo it2 = (FileInfo) ((Map.Entry) it.next()).getValue();
            it.remove();
            notifyItemRemoved(it2);
        }
    }
}
