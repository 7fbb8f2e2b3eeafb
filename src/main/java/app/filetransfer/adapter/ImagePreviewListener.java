package app.filetransfer.adapter;

import android.view.View;

import java.io.File;

import app.filetransfer.open.FileOpener;
import app.filetransfer.util.FileTypes;
import app.share.model.FileInfo;

/**
 * Opens the image file with the owning adapter's context, passing the same TYPE_PHOTO as the
 * photo grid preview.
 */
public class ImagePreviewListener implements View.OnClickListener {
    public final SearchResultAdapter owner;
    public final FileInfo item;

    public ImagePreviewListener(SearchResultAdapter owner, FileInfo item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        FileOpener.openFile(new File(item.path), owner.context, FileTypes.TYPE_PHOTO);
    }
}
