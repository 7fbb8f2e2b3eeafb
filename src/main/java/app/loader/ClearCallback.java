/*
 * Result callback for a HistoryLoader. It empties the shared FileListCache items, then shows the
 * rows the loader builds from the returned groups. A null result changes nothing.
 */
package app.loader;

import app.files.list.FileListCache;
import app.tasks.ResultCallback;
import ui.view.ShareItemsView;

import java.util.List;

public class ClearCallback implements ResultCallback {

    public final HistoryLoader owner;

    public ClearCallback(HistoryLoader presenter) {
        this.owner = presenter;
    }

    @Override
    public void onResult(Object result) {
        List groups = (List) result;
        if (groups != null) {
            FileListCache.getInstance().items.clear();
            ((ShareItemsView) owner.view).showItems(owner.buildItems(groups));
        }
    }

}
