/*
 * Holds one directory entry (path, name, permission letters, modification time, size, directory
 * flag) and carries it across Android Parcels. Identity rests on path alone, so two entries with
 * the same path count as one in sets and maps, whatever their other fields.
 */
package app.filetransfer.scan;

import android.os.Parcel;
import android.os.Parcelable;

public class FileInfo implements Parcelable {
    /**
     * Rebuilds entries through the Parcel constructor; newArray returns an array of the given
     * length with every slot null.
     */
    public static final Parcelable.Creator<FileInfo> CREATOR = new Parcelable.Creator<FileInfo>() {
        public FileInfo createFromParcel(Parcel parcel) {
            return new FileInfo(parcel);
        }

        public FileInfo[] newArray(int size) {
            return new FileInfo[size];
        }
    };
    public long date;
    public boolean directory;
    public String extra = "";
    public String name;
    public String path;
    public String permission;
    public long size;

    public int hashCode() {
        // Hashes path alone, as equals compares path alone. Throws if path is null.
        return this.path.hashCode();
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Reordering either side
     * shifts every later field. The extra field is not carried, so it stays the empty string after
     * a round trip.
     */
    public FileInfo(Parcel parcel) {
        this.path = parcel.readString();
        this.permission = parcel.readString();
        this.name = parcel.readString();
        this.date = parcel.readLong();
        this.size = parcel.readLong();
        this.directory = parcel.readByte() != 0;
    }

    public String toString() {
        return "FileParcelable, path=[" + this.path + "], name=[" + this.name + "], size=[" + this.size + "], date=[" + this.date + "], permission=[" + this.permission + "]";
    }

    /**
     * Only path is set; the other fields keep their defaults (0, false, null), and extra is the
     * empty string.
     */
    public FileInfo(String path) {
        this.path = path;
    }

    public FileInfo(String path, String permission, long date, long size, boolean directory) {
        this.date = date;
        this.size = size;
        this.directory = directory;
        this.path = path;
        this.permission = permission;
    }

    public int describeContents() {
        return 0;
    }

    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof FileInfo)) {
            return false;
        }
        // Throws NullPointerException when this entry's path is null; a null path on the other
        // entry gives false.
        return this.path.equals(((FileInfo) obj).path);
    }

    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.path);
        parcel.writeString(this.permission);
        parcel.writeString(this.name);
        parcel.writeLong(this.date);
        parcel.writeLong(this.size);
        // Stored as one byte, 1 or 0, and read back as true for any nonzero value.
        parcel.writeByte(this.directory ? (byte) 1 : 0);
    }
}
