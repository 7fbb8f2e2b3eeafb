/*
 * Dialog button handler that calls ReceiveQrcodeActivity.openWriteSettings and then dismisses the
 * dialog. It does not finish the activity, so the activity stays open.
 */
package app.ui.callback;

import android.content.DialogInterface;

import com.lorvelio.sender.filetransfer.sharefile.app_data.ui.activities.ReceiveQrcodeActivity;

public class QrcodeRetryListener implements DialogInterface.OnClickListener {
    private final ReceiveQrcodeActivity activity;

    public QrcodeRetryListener(ReceiveQrcodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ReceiveQrcodeActivity.openWriteSettings(activity);
        dialog.dismiss();
    }
}
