package app.share.model;

import app.filetransfer.type.FileType;
import app.util.AppUtils;

public class ImageFileInfo extends FileInfo {
    public String caption;
    public String folder;
    public String location;
    public long dateTaken;

    public ImageFileInfo() {
    }

    public ImageFileInfo(int id, String captionStr, String titleStr, String folderStr, String path,
                         String location, String extra,
                         long filesize, long date, long dateTaken) {
        rowId = id;
        caption = captionStr;
        title = titleStr;
        folder = folderStr;
        this.path = path;
        sourceName = "";
        this.location = location;
        size = filesize;
        // ShareListManager groups images by this value, so equal dates end up in one section.
        dateModified = date;
        this.dateTaken = dateTaken;
        fileType = FileType.IMAGE;
        // The same path, title and type always give the same thumbnailName.
        thumbnailName = AppUtils.md5(this.path + titleStr + this.fileType);
    }

    public String toString() {
        return "ImageFileInfo{a='" + caption + '\'' + ", b='" + folder + '\'' + ", c='" + location + '\'' + ", d=" + dateTaken + '}';
    }
}
