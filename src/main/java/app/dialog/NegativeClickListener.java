/*
 * Turns a view click into the DialogInterface callback style by reporting BUTTON_NEGATIVE for the
 * given PermissionDialog to the listener. When the listener is null it does nothing, and it never
 * dismisses the dialog itself.
 */
package app.dialog;

import android.content.DialogInterface;
import android.view.View;

public class NegativeClickListener implements View.OnClickListener {

    public final PermissionDialog dialog;

    public final DialogInterface.OnClickListener listener;

    public NegativeClickListener(PermissionDialog dialog, DialogInterface.OnClickListener listener) {
        this.dialog = dialog;
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        if (this.listener != null) {
            this.listener.onClick(this.dialog, DialogInterface.BUTTON_NEGATIVE);
        }
    }
}
