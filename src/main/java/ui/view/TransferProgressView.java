package ui.view;

import app.share.model.ShareResult;
import ui.view.callback.ViewCallback;

/**
 * Transfer view with retry control, cancel and finish callbacks, plus byte progress and the
 * connect-failure reason.
 */
public interface TransferProgressView extends ViewCallback {
    void updateProgress(long transferedBytes, long totalBytes, float speed);

    void showTransfer(ShareResult shareResult);

    void showMessage(String text);

    void setRetryEnabled(boolean enabled);

    void onThumbnailsReady();

    void onCancel();

    void onConnectFailed(int reason);

    void onFinish();
}
