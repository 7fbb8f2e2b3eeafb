/*
 * View contract that receives the list of file tasks to display.
 */
package ui.view;

import app.filetransfer.util.FileTask;
import ui.view.callback.ViewCallback;

import java.util.List;

public interface ShareItemsView extends ViewCallback {
    void showItems(List<FileTask> resultList);
}
