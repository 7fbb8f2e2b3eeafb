package b.o.b;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Stands in for androidx.loader.content.CursorLoader under obfuscated names: h() is the background
 * load and h_3() the query it starts from.
 */
public class b_2 extends CursorLoader {
    public b_2(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs,
               String sortOrder) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public Cursor loadInBackground() {
        return (Cursor) h();
    }

    public Object h() {
        return h_3();
    }

    public Cursor h_3() {
        return super.loadInBackground();
    }
}
