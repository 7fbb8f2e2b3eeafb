package app.recorder.callback;

/**
 * 名称：Pausable.java
 * 描述：控制录播暂停
 */
public interface Pausable {

    /**
     * Stops recording; this interface exposes no matching resume call.
     */
    public void stop();
}
