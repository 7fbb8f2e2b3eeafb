/*
 * Wraps a SendPresenter as a MarkerListener, keeping only a final reference to it.
 */
package app.loader;

import app.recorder.callback.MarkerListener;

public class SendPresenterRef implements MarkerListener {
    public final SendPresenter presenter;

    public SendPresenterRef(SendPresenter presenter) {
        this.presenter = presenter;
    }
}
