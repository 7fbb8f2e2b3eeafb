/*
 * Dialog button handler that dismisses the dialog and then finishes ReceiveQrcodeActivity. Unlike
 * the GPS cancel handler, it records no statistic.
 */
package app.ui.callback;

import android.content.DialogInterface;

import com.lorvelio.sender.filetransfer.sharefile.app_data.ui.activities.ReceiveQrcodeActivity;

public class ReceiveQrcodeExitListener implements DialogInterface.OnClickListener {
    private final ReceiveQrcodeActivity activity;

    public ReceiveQrcodeExitListener(ReceiveQrcodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finish();
    }
}
