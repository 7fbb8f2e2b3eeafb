/*
 * Tells a GridLayoutManager how many columns each SendActivity list position spans, taken from the
 * mode field of the transfer item at that position.
 */
package app.ui.callback;

import androidx.recyclerview.widget.GridLayoutManager;

import com.lorvelio.sender.filetransfer.sharefile.app_data.ui.activities.SendActivity;

public class SendGridSpanLookup extends GridLayoutManager.SpanSizeLookup {
    private final SendActivity activity;

    public SendGridSpanLookup(SendActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getSpanSize(int position) {
        // With no adapter or an empty item list, every position spans 1 column. Otherwise mode is
        // returned unchanged, so it must not exceed the grid's span count.
        if (activity.fileListAdapter != null && activity.fileListAdapter.transferItems != null && !activity.fileListAdapter.transferItems.isEmpty()) {
            return activity.fileListAdapter.transferItems.get(position).mode;
        }
        return 1;
    }
}
