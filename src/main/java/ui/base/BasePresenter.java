package ui.base;

import android.content.Context;

import ui.lifecycle.Releasable;
import ui.view.callback.ViewCallback;

/**
 *
 * Presenter基类
 *
 */
public abstract class BasePresenter<T extends ViewCallback> implements Releasable {

    public Context context;

    public T view;



    public boolean initialized;

    public boolean paused;

    /**
     * Set when the media behind the page changes; the page reloads once on its next resume.
     */
    public boolean reloadPending;

    /**
     * 销毁，释放资源
     */
    public void destroy() {
        // Resources are released before the view is told of destruction; a null view only skips
        // the callback.
        release();
        if (view != null) {
            view.onPresenterDestroyed();
        }
    }

    public void refresh() {
        if (view != null) {
            view.onRetry();
        }
    }

}
