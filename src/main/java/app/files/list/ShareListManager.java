/*
 * Groups image entries into lists keyed by a long value, then flattens those groups into a
 * two-level list of header and item tree nodes. groupFolderFiles rebuilds folderGroups from each
 * file's dateModified through addToGroup. buildSectionedList then turns any such grouping into
 * nodes.
 */
package app.files.list;

import androidx.collection.LongSparseArray;
import app.filetransfer.util.TreeNode;
import app.share.model.ImageFileInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ShareListManager implements FileSource {
    public static volatile ShareListManager instance = null;
    public boolean loaded;

    public LongSparseArray<List<ImageFileInfo>> groupsByDay = new LongSparseArray<>();
    public LongSparseArray<List<ImageFileInfo>> folderGroups = new LongSparseArray<>();
    public HashMap<String, List<ImageFileInfo>> filesByFolder = new HashMap();
    public List<ImageFileInfo> allFiles = new ArrayList();

    public List<TreeNode> buildSectionedList(LongSparseArray<List<ImageFileInfo>> groups) {
        ArrayList<TreeNode> treeNodes = new ArrayList();
        // LongSparseArray keeps its keys in ascending order, so walking the indices backwards
        // emits groups from the largest key to the smallest.
        for (int i = groups.size() - 1; i >= 0; i--) {
            long key = groups.keyAt(i);
            List<ImageFileInfo> group = groups.valueAt(i);
            if (group != null) {
                // Sorts the group list in place, so the caller's lists are reordered too.
                Collections.sort(group, new ImageModifiedComparator(this));
                // The level 0 header carries the key and the item count. Each level 1 item node
                // points back to it.
                TreeNode header = new TreeNode(key, group.size(), group, 0);
                treeNodes.add(header);
                for (ImageFileInfo file : group) {
                    treeNodes.add(new TreeNode(file, header, 1));
                }
            }
        }
        return treeNodes;
    }

    public final void addToGroup(ImageFileInfo fileInfo, long key, LongSparseArray<List<ImageFileInfo>> groups) {
        List<ImageFileInfo> files;
        if (groups.containsKey(key)) {
            files = groups.get(key, null);
            // If a key is mapped to null, the file is dropped rather than given a new list.
            if (files != null) {
                files.add(fileInfo);
                return;
            }
            return;
        }
        files = new ArrayList();
        files.add(fileInfo);
        groups.put(key, files);
    }

    public void groupFolderFiles(List<ImageFileInfo> files) {
        folderGroups.clear();
        for (ImageFileInfo file : files) {
            addToGroup(file, file.dateModified, folderGroups);
        }
    }

    public ShareListManager() {
        new ArrayList<>();
    }

    public static ShareListManager getInstance() {
        if (instance == null) {
            synchronized (ShareListManager.class) {
                if (instance == null) {
                    instance = new ShareListManager();
                }
            }
        }
        return instance;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }
}
