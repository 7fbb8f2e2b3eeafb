/*
 * Pausable whose stop calls onFinish on every listener registered with the given
 * ReceiveDataCenter, reading the center's listener vector at stop time and doing nothing when it
 * is null.
 */
package app.cache.task;

import app.recorder.callback.Pausable;
import app.transfer.callback.TransferCallback;

import java.util.Vector;

public class ListenerStopTask implements Pausable {
    public final ReceiveDataCenter center;

    public ListenerStopTask(ReceiveDataCenter center) {
        this.center = center;
    }

    @Override
    public void stop() {
        Vector<TransferCallback> listeners = center.listeners;
        if (listeners != null) {
            for (TransferCallback listener : listeners) {
                listener.onFinish();
            }
        }
    }
}
