/*
 * Describes where an entry's icon or thumbnail comes from, in one of two forms: type 0 holds an
 * index, while type 1 holds a name plus a level, with the unused fields set to null or -1. It
 * writes type, name, index, level and hidden to a Parcel in a fixed order that the Parcel
 * constructor reads back.
 */
package app.filetransfer.util;

import android.os.Parcel;
import android.os.Parcelable;

public class FileLocation implements Parcelable {
    public final int type;
    public final int index;
    public final String name;
    public final int level;
    public boolean hidden = false;
    public static final Creator<FileLocation> CREATOR = new Creator<FileLocation>() {
        @Override
        public FileLocation createFromParcel(Parcel source) {
            return new FileLocation(source);
        }

        @Override
        public FileLocation[] newArray(int size) {
            return new FileLocation[size];
        }
    };


    /**
     * Rejects only type 1; any other type value, such as 0, is accepted.
     */
    public FileLocation(int type, int index) {
        if (type == 1) {
            throw new IllegalArgumentException();
        }

        this.type = type;
        this.index = index;
        this.level = -1;
        this.name = null;
    }

    public FileLocation(int type, String name, int level) {
        if (type == 0) {
            throw new IllegalArgumentException();
        }

        this.type = type;
        this.name = name;
        this.level = level;
        this.index = -1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(type);
        parcel.writeString(name);
        parcel.writeInt(index);
        parcel.writeInt(level);
        // Neither constructor sets hidden, so it is false unless changed after construction; it
        // travels as 1 or 0.
        parcel.writeInt(hidden ? 1 : 0);
    }

    public FileLocation(Parcel source) {
        type = source.readInt();
        name = source.readString();
        index = source.readInt();
        level = source.readInt();
        hidden = source.readInt() == 1;
    }
}
