/*
 * Recording start and stop callbacks, each given the user's info.
 */
package app.recorder.callback;

import app.transfer.data.UserInfo;

/**
 * 名称：StateListener.java
 * 描述：录播启动、结束回调
 */

public interface StateListener {
    void onStart(UserInfo userInfo);

    void onStop(UserInfo userInfo);
}
