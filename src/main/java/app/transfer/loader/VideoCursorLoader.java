/*
 * Runs the given video query in the background and rebuilds the shared static MediaLibrary: its
 * flat item list and its folder grouping are cleared, then refilled with one VideoFileInfo per
 * usable row. The store field must be assigned before loading. A row is used only when its size is
 * positive and its file exists and is readable; each kept item also gets a thumbnail path from the
 * library, keyed by its row id. Results live in the library, and the cursor is closed after the
 * scan.
 */
package app.transfer.loader;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.lorvelio.sender.filetransfer.sharefile.app_data.TransferApplication;

import app.files.list.MediaLibrary;
import app.share.model.VideoFileInfo;
import androidx.loader.content.CursorLoader;

import java.io.File;

public class VideoCursorLoader extends CursorLoader {
    public static String[] columns = new String[]{"_id", "_data", "duration", "_size", "_display_name", "mime_type", "artist", "title", "album", "date_added"};
    public static String[] mimeTypes = new String[]{"video/mp4", "video/3gpp", "video/x-msvideo", "video/mpeg", "video/ogg", "audio/x-pn-realaudio", "video/x-flv", "video/x-ms-wmv", "video/jpeg", "video/jpm", "video/mj2", "video/x-matroska", "video/avi", "video/flv", "video/mp2ts", "video/quicktime"};
    public static MediaLibrary store;

    public VideoCursorLoader(Context context, Uri uri, String[] strArr, String str, String[] strArr2, String str2) {
        super(context, uri, strArr, str, strArr2, str2);
    }

    @Override
    public Cursor loadInBackground() {
        Cursor cursor = super.loadInBackground();
        if (cursor == null) {
            return null;
        }
        MediaLibrary library = store;
        // The application instance is passed to getVideoThumbnailPath, so it must already exist
        // when the loader runs.
        TransferApplication application = TransferApplication.instance;
        library.items.clear();
        library.foldersByPath.clear();
        while (cursor.moveToNext()) {
            try {
                long j = cursor.getLong(cursor.getColumnIndexOrThrow("_size"));
                if (j > 0) {
                    int i = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                    String string = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                    String string2 = cursor.getString(cursor.getColumnIndexOrThrow("album"));
                    String string3 = cursor.getString(cursor.getColumnIndexOrThrow("artist"));
                    String string4 = cursor.getString(cursor.getColumnIndexOrThrow("_display_name"));
                    String string5 = cursor.getString(cursor.getColumnIndexOrThrow("mime_type"));
                    String string6 = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                    File file = new File(string6);
                    if (!file.exists() || !file.canRead()) {
                        continue;
                    } else {
                        String name = file.getName();
                        // duration is read as an int and widened to long, keeping the units the
                        // query returns.
                        long j2 = cursor.getInt(cursor.getColumnIndexOrThrow("duration"));
                        // The thumbnail path is looked up for each row before the item is built,
                        // so each kept video costs one library call.
                        String thumbnailPath = library.getVideoThumbnailPath(application, i);
                        long j3 = cursor.getLong(cursor.getColumnIndexOrThrow("date_added"));
                        VideoFileInfo creVideoItem = new VideoFileInfo(i, string, string2, string3, string4, string5, string6, thumbnailPath, name, j, j2, j3);
                        library.items.add(creVideoItem);
                        // Each kept video goes both into the flat list and, by its full file path,
                        // into the folder grouping.
                        library.addToFolder(string6, creVideoItem);
                    }
                }
            } catch (Exception e) {
                // A failing row is logged and skipped; other Throwables close the cursor and
                // propagate.
                e.printStackTrace();
            } catch (Throwable th) {
                cursor.close();
                throw th;
            }
        }
        cursor.close();

        return cursor;
    }
}
