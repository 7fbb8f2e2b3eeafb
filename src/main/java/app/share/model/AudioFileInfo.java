/*
 * Describes an audio file for sharing. The constructor copies the media fields it keeps and
 * derives a thumbnail name, and toPropertyMap adds the thumbnail name and the duration to the base
 * map.
 */
package app.share.model;

import app.filetransfer.type.FileType;
import app.util.AppUtils;

import org.json.simple.JSONObject;

public class AudioFileInfo extends FileInfo {
    public AudioFileInfo() {
    }

    public AudioFileInfo(int id, String title, String album, long albumId, String displayName, String artist,
                         long duration, long filesize, String path, String fileName, long date) {
        rowId = id;
        this.title = displayName;
        durationMs = duration;
        size = filesize;
        this.path = path;
        fileType = FileType.AUDIO;
        dateModified = date;
        thumbnailName = AppUtils.md5(this.path + displayName + this.fileType);
    }

    /**
     * Returns title directly and skips the base fallback to the file name on disk, so it can be
     * null.
     */
    public String getDisplayName() {
        return title;
    }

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
