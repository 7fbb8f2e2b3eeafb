/*
 * Grid span lookup that lets each received item set its own width through its mode field. It falls
 * back to 1 span when the adapter or item list is missing or empty, or the position is past the
 * list.
 */
package app.ui.callback;

import androidx.recyclerview.widget.GridLayoutManager;

import com.lorvelio.sender.filetransfer.sharefile.app_data.ui.activities.ReceiveActivity;

import app.filetransfer.util.FileTask;

import java.util.List;

public class ReceiveSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    public final ReceiveActivity activity;

    public ReceiveSpanSizeLookup(ReceiveActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getSpanSize(int position) {
        if (activity.adapter == null || activity.adapter.transferItems == null || activity.adapter.transferItems.isEmpty())
            return 1;
        else {
            List<FileTask> transferItems = activity.adapter.transferItems;
            if (transferItems == null || transferItems.size() <= 0 || position >= transferItems.size())
                return 1;
            // For example, an item whose mode is 3 takes three columns.
            return transferItems.get(position).mode;
        }
    }
}
