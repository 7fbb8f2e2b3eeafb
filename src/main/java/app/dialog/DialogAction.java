/*
 * Acts as the continue-button listener for ConfirmDialog. It reads the dialog's callback at click
 * time, so a callback set after onStart is still used.
 */
package app.dialog;

import app.ui.click.SafeClickListener;

public class DialogAction   extends SafeClickListener {

    public final ConfirmDialog dialog;

    public DialogAction(ConfirmDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onSafeClick() {
        DialogCallback callback = this.dialog.callback;
        if (callback != null) {
            callback.onContinue();
        }
    }
}
