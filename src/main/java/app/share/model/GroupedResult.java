package app.share.model;

import java.util.List;

/**
 * Holds keyed file groups together with a key id and a label.
 */
public class GroupedResult {
    public b.f.e_2<List<? extends FileInfo>> results;
    public String key;
    public String label;

    public GroupedResult(b.f.e_2<List<? extends FileInfo>> results, String keyId, String label) {
        this.results = results;
        this.key = keyId;
        this.label = label;
    }
}
