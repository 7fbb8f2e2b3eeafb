/*
 * Bundles file lists keyed by long values with a string key and a label for the grouping.
 */
package app.share.model;

import androidx.collection.LongSparseArray;
import java.util.List;

public class GroupedResult {
    public LongSparseArray<List<? extends FileInfo>> results;
    public String key;
    public String label;

    public GroupedResult(LongSparseArray<List<? extends FileInfo>> results, String keyId, String label) {
        this.results = results;
        this.key = keyId;
        this.label = label;
    }
}
