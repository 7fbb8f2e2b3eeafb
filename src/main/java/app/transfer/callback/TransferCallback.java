/*
 * Declares the events a transfer listener receives: per-file receive start and finish, per-file
 * chunk progress, overall progress with speed, state changes, pause, cancel, finish and reset.
 */
package app.transfer.callback;

import app.share.model.FileInfo;
import app.share.model.ShareResult;

public interface TransferCallback {
    void onReceiveFileFinish(FileInfo task);

    void onStateChanged(ShareResult shareResult);

    void onProgress(int percent, long current, long total, float speed);

    void onReceiveFileStart(FileInfo task);

    void onChunkProgress(FileInfo task, int percent, long current, long total);

    void onTaskPaused(FileInfo task);

    void onTaskCancelled(FileInfo task);

    void onFinish();

    void onReset();
}
