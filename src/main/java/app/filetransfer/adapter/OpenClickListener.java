/*
 * Click handler for a file row's operate button: it passes the adapter's context and the bound
 * file to the adapter's openItem.
 */
package app.filetransfer.adapter;

import android.view.View;

import app.share.model.FileInfo;

public class OpenClickListener implements View.OnClickListener {

    public final HistoryAdapter adapter;
    public final FileInfo item;

    public OpenClickListener(HistoryAdapter adapter, FileInfo item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        adapter.openItem(adapter.context, item);
    }
}
