/*
 * Handles a tap on an image tile's checkbox. It stores the box's already toggled state in the
 * adapter's checked array at the captured position, then has updateSelection add the file to, or
 * remove it from, the shared cache.
 */
package app.filetransfer.adapter;

import android.view.View;

import app.share.model.FileInfo;

public class ImageCheckListener implements View.OnClickListener {

    public final HistoryAdapter adapter;
    public final int position;
    public final HistoryAdapter.ImageHolder holder;
    public final FileInfo item;

    public ImageCheckListener(HistoryAdapter adapter, int position, HistoryAdapter.ImageHolder holder, FileInfo item) {
        this.adapter = adapter;
        this.position = position;
        this.holder = holder;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        adapter.checked[position] = holder.checkBox.isChecked();
        adapter.updateSelection(adapter.checked[position], item);
    }
}
