/*
 * View contract that receives a list of contact files to show.
 */
package ui.view;

import app.share.model.ContactFileInfo;
import ui.view.callback.ViewCallback;

import java.util.List;

public interface FileListView extends ViewCallback {
    void showFiles(List<ContactFileInfo> resultList);
}
