/*
 * Handles a tap on a group title's checkbox in the history list. It copies the box's new state
 * onto the title row and onto each of the group's child rows in the adapter's checked array. It
 * then adds or removes the group's files in the FileListCache singleton, and asks the adapter to
 * rebind every row.
 */
package app.filetransfer.adapter;

import android.view.View;

import app.files.list.FileListCache;
import app.filetransfer.util.FileTask;

import java.util.List;

public class GroupCheckListener implements View.OnClickListener {

    public final HistoryAdapter adapter;
    public final FileTask group;
    public final int position;
    public final HistoryAdapter.TitleHolder holder;

    public GroupCheckListener(HistoryAdapter adapter, int position, HistoryAdapter.TitleHolder holder, FileTask group) {
        this.adapter = adapter;
        this.position = position;
        this.holder = holder;
        this.group = group;
    }

    @Override
    public void onClick(View v) {
        // The checkbox has already toggled itself by the time onClick runs, so isChecked() gives
        // the new state.
        adapter.checked[position] = holder.allCheckBox.isChecked();
        boolean value = adapter.checked[position];
        List groupItems = group.items;
        if (groupItems != null && !groupItems.isEmpty()) {
            // the group's own items follow its title row
            int index = position + 1;
            // For a title at row 4 with 3 items, rows 5 to 7 are set, so those rows must exist in
            // checked.
            int end = groupItems.size() + index;
            for (; index < end; index++) {
                adapter.checked[index] = value;
            }
            if (value) {
                FileListCache.getInstance().addItems(groupItems);
            } else {
                FileListCache cache = FileListCache.getInstance();
                cache.items.removeAll(groupItems);
                if (cache.listeners.size() > 0) {
                    for (FileListCache.ItemsListener listener : cache.listeners) {
                        listener.onItemsAdded();
                    }
                }
            }
            adapter.mObservable.notifyChanged();
        }
    }
}
