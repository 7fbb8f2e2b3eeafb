/*
 * Click handler that passes one bound item to the adapter's openItem with the adapter's own
 * context, so a tap follows openItem's per-category dispatch.
 */
package app.filetransfer.adapter2;

import android.view.View;

import app.share.model.FileInfo;

public class ItemClickListener implements View.OnClickListener {

    public final TransRecyclerAdapter adapter;
    public final FileInfo item;

    public ItemClickListener(TransRecyclerAdapter adapter, FileInfo item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        adapter.openItem(adapter.context, item);
    }
}
