/*
 * Callbacks for sending messages: per-file start, progress, completion, cancel and failure carry
 * the MessageInfo, while onAllFilesEnd and onSendStopped carry nothing.
 */
package app.recorder.callback;

import app.nio.message.MessageInfo;

/**
 * 名称：TrackListener.java
 * 描述：消息推送回放状态
 */
public interface TrackListener {
    public void onAllFilesEnd();

    public void onBlockProgress(int state, long min, long max, float progress, MessageInfo msg);

    public void onFileStart(MessageInfo msg);

    public void onFileComplete(MessageInfo msg, float progress);

    public void onSendStopped();

    public void onFileCancelled(MessageInfo msg);

    public void onFileFailed(MessageInfo msg);
}
