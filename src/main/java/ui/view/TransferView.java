package ui.view;

import app.share.model.ShareResult;
import app.transfer.data.UserInfo;
import ui.view.callback.ViewCallback;

/**
 * View for one transfer: byte progress, status text, per-user errors, start and completion.
 */
public interface TransferView extends ViewCallback {
    void updateProgress(long transferedBytes, long totalBytes, float speed);

    void showError(UserInfo user);

    void showTransfer(ShareResult shareResult);

    void showStatus(String text);

    void onThumbnailsReady();

    void onComplete2();
}
