/*
 * Declares the operations a transfer task exposes: start, pause and cancel, pushing overall and
 * per-chunk progress, setting a ShareResult state, and per-file send start, failure, cancel and
 * finish notices.
 */
package app.transfer.callback;

import app.share.model.FileInfo;
import app.share.model.ShareResult;

public interface TransferTask {
    void start();

    void updateProgress(int percent, long current, long total, float speed);

    void transferChunk(FileInfo fileInfo, int percent, long current, long total);

    void pause();

    void setState(ShareResult shareResult);

    void cancel();

    void onSendFileStart(FileInfo fileInfo);

    void onSendFileFailed(FileInfo fileInfo);

    void onSendFileCancelled(FileInfo fileInfo);

    void onSendFileFinish(FileInfo fileInfo);
}
