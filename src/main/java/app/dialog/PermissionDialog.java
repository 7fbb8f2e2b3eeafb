/*
 * Builds a permission prompt with a title, a description, and cancel and confirm buttons from a
 * fixed layout. All views are bound in the constructor, so the setters can be used right after
 * construction. Touching outside the dialog does not close it. The confirm button reports
 * BUTTON_POSITIVE to a DialogInterface listener, and setCancelVisible shows or removes the cancel
 * button together with its spacer.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.lorvelio.sender.filetransfer.sharefile.R;

public class PermissionDialog extends Dialog {
    public TextView titleView;
    public TextView descView;
    public TextView cancelButton;
    public TextView confirmButton;
    public View spaceView;

    public PermissionDialog(final Context context) {
        super(context, R.style.custom_dialog);
        this.setContentView(R.layout.dialog_permission_common);
        this.setCanceledOnTouchOutside(false);
        this.titleView = (TextView) this.findViewById(R.id.tv_title);
        this.descView = (TextView) this.findViewById(R.id.tv_desc);
        this.cancelButton = (TextView) this.findViewById(R.id.btn_cancel);
        this.confirmButton = (TextView) this.findViewById(R.id.btn_confirm);
        this.spaceView = this.findViewById(R.id.space);
    }

    /**
     * Replaces any earlier confirm listener. If listener is null, the button does nothing when
     * clicked.
     */
    public void setConfirmButton(final CharSequence text, DialogInterface.OnClickListener listener) {
        this.confirmButton.setText(text);
        this.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The dialog stays open unless the listener dismisses it.
                    listener.onClick(PermissionDialog.this, DialogInterface.BUTTON_POSITIVE);
                }
            }
        });
    }

    @SuppressLint({"WrongConstant"})
    public void setCancelVisible(boolean visible) {
        int i2 = View.GONE;
        this.cancelButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        View view = this.spaceView;
        if (visible) {
            i2 = View.INVISIBLE;
        }
        view.setVisibility(i2);
    }
}
