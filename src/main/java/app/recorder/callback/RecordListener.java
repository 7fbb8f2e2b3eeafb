package app.recorder.callback;

import app.nio.message.MessageInfo;

/**
 * 名称：RecordListener.java
 * 描述：录播状态回调
 */

public interface RecordListener {
    void onAllReceiveFinished();

    /**
     * Per-record events carry the message; onAllReceiveFinished and onAllReceiveCancelled carry
     * nothing.
     */
    void onFileReceiveBegin(MessageInfo info);

    void onFileProgress(MessageInfo info, int state, long min, long max, float progress);

    void onFileReceived(MessageInfo info, long pts);

    void onFileReceivePaused(MessageInfo info);

    void onFileReceiveError(MessageInfo info);

    void onAllReceiveCancelled();
}
