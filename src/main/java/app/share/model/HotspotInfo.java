/*
 * Parcelable carrier of hotspot credentials plus a QR code image, so they can pass between Android
 * components. The Bitmap constructor stores the image as PNG bytes, which writeByteArray can put
 * straight into a Parcel. CREATOR rebuilds objects through the Parcel constructor. The no-argument
 * constructor leaves every field null.
 */
package app.share.model;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayOutputStream;

public class HotspotInfo implements Parcelable {
    /**
     * Android looks up this static field to recreate HotspotInfo objects from a Parcel. newArray
     * only allocates an array of nulls.
     */
    public static final Parcelable.Creator<HotspotInfo> CREATOR = new Parcelable.Creator<HotspotInfo>() {

        public HotspotInfo createFromParcel(Parcel parcel) {
            return new HotspotInfo(parcel);
        }

        public HotspotInfo[] newArray(int size) {
            return new HotspotInfo[size];
        }
    };
    /**
     * PNG-encoded QR code, or null when no bitmap was given.
     */
    public byte[] qrCodeBytes;
    public String password;
    public String ssid;

    public HotspotInfo() {
    }

    /**
     * Reads the fields in the same order writeToParcel writes them; changing one order breaks the
     * other.
     */
    public HotspotInfo(Parcel parcel) {
        this.password = parcel.readString();
        this.ssid = parcel.readString();
        this.qrCodeBytes = parcel.createByteArray();
    }

    public HotspotInfo(String password, String ssid, Bitmap bitmap) {
        this.password = password;
        this.ssid = ssid;
        byte[] bytes = null;
        // A null bitmap leaves qrCodeBytes null, and the parcel round trip keeps it null.
        if (bitmap != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            bytes = out.toByteArray();
        }
        this.qrCodeBytes = bytes;
    }

    /**
     * 0 means no file descriptors are among the written fields.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Writes password, ssid, then the bytes, the same way whatever flags holds.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.password);
        dest.writeString(this.ssid);
        dest.writeByteArray(this.qrCodeBytes);
    }
}
