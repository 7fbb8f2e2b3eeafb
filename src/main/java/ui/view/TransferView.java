package ui.view;

import app.share.model.ShareResult;
import app.transfer.data.UserInfo;
import ui.view.callback.ViewCallback;

/**
 * View for one transfer: byte progress, the result, status text, and the sender connecting and
 * disconnecting.
 */
public interface TransferView extends ViewCallback {
    void updateProgress(long transferedBytes, long totalBytes, float speed);

    void onSenderConnected(UserInfo user);

    void showTransfer(ShareResult shareResult);

    void showStatus(String text);

    void onThumbnailsReady();

    void onSenderDisconnected();
}
