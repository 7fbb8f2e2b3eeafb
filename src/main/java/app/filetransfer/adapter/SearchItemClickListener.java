package app.filetransfer.adapter;

import android.view.View;

import app.files.list.FileCatalog;
import app.share.model.FileInfo;

/**
 * Row-body click: toggles the selection from the checkbox's current state, and stores it in the
 * adapter's checked flag for the holder's position, which the checkbox handler flips.
 */
public class SearchItemClickListener implements View.OnClickListener {
    public final SearchResultAdapter adapter;
    public final SearchResultAdapter.FileViewHolder holder;
    public final FileInfo item;

    public SearchItemClickListener(SearchResultAdapter adapter, SearchResultAdapter.FileViewHolder holder, FileInfo item) {
        this.adapter = adapter;
        this.holder = holder;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        if (holder.checkBox.isChecked()) {
            FileCatalog.getInstance().removeItem(item);
            holder.checkBox.setChecked(false);
        } else {
            FileCatalog.getInstance().addItem(item);
            holder.checkBox.setChecked(true);
        }
        adapter.checked[holder.getAdapterPosition()] = holder.checkBox.isChecked();
    }
}
