/*
 * Receives the file list produced by a background size task and pushes it into the owning
 * FileSelectDialog. It sums the sizes of entries whose files still exist and stores that total on
 * the dialog. It then refreshes the dialog's summary text and replaces the adapter's rows with the
 * received list.
 */
package app.dialog;

import android.text.TextUtils;

import app.files.list.FileCatalog;
import app.share.model.FileInfo;
import app.share.ui.dialog.DeleteDialogAdapter;
import app.tasks.ResultCallback;
import app.util2.SizeFormatter;

import java.io.File;
import java.util.List;

public class FileListCallback implements ResultCallback{
    public final FileSelectDialog owner;

    public FileListCallback(FileSelectDialog dialog) {
        owner = dialog;
    }


    /**
     * Callback after final calculation
     *
     * @param result List of files to be transferred
     */
    @Override
    public void onResult(Object result) {
        List<FileInfo> infos = (List<FileInfo>) result;
        // A null or empty result leaves the dialog's total, summary and rows unchanged.
        if (infos == null || infos.size() == 0) {
            return;
        }
        FileSelectDialog fileSelectDialog = this.owner;
        long total = 0;
        if(FileCatalog.getInstance() == null) throw null;
        for (FileInfo preparedItem : infos) {
            // Entries with no path, or whose file no longer exists on disk, add nothing; e.g.
            // sizes 10, 20 and 30 with the 20-byte file deleted give a total of 40.
            if (preparedItem != null && !TextUtils.isEmpty(preparedItem.path)) {
                File file = new File(preparedItem.path);
                if (file.exists()) {
                    total += preparedItem.size;
                }
            }
        }
        fileSelectDialog.totalSize = total;

        FileSelectDialog fileSelectDialog2 = this.owner;
        String total2 = SizeFormatter.formatSizeLocalized(fileSelectDialog2.totalSize);
        fileSelectDialog2.updateSummary(total2);


        DeleteDialogAdapter myAdapter = this.owner.adapter;
        if (myAdapter != null) {
            int size = myAdapter.items.size();
            myAdapter.items.clear();
            myAdapter.mObservable.notifyItemRangeRemoved(0, size);
            myAdapter.items.addAll(infos);
            myAdapter.mObservable.notifyChanged();
        }
    }
}
