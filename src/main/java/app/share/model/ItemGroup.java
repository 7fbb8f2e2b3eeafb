/*
 * Holds file lists keyed by long values, together with a direction flag, a key and an optional
 * lookup map from strings to entries.
 */
package app.share.model;

import androidx.collection.LongSparseArray;
import java.util.List;
import java.util.Map;

public class ItemGroup {
    public LongSparseArray<List<? extends FileInfo>> items;
    public int direction = 1;
    public String key;
    public Map<String, FileInfo> lookup;

    public ItemGroup(LongSparseArray<List<? extends FileInfo>> items, int direction,
                     String key, Map<String, FileInfo> lookup) {
        this.items = items;
        this.direction = direction;
        this.key = key;
        this.lookup = lookup;
    }

    /**
     * This form leaves lookup null, so readers must check it before use.
     */
    public ItemGroup(LongSparseArray<List<? extends FileInfo>> items, int direction,
                     String key) {
        this.items = items;
        this.direction = direction;
        this.key = key;
    }
}
