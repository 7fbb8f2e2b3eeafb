package app.recorder.callback;

import app.transfer.data.BaseTask;

/**
 * 名称：ProgressListener.java
 * 描述：任务进度回调
 */

public interface ProgressListener {

    /**
     * Gets the created hotspot's task; onCreateFailed carries no task.
     */
    void onHotspotCreated(BaseTask task);

    void onCreateFailed();
}
