package ui.view.callback;

/**
 *
 * View回调
 *
 */

public interface ViewCallback {

    /**
     * 暂停
     */
    void onPause();

    /**
     * 销毁
     */
    void onPresenterDestroyed();

    /**
     * 重试
     */
    void onRetry();
}
