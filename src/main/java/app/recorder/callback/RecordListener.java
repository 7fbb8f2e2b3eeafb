package app.recorder.callback;

import app.nio.message.MessageInfo;

/**
 * 名称：RecordListener.java
 * 描述：录播状态回调
 */

public interface RecordListener {
    void onStart();

    /**
     * Per-record events carry the message; onStart and onStop carry nothing.
     */
    void onRecordAdded(MessageInfo info);

    void onRecordUpdated(MessageInfo info, int state, long min, long max, float progress);

    void onRecordTimeChanged(MessageInfo info, long pts);

    void onRecordRemoved(MessageInfo info);

    void onRecordFinished(MessageInfo info);

    void onStop();
}
