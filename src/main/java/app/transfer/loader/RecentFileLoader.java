package app.transfer.loader;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import app.files.list.MediaFileRepository;
import androidx.loader.content.CursorLoader;

public class RecentFileLoader extends CursorLoader {
    public static String[] columns = new String[]{"_id", "_display_name", "_data", "mime_type", "_size", "date_added"};
    public static MediaFileRepository store;

    public RecentFileLoader(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public Cursor loadInBackground() {
        Cursor cursor = super.loadInBackground();
        if (cursor == null) {
            return null;
        }
        store.reload(cursor);
        return cursor;
    }
}
