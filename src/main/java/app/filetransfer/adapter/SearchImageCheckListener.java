/*
 * Click handler created for one image cell of SearchResultAdapter. It keeps the cell's position,
 * item and holder for the moment the checkbox is tapped.
 */
package app.filetransfer.adapter;

import android.view.View;

import app.files.list.FileCatalog;
import app.filetransfer.stats.StatisticsQueue;
import app.share.model.FileInfo;

/**
 * Checkbox handler for a search-result image cell. It flips owner.checked[position], then syncs
 * the catalog and the checkbox. Only a selection is logged.
 */
public class SearchImageCheckListener implements View.OnClickListener {
    public final SearchResultAdapter owner;
    public final int position;
    public final FileInfo item;
    public final SearchResultAdapter.ImageViewHolder holder;

    public SearchImageCheckListener(SearchResultAdapter owner, int position, FileInfo item, SearchResultAdapter.ImageViewHolder holder) {
        this.owner = owner;
        this.position = position;
        this.item = item;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // checked[position] is the source of truth. The checkbox is set from it afterwards rather
        // than read from the view. position has to be inside the checked array.
        owner.checked[position] = !owner.checked[position];
        // Turning the box on adds the item to the shared FileCatalog, and turning it off removes
        // the same item, so the catalog follows every toggle.
        if (owner.checked[position]) {
            StatisticsQueue.getInstance().enqueueSimpleEvent("search", "search_result_click", false);
            FileCatalog.getInstance().addItem(item);
            holder.checkBox.setChecked(true);
        } else {
            FileCatalog.getInstance().removeItem(item);
            holder.checkBox.setChecked(false);
        }
    }
}
