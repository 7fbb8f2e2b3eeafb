/*
 * Presenter that only stores the context. Its release() does nothing, and the constructor calls
 * MediaFileRepository.getInstance() and discards the result.
 */
package app.loader;

import android.content.Context;

import app.files.list.MediaFileRepository;
import ui.base.BasePresenter;

public class NoOpLoader extends BasePresenter {

    public NoOpLoader(Context context) {
        super();
        MediaFileRepository.getInstance();
        this.context = context;
    }

    @Override
    public void release() {
    }
}
