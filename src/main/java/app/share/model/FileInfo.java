/*
 * Base record for any shareable item, holding the fields shared by files, folders and bundles.
 * Subclasses fill it in their constructors and extend toPropertyMap. getDisplayName drives
 * ordering through compareTo, and getUniqueName builds a key from the path.
 */
package app.share.model;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import app.filetransfer.type.FileType;
import app.util2.SizeFormatter;

import org.json.simple.JSONObject;

import java.io.File;
import java.util.List;

public class FileInfo implements Cloneable, Comparable {
    // File ID
    public long fileId = 0;
    public long groupFileId = 0;
    public boolean isDirectory = false;
    public boolean isGroupMember = false;
    public boolean isEmptyDir = false;
    public int depth = 1;
    public FileType fileType;
    public List<? extends FileInfo> children;
    public String path;
    public String title;
    public long size;
    public int sortOrder = 0;
    public String sourceName;
    public String encodedIcon;
    public boolean checked;
    public int suffixIndex = 0;
    public long addedTime;
    public String thumbnailName;
    public int fileCount;
    public long durationMs = 0;
    public String extra;
    public long dateModified = 0;
    public Drawable icon;
    public String note;
    public long lastModified;
    public int rowId;
    public int extraFlag;

    /**
     * Shallow copy from Object.clone, so children and icon are shared with the original. FileInfo
     * implements Cloneable, so the null return is not reached for it.
     */
    @Override
    public Object clone() {
        FileInfo f = null;
        try {
            f = (FileInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return f;
    }

    /**
     * Orders by display name and throws ClassCastException for anything that is not a FileInfo.
     * Each call may check the disk through getDisplayName.
     */
    public int compareTo(Object obj) {
        final FileInfo file = (FileInfo) obj;
        return this.getDisplayName().compareTo(file.getDisplayName());
    }

    public String getUniqueName() {
        String result = path;
        if (isDirectory) {
            // For example, a directory with path /x/Docs and suffixIndex 2 gives /x/Docs2, while a
            // file uses its path alone.
            result += suffixIndex;
        }
        return result;
    }

    public String getNameWithAddedTime() {
        return path + addedTime;
    }

    public String getFormattedSize() {
        return SizeFormatter.formatSizeLocalized(size);
    }

    public JSONObject toPropertyMap() {
        JSONObject map = new JSONObject();
        map.put("fileId", fileId);
        map.put("groupFileId", groupFileId);
        map.put("isGroupMember", isGroupMember);
        map.put("isDirectory", isDirectory);
        // fileType must be set, or ordinal throws NullPointerException.
        map.put("type", this.fileType.ordinal());
        map.put("displayName", title != null ? title : "");
        map.put("size", size);
        map.put("count", fileCount);
        return map;
    }

    public String getDisplayName() {
        if (!TextUtils.isEmpty(title)) {
            return title;
        }
        // Falls back to the name of an existing file at path, then to the empty string. When title
        // is empty, path must be non-null.
        File file = new File(path);
        if (file.exists()) {
            return file.getName();
        }

        return "";
    }

    public String getSourceName() {
        return sourceName == null ? "" : sourceName;
    }
}
