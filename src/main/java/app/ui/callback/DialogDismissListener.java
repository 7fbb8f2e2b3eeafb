/*
 * Click listener that only dismisses the activity's exitDialog and leaves the activity itself
 * running.
 */
package app.ui.callback;

import android.view.View;

import com.lorvelio.sender.filetransfer.sharefile.app_data.ui.activities.TransferMainActivity;

public class DialogDismissListener implements View.OnClickListener {
    private final TransferMainActivity activity;

    public DialogDismissListener(TransferMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.exitDialog.dismiss();
    }
}
