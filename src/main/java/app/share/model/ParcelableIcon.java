package app.share.model;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayOutputStream;

public class ParcelableIcon implements Parcelable {
    public static final Parcelable.Creator<ParcelableIcon> CREATOR = new Parcelable.Creator<ParcelableIcon>() {

        public ParcelableIcon createFromParcel(Parcel parcel) {
            return new ParcelableIcon(parcel);
        }

        public ParcelableIcon[] newArray(int i) {
            return new ParcelableIcon[i];
        }
    };
    public byte[] iconBytes;
    public String name;
    public String source;

    public ParcelableIcon() {
    }

    /**
     * Reads the fields in the same order writeToParcel writes them; changing one order breaks the
     * other.
     */
    public ParcelableIcon(Parcel parcel) {
        this.name = parcel.readString();
        this.source = parcel.readString();
        this.iconBytes = parcel.createByteArray();
    }

    public ParcelableIcon(String name, String packageName, Bitmap bitmap) {
        this.name = name;
        this.source = packageName;
        byte[] bytes = null;
        // A null bitmap leaves iconBytes null, and the parcel round trip keeps it null.
        if (bitmap != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            bytes = out.toByteArray();
        }
        this.iconBytes = bytes;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int i) {
        dest.writeString(this.name);
        dest.writeString(this.source);
        dest.writeByteArray(this.iconBytes);
    }
}
