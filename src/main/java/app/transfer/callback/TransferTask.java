package app.transfer.callback;

import app.share.model.FileInfo;
import app.share.model.ShareResult;

/**
 * Drives one transfer; progress and chunk methods take the same arguments as TransferCallback's
 * onProgress and onChunkProgress.
 */
public interface TransferTask {
    void start();

    void updateProgress(int index, long current, long total, float percent);

    void transferChunk(FileInfo fileInfo, int chunkCount, long chunkIndex, long bytesTransferred);

    void pause();

    void setState(ShareResult shareResult);

    void cancel();

    void detachTask(FileInfo fileInfo);

    void copyFrom(FileInfo fileInfo);

    void setParent(FileInfo fileInfo);

    void linkTask(FileInfo fileInfo);
}
