/*
 * Runs the given query in the background and hands the resulting cursor to the static
 * MediaFileRepository, which reloads its data from it; parser must be assigned before loading.
 */
package app.transfer.loader;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import app.files.list.MediaFileRepository;
import androidx.loader.content.CursorLoader;

public class RecentFileLoader extends CursorLoader {
    public static String[] columns = new String[]{"_id", "_display_name", "_data", "mime_type", "_size", "date_added"};
    public static MediaFileRepository parser;

    public RecentFileLoader(Context context, Uri uri, String[] strArr, String str, String[] strArr2, String str2) {
        super(context, uri, strArr, str, strArr2, str2);
    }

    @Override
    public Cursor loadInBackground() {
        Cursor cursor = super.loadInBackground();
        if (cursor == null) {
            return null;
        }
        // Unlike the other loaders, this one leaves the cursor open and returns it as the load
        // result.
        parser.reload(cursor);
        return cursor;
    }
}
