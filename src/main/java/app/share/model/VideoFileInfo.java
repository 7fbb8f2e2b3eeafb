/*
 * Describes a video for sharing. It keeps the display name, thumbnail path, size, duration and
 * date from media fields, and derives a thumbnail name from path, display name and type.
 */
package app.share.model;

import app.filetransfer.type.FileType;
import app.util.AppUtils;

import org.json.simple.JSONObject;

public class VideoFileInfo extends FileInfo {
    public VideoFileInfo() {
    }

    public VideoFileInfo(int id, String title, String album, String artist, String displayName, String mimeType,
                         String path, String thumbnailPath, String fileName, long filesize, long durationMs,
                         long date) {
        rowId = id;
        // title takes displayName, not the title argument.
        this.title = displayName;
        // The thumbnail path serves as sourceName, the image source of the row.
        sourceName = thumbnailPath;
        this.path = path;
        size = filesize;
        this.durationMs = durationMs;
        fileType = FileType.VIDEO;
        dateModified = date;
        thumbnailName = AppUtils.md5(this.path + displayName + this.fileType);
    }

    /**
     * Unlike the base version, this may return null when no thumbnail path was given.
     */
    public String getSourceName() {
        return sourceName;
    }

    /**
     * Extends the base property map with thumbnailName and the duration in milliseconds, the same
     * keys AudioFileInfo adds.
     */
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
        map.put("thumbnailName", thumbnailName);
        map.put("duration", durationMs);
        return map;
    }
}
