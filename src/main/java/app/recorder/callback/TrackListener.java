package app.recorder.callback;

import app.nio.message.MessageInfo;

/**
 * 名称：TrackListener.java
 * 描述：消息推送回放状态
 */
public interface TrackListener {
    public void onStart();

    /**
     * Argument order differs from RecordListener: here the message comes last.
     */
    public void onTrackUpdated(int state, long min, long max, float progress, MessageInfo msg);

    public void onTrackAdded(MessageInfo msg);

    public void onTrackProgress(MessageInfo msg, float progress);

    public void onStop();

    public void onTrackRemoved(MessageInfo msg);

    public void onTrackFinished(MessageInfo msg);
}
