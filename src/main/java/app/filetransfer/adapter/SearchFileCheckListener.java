/*
 * Handles the checkbox on a search file row: flips the adapter's checked flag for the position
 * captured at bind time, then adds the item to or removes it from FileCatalog and sets the box to
 * match. Only additions log a statistics event.
 */
package app.filetransfer.adapter;

import android.view.View;

import app.files.list.FileCatalog;
import app.filetransfer.stats.StatisticsQueue;
import app.share.model.FileInfo;

public class SearchFileCheckListener implements View.OnClickListener {
    public final SearchResultAdapter owner;
    public final int position;
    public final FileInfo item;
    public final SearchResultAdapter.FileViewHolder holder;

    public SearchFileCheckListener(SearchResultAdapter owner, int position, FileInfo item, SearchResultAdapter.FileViewHolder holder) {
        this.owner = owner;
        this.position = position;
        this.item = item;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // The stored flag, not the box's own toggle, decides the new state.
        owner.checked[position] = !owner.checked[position];
        if (owner.checked[position]) {
            FileCatalog.getInstance().addItem(item);
            StatisticsQueue.getInstance().enqueueSimpleEvent("search", "search_result_click", false);
            holder.checkBox.setChecked(true);
        } else {
            FileCatalog.getInstance().removeItem(item);
            holder.checkBox.setChecked(false);
        }
    }
}
