/*
 * Result callback for a HistoryLoader. A non-null result list is turned into rows by the loader
 * and shown on its view, and null is ignored.
 */
package app.loader;

import app.tasks.ResultCallback;
import ui.view.ShareItemsView;

import java.util.List;

public class FileCallback implements ResultCallback {

    public final HistoryLoader owner;

    public FileCallback(HistoryLoader presenter) {
        this.owner = presenter;
    }

    @Override
    public void onResult(Object result) {
        List groups = (List) result;
        if (groups != null) {
            ((ShareItemsView) owner.view).showItems(owner.buildItems(groups));
        }
    }
}
