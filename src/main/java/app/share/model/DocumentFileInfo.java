/*
 * Describes either a single document or a folder of documents. The first constructor fills a file
 * entry from media fields, and the second builds a directory entry that wraps a child list.
 * toPropertyMap extends the base map with isEmptyDir and duration.
 */
package app.share.model;

import android.text.TextUtils;

import app.filetransfer.type.FileType;
import app.filetransfer.util.FileTypes;
import app.util.AppUtils;

import org.json.simple.JSONObject;

import java.util.List;

public class DocumentFileInfo extends FileInfo {
    public int typeCode;

    public DocumentFileInfo() {
    }

    public DocumentFileInfo(int id, String path, String displayName, long size, int typeCode, long dateModified) {
        rowId = id;
        this.path = path;
        title = displayName;
        this.size = size;
        this.dateModified = dateModified;
        this.typeCode = typeCode;
        fileType = FileType.DOCUMENT;
        this.thumbnailName = AppUtils.md5(path + displayName + this.fileType);
    }

    public DocumentFileInfo(String sourceName, String path, FileType fileType, String title,
                            int suffixIndex, List<? extends FileInfo> fileInfoList) {
        this.children = fileInfoList;
        this.sourceName = sourceName;
        // The thumbnail name is derived only when sourceName is non-empty. It hashes the fileType
        // argument before that field is replaced by DOCUMENT.
        if (!TextUtils.isEmpty(sourceName)) {
            this.thumbnailName = AppUtils.md5(path + title + fileType);
        }
        this.path = path;
        this.fileType = fileType;
        this.title = title;
        this.isDirectory = true;
        this.fileType = FileType.DOCUMENT;
        this.typeCode = FileTypes.TYPE_FOLDER;
        // getUniqueName appends suffixIndex to the path, which tells apart folders that share a
        // path.
        this.suffixIndex = suffixIndex;
    }

    @Override
    public JSONObject toPropertyMap() {
        JSONObject map = new JSONObject();
        map.put("fileId", fileId);
        map.put("groupFileId", groupFileId);
        map.put("isGroupMember", isGroupMember);
        map.put("isDirectory", isDirectory);
        map.put("type", this.fileType.ordinal());
        map.put("displayName", title != null ? title : "");
        map.put("size", size);
        map.put("count", fileCount);
        map.put("isEmptyDir", isEmptyDir);
        map.put("duration", durationMs);
        return map;
    }
}
