package app.filetransfer.util;

import app.share.model.ImageFileInfo;

import java.util.List;

/**
 * A node is either a group or a single image.
 */
public class TreeNode {
    public TreeNode parent;

    public ImageFileInfo info;
    public int mode;
    public boolean checked;
    public int level = 0;
    public long date;
    public List<ImageFileInfo> childrenList;
    public int count;

    /**
     * Group node, always mode 4: it holds its day's date and its child list, with no info or parent.
     */
    public TreeNode(long date, int childCount, List<ImageFileInfo> children, int level) {
        this.date = date;
        this.count = childCount;
        this.childrenList = children;
        mode = 4;
        this.level = level;
    }

    /**
     * Leaf node, always mode 1: it holds one image and a link to its parent.
     */
    public TreeNode(ImageFileInfo info, TreeNode parent, int level) {
        this.info = info;
        this.parent = parent;
        mode = 1;
        this.level = level;
    }
}
