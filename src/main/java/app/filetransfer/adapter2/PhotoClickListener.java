/*
 * Click handler that holds an adapter, the clicked item and its FileTask. It uses the item's depth
 * and the task's maxProgress to decide whether a tap opens the photo, and the adapter supplies
 * both the context and the statistics context.
 */
package app.filetransfer.adapter2;

import android.view.View;

import app.filetransfer.open.FileOpener;
import app.filetransfer.stats.StatisticsQueue;
import app.filetransfer.util.FileTask;
import app.filetransfer.util.FileTypes;
import app.share.model.FileInfo;

import java.io.File;

/**
 * Opens the bound photo as an image (TYPE_PHOTO), and records a photo_click event when the
 * adapter has a statistics context.
 */
public class PhotoClickListener implements View.OnClickListener {

    public final TransRecyclerAdapter adapter;
    public final FileInfo item;
    public final FileTask task;

    public PhotoClickListener(TransRecyclerAdapter adapter, FileInfo item, FileTask task) {
        this.adapter = adapter;
        this.item = item;
        this.task = task;
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored for a depth 0 item whose task has a nonzero maxProgress: depth 0 with
        // maxProgress 100 does nothing, while depth 1 or maxProgress 0 opens the photo.
        if (item.depth != 0 || task.maxProgress == 0) {
            if (adapter.statsContext != null) {
                StatisticsQueue.getInstance().enqueueSimpleEvent(adapter.statsContext.value, "photo_click", false);
            }
            FileOpener.openFile(new File(item.path), adapter.context, FileTypes.TYPE_PHOTO);
        }
    }
}
