/*
 * Describes an image for sharing. It records the caption, MIME type, folder and modification time
 * alongside the base fields, and derives a thumbnail name from path, display name and type.
 */
package app.share.model;

import app.filetransfer.type.FileType;
import app.util.AppUtils;

public class ImageFileInfo extends FileInfo {
    public String caption;
    public String mimeType;
    public String folder;
    public long modifiedSeconds;

    public ImageFileInfo() {
    }

    public ImageFileInfo(int id, String caption, String displayName, String mimeType, String path,
                         String folder, String fileName,
                         long filesize, long dayStart, long modifiedSeconds) {
        rowId = id;
        this.caption = caption;
        title = displayName;
        this.mimeType = mimeType;
        this.path = path;
        sourceName = "";
        this.folder = folder;
        size = filesize;
        // dateModified holds dayStart, which ShareListManager.groupFolderFiles uses as the group
        // key. The exact time stays in modifiedSeconds.
        dateModified = dayStart;
        this.modifiedSeconds = modifiedSeconds;
        fileType = FileType.IMAGE;
        thumbnailName = AppUtils.md5(this.path + displayName + this.fileType);
    }

    public String toString() {
        return "ImageFileInfo{caption='" + caption + '\'' + ", mimeType='" + mimeType + '\'' + ", folder='" + folder + '\'' + ", modifiedSeconds=" + modifiedSeconds + '}';
    }
}
