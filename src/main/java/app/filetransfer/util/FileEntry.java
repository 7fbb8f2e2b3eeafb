/*
 * Builds a parcelable document entry from a path. FileTypes turns the path and directory flag into
 * a type code. That code picks the icon resource, the form of the FileLocation (or an APK archive
 * icon) and the coarse FileType category. writeToParcel and the Parcel constructor must keep the
 * exact same field order, because values are read back by position.
 */
package app.filetransfer.util;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import app.filetransfer.install.ApkInstaller;
import app.filetransfer.type.FileType;
import app.share.model.DocumentFileInfo;
import app.util.AppUtils;

/**
 * A document entry that keeps its FileTypes code in typeCode. That code decides its icon location
 * and its category.
 */
public class FileEntry extends DocumentFileInfo implements Parcelable {

    public final String fileName;
    public long length;
    public final boolean hidden;
    public final boolean locked;
    public String sizeText, owner, permission;
    public FileLocation location = null;
    public long fileSize;
    public static final Parcelable.Creator<FileEntry> CREATOR = new Parcelable.Creator<FileEntry>() {
        @Override
        public FileEntry createFromParcel(Parcel parcel) {
            return new FileEntry(parcel);
        }

        @Override
        public FileEntry[] newArray(int size) {
            return new FileEntry[size];
        }
    };

    public FileEntry(Context context, String title, String path, String permission, String owner, String sizeText, long length, boolean hidden, String date, boolean dir, boolean showThumbnails) {
        this.typeCode = FileTypes.getTypeCode(path, dir);
        // getIconRes reruns the same classification, apart from its special ".." case, to choose
        // the drawable for this path.
        int res = FileTypes.getIconRes(path, dir);
        if (!showThumbnails) {
            this.location = new FileLocation(0, res);
        } else {
            // With thumbnails, photos and videos use a named location that carries the path.
            // APKs get an archive icon and keep a null location. Everything else uses the index
            // form holding the icon resource.
            switch (this.typeCode) {
                case FileTypes.TYPE_PHOTO:
                case FileTypes.TYPE_VIDEO:
                    // Example: if MimeUtils reports image/png, the code is TYPE_PHOTO (9).
                    // getIconRes has no photo case, so res is ic_file_unknow (ic_folder for a
                    // directory), and the location becomes type 1 with the path as its name and
                    // res as its level.
                    this.location = new FileLocation(1, path, res);
                    break;
                case FileTypes.TYPE_APK:
                    // The archive icon comes from the shared ApkInstaller instance and goes into
                    // the inherited icon field.
                    this.icon = ApkInstaller.getInstance().getArchiveIcon(path);
                    break;
                default:
                    this.location = new FileLocation(0, res);

            }
        }
        fileName = title;
        this.title = title;
        this.path = path;
        this.permission = permission;
        this.owner = owner;
        this.sizeText = sizeText;
        // size and length both start as the given length; the Parcel round trip carries size,
        // length and fileSize as three separate longs.
        this.size = length;
        this.length = length;
        this.hidden = hidden;
        this.isDirectory = dir;
        // Entries built here are never locked; only a Parcel can bring in a true value.
        this.locked = false;
        this.thumbnailName = AppUtils.md5(this.path + this.title + this.fileType);
        // Only photo, video and music codes get their own category; every other code, including
        // folders, APKs and unknown (-1), becomes DOCUMENT.
        switch (this.typeCode) {
            case FileTypes.TYPE_PHOTO:
                this.fileType = FileType.IMAGE;
                break;
            case FileTypes.TYPE_VIDEO:
                this.fileType = FileType.VIDEO;
                break;
            case FileTypes.TYPE_MUSIC:
                this.fileType = FileType.AUDIO;
                break;
            default:
                this.fileType = FileType.DOCUMENT;
                break;
        }
    }

    @Override
    public String toString() {
        return fileName + "\n" + path;
    }

    public FileEntry(Parcel parcel) {
        typeCode = parcel.readInt();
        // This may be null for APK entries built with thumbnails, and writeParcelable carries
        // the null across.
        location = parcel.readParcelable(FileLocation.class.getClassLoader());
        fileName = parcel.readString();
        path = parcel.readString();
        permission = parcel.readString();
        owner = parcel.readString();
        // The directory flag is read here, before fileSize, because writeToParcel writes it in
        // that position; it is only assigned to isDirectory a few lines later.
        int dirInt = parcel.readInt();
        fileSize = parcel.readLong();
        hidden = parcel.readInt() != 0;
        isDirectory = dirInt != 0;
        sizeText = parcel.readString();
        size = parcel.readLong();
        length = parcel.readLong();
        locked = parcel.readInt() != 0;
        thumbnailName = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(typeCode);
        parcel.writeParcelable(location, 0);
        parcel.writeString(fileName);
        parcel.writeString(path);
        parcel.writeString(permission);
        parcel.writeString(owner);
        parcel.writeInt(isDirectory ? 1 : 0);
        parcel.writeLong(fileSize);
        parcel.writeInt(hidden ? 1 : 0);
        parcel.writeString(sizeText);
        parcel.writeLong(size);
        parcel.writeLong(length);
        parcel.writeInt(locked ? 1 : 0);
        // Null is written as an empty string, so a null thumbnailName arrives as "" on the reading
        // side.
        parcel.writeString(thumbnailName == null ? "" : thumbnailName);
    }
}
