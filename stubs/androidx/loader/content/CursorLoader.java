package androidx.loader.content;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/** Stands in for androidx.loader.content.CursorLoader: queries the content resolver in the background. */
public class CursorLoader extends Loader<Cursor> {
    private final Uri mUri;
    private final String[] mProjection;
    private final String mSelection;
    private final String[] mSelectionArgs;
    private final String mSortOrder;

    public CursorLoader(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        super(context);
        mUri = uri;
        mProjection = projection;
        mSelection = selection;
        mSelectionArgs = selectionArgs;
        mSortOrder = sortOrder;
    }

    @Override
    public Cursor loadInBackground() {
        // Nothing watches this cursor for changes or closes an old one, while AndroidX
        // CursorLoader does both.
        return mContext.getContentResolver().query(mUri, mProjection, mSelection, mSelectionArgs, mSortOrder);
    }
}
