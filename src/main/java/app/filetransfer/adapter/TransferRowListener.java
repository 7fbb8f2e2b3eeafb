/*
 * Lets a tap anywhere on a file row toggle its selection, just as the checkbox does.
 */
package app.filetransfer.adapter;

import android.view.View;

import app.share.model.FileInfo;

public class TransferRowListener implements View.OnClickListener {

    public final HistoryAdapter adapter;
    public final int position;
    public final HistoryAdapter.TransferHolder holder;
    public final FileInfo item;

    public TransferRowListener(
        HistoryAdapter adapter, int position, HistoryAdapter.TransferHolder holder, FileInfo item) {
        this.adapter = adapter;
        this.position = position;
        this.holder = holder;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        // The box itself was not tapped, so its state is inverted here and written back to it. For
        // example, an unchecked row becomes checked and its file is added to the shared cache.
        adapter.checked[position] = !holder.checkBox.isChecked();
        holder.checkBox.setChecked(adapter.checked[position]);
        adapter.updateSelection(adapter.checked[position], item);
    }
}
