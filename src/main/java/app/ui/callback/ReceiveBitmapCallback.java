/*
 * Takes a generated Bitmap and, when ReceiveActivity is not destroyed and already holds a
 * HotspotInfo, stores the bitmap in that info as PNG bytes. It then refreshes hotpotDialog if it
 * is showing.
 */
package app.ui.callback;

import android.app.Dialog;
import android.graphics.Bitmap;

import app.share.model.HotspotInfo;
import app.tasks.ResultCallback;
import com.lorvelio.sender.filetransfer.sharefile.app_data.ui.activities.ReceiveActivity;

import java.io.ByteArrayOutputStream;

public class ReceiveBitmapCallback implements ResultCallback {
    private final ReceiveActivity activity;

    public ReceiveBitmapCallback(ReceiveActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(Object result) {
        Bitmap logoBitmap = (Bitmap) result;
        ReceiveActivity receiveActivity = activity;
        // A null bitmap or a destroyed activity ends the callback with no change.
        if (!receiveActivity.destroyed && logoBitmap != null) {
            HotspotInfo info = receiveActivity.hotpotInfo;
            if (info != null) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value 100 has no effect; the new bytes replace
                // any earlier qrCodeBytes.
                logoBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                info.qrCodeBytes = baos.toByteArray();
                Dialog dialog = activity.hotpotDialog;
                // If the dialog is absent or hidden, the bytes are only stored and showInfo is not
                // called here.
                if (dialog != null && dialog.isShowing()) {
                    receiveActivity.hotpotDialog.showInfo(receiveActivity.hotpotInfo);
                }
            }
        }
    }
}
