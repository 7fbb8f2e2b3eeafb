package app.dialog;

import app.ui.click.SafeClickListener;

public class NextStepClickListener extends SafeClickListener {
    public final PrepareDialogFragment owner;

    public NextStepClickListener(PrepareDialogFragment dialogFragment) {
        super();
        this.owner = dialogFragment;
    }

    /**
     * stateFlags 1 calls onStateOne, 0 calls onStateZero, and any other value calls neither.
     * a(false, false) runs in every case, the same call the close button makes.
     */
    public void onSafeClick() {
        int flags = this.owner.stateFlags;
        if (flags == 1) {
            if (this.owner.listener != null) {
                this.owner.listener.onStateOne();
            }
        } else if (flags == 0 && this.owner.listener != null) {
            this.owner.listener.onStateZero();
        }
        this.owner.a(false, false);
    }
}
