/*
 * ContentObserver that forwards every change notification to its listener when one is set. The
 * null handler passed to super means onChange runs without being posted to a Handler.
 */
package app.receiver;

import android.database.ContentObserver;

public class ContentChangeObserver extends ContentObserver {

    public ContentListener listener;

    public ContentChangeObserver() {
        super(null);
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        if (listener != null) {
            listener.onContentChanged();
        }
    }
}
