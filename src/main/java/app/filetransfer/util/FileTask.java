/*
 * Carries the state of one transfer entry shown with a circular progress bar: a single item, a
 * path and name, or a named group of items. Every constructor starts the task as Waiting at
 * progress 0 of 100.
 */
package app.filetransfer.util;

import com.lorvelio.sender.filetransfer.sharefile.app_data.ui.view.customview.CircleProgressBar;

import java.util.List;

import app.share.model.FileInfo;

public class FileTask {
    public List<? extends FileInfo> items;
    public FileInfo item;
    public int type, mode, progress, maxProgress, direction, typeIndex;
    public String path, name;
    public boolean selected;
    public CircleProgressBar.Status status;

    public FileTask(int type, FileTask parent, FileInfo item) {
        status = CircleProgressBar.Status.Waiting;
        progress = 0;
        maxProgress = 100;
        direction = 1;
        this.type = type;
        this.item = item;
        // Type 2 tasks get mode 4 and any other type gets mode 1; direction is fixed to 1 here,
        // while the other constructors take it as an argument.
        mode = type == 2 ? 4 : 1;
    }

    public FileTask(String path, String name, int direction) {
        type = 0;
        this.direction = direction;
        this.path = path;
        this.name = name;
        mode = 4;
        status = CircleProgressBar.Status.Waiting;
        progress = 0;
        maxProgress = 100;

    }

    public FileTask(String name, List<? extends FileInfo> items, int typeIndex, int direction) {
        this.typeIndex = typeIndex;
        this.items = items;
        this.direction = direction;
        type = 1;
        mode = 4;
        status = CircleProgressBar.Status.Waiting;
        progress = 0;
        maxProgress = 100;
    }
}
