/*
 * Ties this screen to ReceiveManager as a TransferCallback for as long as it lives.
 */
package app.ui.activities;

import android.os.Bundle;

import app.cache.task.ReceiveManager;
import app.share.model.FileInfo;
import app.share.model.ShareResult;
import app.transfer.callback.TransferCallback;

/**
 * Registers itself with ReceiveManager when created and leaves it when destroyed. Every transfer
 * callback below has an empty body, so all received events are currently ignored.
 */
public class FileTransferActivity extends HostWindow implements TransferCallback {
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Registration happens after the superclass setup, so callbacks can only arrive once the
        // activity is created.
        ReceiveManager.getInstance().addObserver(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes itself straight from the manager's listeners collection, undoing the addObserver
        // in onCreate so the manager no longer holds this destroyed screen.
        ReceiveManager.getInstance().listeners.remove(this);
    }

    @Override
    public void onReset() {

    }

    @Override
    public void onTaskPaused(FileInfo fileInfo) {

    }

    @Override
    public void onTaskCancelled(FileInfo fileInfo) {

    }

    @Override
    public void onReceiveFileFinish(FileInfo fileInfo) {

    }

    @Override
    public void onReceiveFileStart(FileInfo fileInfo) {

    }

    @Override
    public void onChunkProgress(FileInfo fileInfo, int index, long transferred, long total) {

    }

    @Override
    public void onProgress(int index, long transferred, long total, float speed) {

    }

    @Override
    public void onStateChanged(ShareResult result) {

    }

    @Override
    public void onFinish() {

    }
}
