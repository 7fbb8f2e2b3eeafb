/*
 * One stop call, with the same signature as Pausable's.
 */
package app.recorder.callback;

/**
 * 名称：Stoppable.java
 * 描述：控制录播停止
 */
public interface Stoppable {
    public void stop();
}
