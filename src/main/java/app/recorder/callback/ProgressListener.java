package app.recorder.callback;

import app.transfer.data.BaseTask;

/**
 * 名称：ProgressListener.java
 * 描述：任务进度回调
 */

public interface ProgressListener {

    /**
     * Gets the whole task on each update; onComplete carries no task.
     */
    void onProgress(BaseTask task);

    void onComplete();
}
