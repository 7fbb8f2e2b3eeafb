/*
 * Pausable that does nothing on stop and ignores the center it receives.
 */
package app.cache.task;

import app.recorder.callback.Pausable;

public class NoopStopTask implements Pausable {
    public NoopStopTask(ReceiveDataCenter center) {

    }

    @Override
    public void stop() {

    }
}
