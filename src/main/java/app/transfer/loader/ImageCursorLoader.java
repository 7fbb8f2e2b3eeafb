/*
 * Runs the given image query in the background and rebuilds the shared static ShareListManager
 * from it: a flat list of every kept image, groups keyed by the start of each image's modification
 * day, and a map from parent folder path to that folder's images. The store field must be assigned
 * before loading. A row is kept only when its size is positive and its file exists and is
 * readable; rows that throw are logged and skipped. Results live in store, and the cursor is
 * closed after the scan.
 */
package app.transfer.loader;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import app.files.list.ShareListManager;
import app.share.model.ImageFileInfo;
import androidx.loader.content.CursorLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ImageCursorLoader extends CursorLoader {
    /**
     * Projection whose names the OrThrow lookups below require; dropping one makes every row throw
     * and be skipped.
     */
    public static String[] columns = new String[]{"_id", "_data", "_size", "_display_name", "title", "mime_type", "date_modified"};
    public static String[] mimeTypes = new String[]{"image/jpeg", "image/png", "image/gif", "image/bmp"};
    public static ShareListManager store;

    public ImageCursorLoader(Context context, Uri uri, String[] strArr, String str, String[] strArr2, String str2) {
        super(context, uri, strArr, str, strArr2, str2);
    }

    @Override
    public Cursor loadInBackground() {
        Cursor cursor = super.loadInBackground();
        if (cursor == null) {
            return null;
        }
        store.allFiles.clear();
        store.groupsByDay.clear();
        store.filesByFolder.clear();
        while (cursor.moveToNext()) {
            try {
                long j = cursor.getLong(cursor.getColumnIndexOrThrow("_size"));
                if (j > 0) {
                    int i = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                    String string = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                    String string2 = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                    File file = new File(string2);
                    if (!file.exists() || !file.canRead()) {
                        continue;
                    } else {
                        // A path with no parent directory makes getParentFile return null, and the
                        // resulting exception drops the row through the outer catch.
                        String path = file.getParentFile().getPath();
                        String name = file.getName();
                        String string3 = cursor.getString(cursor.getColumnIndexOrThrow("_display_name"));
                        String string4 = cursor.getString(cursor.getColumnIndexOrThrow("mime_type"));
                        long j2 = cursor.getLong(cursor.getColumnIndexOrThrow("date_modified"));
                        try {
                            // Truncate the modification time to the start of its day
                            Calendar instance = Calendar.getInstance();
                            // date_modified is in seconds, so it is multiplied by 1000 for Date's
                            // milliseconds; a photo changed at 14:35:20.500 local time then yields
                            // the key 00:00:00.000 of that same day.
                            instance.setTime(new Date(1000 * j2));
                            // Fields 11 to 14 are Calendar's HOUR_OF_DAY, MINUTE, SECOND and
                            // MILLISECOND.
                            instance.set(11, 0);
                            instance.set(12, 0);
                            instance.set(13, 0);
                            instance.set(14, 0);
                            long time = instance.getTime().getTime();
                            ImageFileInfo imageFileInfo = new ImageFileInfo(i, string, string3, string4, string2, path, name, j, time, j2);
                            // The image joins allFiles before grouping, so if addToGroup throws it
                            // stays in the flat list but is missing from the day and folder maps.
                            store.allFiles.add(imageFileInfo);
                            store.addToGroup(imageFileInfo, time, store.groupsByDay);
                            // filesByFolder is keyed by the parent directory path, not by the file
                            // name. Each list collects one folder's images in cursor order.
                            if (store.filesByFolder.containsKey(path)) {
                                List<ImageFileInfo> list = store.filesByFolder.get(path);
                                // A key present with a null value leaves the image out of the
                                // folder map.
                                if (list != null) {
                                    list.add(imageFileInfo);
                                }
                            } else {
                                ArrayList<ImageFileInfo> arrayList = new ArrayList<>();
                                arrayList.add(imageFileInfo);
                                store.filesByFolder.put(path, arrayList);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    continue;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        cursor.close();

        return cursor;
    }
}
