/*
 * Click handler for an image tile's picture. It queues a history photo_click statistics event,
 * then opens the file at item.path with the photo type code, whatever the item's own file type is.
 */
package app.filetransfer.adapter;

import android.view.View;

import app.filetransfer.open.FileOpener;
import app.filetransfer.stats.StatisticsQueue;
import app.filetransfer.util.FileTypes;
import app.share.model.FileInfo;

import java.io.File;

public class PhotoClickListener implements View.OnClickListener {

    public final HistoryAdapter adapter;
    public final FileInfo item;

    public PhotoClickListener(HistoryAdapter adapter, FileInfo item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        StatisticsQueue.getInstance().enqueueSimpleEvent("history", "photo_click", false);
        FileOpener.openFile(new File(item.path), adapter.context, FileTypes.TYPE_PHOTO);
    }
}
