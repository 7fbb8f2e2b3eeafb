/*
 * Holds one node of a file tree. A group node at level 0 carries a name, an item count and its
 * item list. An item node points to its FileInfo and its parent.
 */
package app.filetransfer.util;

import java.util.List;

import app.share.model.FileInfo;

public class FileNodeBuilder {

    public int mode, level;
    public List<? extends FileInfo> items;
    public FileInfo item;
    public int itemCount;
    public String name;
    public FileNodeBuilder parent;

    public FileNodeBuilder(FileInfo item, FileNodeBuilder parent, int level) {
        this.level = level;
        this.item = item;
        this.parent = parent;
        // Items at level 1 get mode 1; any other level gets mode 4, the same as the group
        // constructor.
        mode = level == 1 ? 1 : 4;
    }

    public FileNodeBuilder(String name, int itemCount, List<? extends FileInfo> items) {
        level = 0;
        this.name = name;
        this.itemCount = itemCount;
        this.items = items;
        mode = 4;
    }
}
