/*
 * Describes an app offered for sharing. An app with several split names is treated as a
 * directory-like bundle, and its properties are written to a JSON map.
 */
package app.share.model;

import android.graphics.drawable.Drawable;

import app.filetransfer.type.FileType;
import app.util.AppUtils;

import org.json.simple.JSONObject;

import java.util.Arrays;

public class AppFileInfo extends FileInfo {
    public boolean appBound = false;
    public String packageName;
    public String[] splitNames;

    public AppFileInfo() {
    }

    public AppFileInfo(Drawable icon, String name, String packageName, long size, String path, String[] splits) {
        this.icon = icon;
        this.title = name;
        this.packageName = packageName;
        this.size = size;
        this.path = path;
        this.splitNames = splits;
        // More than one split name turns the entry into a bundle. For example, 3 split names give
        // fileCount 4.
        if (splits != null && splits.length > 1) {
            appBound = true;
            isDirectory = true;
            fileCount = splits.length + 1;
        }
        // Derived from the clock plus the size. For example, time 1000 and size 500 give 1500.
        fileId = System.currentTimeMillis() + size;
        fileType = FileType.APK;
        this.thumbnailName = AppUtils.md5(this.path + this.title + this.fileType);
    }

    @Override
    public String toString() {
        return "AppInfo{a=" + appBound + ", b='" + packageName + '\'' + ", c=" + Arrays.toString(splitNames) + '}';
    }

    @Override
    public JSONObject toPropertyMap() {
        JSONObject map = new JSONObject();
        map.put("fileId", fileId);
        map.put("groupFileId", groupFileId);
        map.put("isGroupMember", isGroupMember);
        map.put("isDirectory", isDirectory);
        // The type is sent as its enum ordinal, so the reading side must use the same FileType
        // order.
        map.put("type", this.fileType.ordinal());
        map.put("displayName", title != null ? title : "");
        map.put("size", size);
        map.put("count", fileCount);
        map.put("packageName", packageName);
        // On top of the base keys, it adds the package name and the bundle flag.
        map.put("isAppBound", appBound);
        return map;
    }
}
