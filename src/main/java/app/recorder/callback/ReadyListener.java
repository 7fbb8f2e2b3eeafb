/*
 * Single no-argument callback that signals something is ready.
 */
package app.recorder.callback;

/**
 * 名称：ReadyListener.java
 * 描述：准备就绪回调
 */

public interface ReadyListener {
    void onReady();
}
