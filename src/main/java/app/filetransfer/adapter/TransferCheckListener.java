/*
 * Handles a tap on a file row's checkbox. The box has already toggled, so its isChecked() value is
 * written to the adapter's checked array at the bound position and passed, together with the file,
 * to updateSelection.
 */
package app.filetransfer.adapter;

import android.view.View;

import app.share.model.FileInfo;

public class TransferCheckListener implements View.OnClickListener {

    public final HistoryAdapter adapter;
    public final int position;
    public final HistoryAdapter.TransferHolder holder;
    public final FileInfo item;

    public TransferCheckListener(HistoryAdapter adapter, int position, HistoryAdapter.TransferHolder holder, FileInfo item) {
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
