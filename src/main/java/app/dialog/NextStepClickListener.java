package app.dialog;

import app.ui.click.SafeClickListener;

public class NextStepClickListener extends SafeClickListener {
    public final PrepareDialogFragment owner;

    public NextStepClickListener(PrepareDialogFragment dialogFragment) {
        super();
        this.owner = dialogFragment;
    }

    /**
     * transferType 1 calls onSendReady, 0 calls onReceiveReady, and any other value calls neither.
     * dismissInternal(false, false) runs in every case, the same call the close button makes.
     */
    public void onSafeClick() {
        int flags = this.owner.transferType;
        if (flags == 1) {
            if (this.owner.listener != null) {
                this.owner.listener.onSendReady();
            }
        } else if (flags == 0 && this.owner.listener != null) {
            this.owner.listener.onReceiveReady();
        }
        this.owner.dismissInternal(false, false);
    }
}
