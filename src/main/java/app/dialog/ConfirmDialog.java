/*
 * Shows a bottom-anchored confirmation dialog with a message and two buttons whose labels depend
 * on mode, and reports the user's choice through a DialogCallback. Callers set host, message, mode
 * and callback before the dialog starts, because onStart reads them to build the layout. The
 * disconnect button is handled by onClick in this class, and the continue button by a DialogAction
 * wrapping this dialog. Both forward to callback only when it is non-null.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import app.ui.activities.HostWindow;

import com.lorvelio.sender.filetransfer.sharefile.R;

public class ConfirmDialog extends Dialog implements View.OnClickListener {
    /**
     * Receives onDisconnect and onContinue. While it is null, clicks on either button do nothing.
     */
    public DialogCallback callback;
    /**
     * Supplies the window manager used to measure the screen width. While it is null, onStart
     * builds no layout.
     */
    public HostWindow host;
    public String message;
    /**
     * Selects the button labels in onStart. Values 1 to 4 change them, and any other value uses
     * the default disconnect label.
     */
    public int mode;
    public TextView messageText;
    public Button disconnectButton;
    public Button continueButton;

    public ConfirmDialog(Context context) {
        super(context);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A non-null view here is what lets the second block bind views and set labels.
        View view = null;
        Window window = getWindow();
        // The layout is built once, on the first start with both a window and host. Otherwise no
        // views or listeners are set up.
        if (window != null && host != null && messageText == null) {
            // requestFeature has to come before setContentView, which is why it is the first call
            // on the window.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawableResource(R.drawable.dialog_bg_for_app);
            view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_normal_accept_cancel, null);
            setContentView(view);
            setCanceledOnTouchOutside(false);
            DisplayMetrics display = new DisplayMetrics();
            window.setGravity(Gravity.BOTTOM);
            this.host.getWindowManager().getDefaultDisplay().getMetrics(display);
            // Width is 95% of the screen, e.g. 1080 px gives 1026 px.
            window.setLayout((int) (display.widthPixels * 0.95), ViewGroup.LayoutParams.WRAP_CONTENT);
            WindowManager.LayoutParams params = window.getAttributes();
            // Lifts the bottom-gravity window by the dialog_margin_bottom dimension.
            params.y = getContext().getResources().getDimensionPixelSize(R.dimen.dialog_margin_bottom);
            window.setAttributes(params);
        }
        if (view != null) {
            this.messageText = (TextView) view.findViewById(R.id.hotpot_create);
            this.messageText.setText(this.message);
            this.disconnectButton = (Button) view.findViewById(R.id.diconncet_button);
            this.disconnectButton.setOnClickListener(this);
            this.continueButton = (Button) view.findViewById(R.id.continue_button);
            // Continue goes through DialogAction rather than this class's onClick, so onClick only
            // has to react to the disconnect id.
            this.continueButton.setOnClickListener(new DialogAction(this));
            // These are the defaults before the switch. For example, mode 2 keeps
            // continue_send_dialog and swaps only the disconnect label to cancel_send_all.
            int disconnectTextId = R.string.cancel_send;
            int continueTextId = R.string.continue_send_dialog;
            switch (this.mode) {
                case 1:
                    continueTextId = R.string.reconnect;
                    break;
                case 2:
                    disconnectTextId = R.string.cancel_send_all;
                    break;
                case 3:
                    continueTextId = R.string.confirm_delete;
                    break;
                case 4:
                    disconnectTextId = R.string.txt_cancel;
                    continueTextId = R.string.txt_close;
                    break;
                default:
                    disconnectTextId = R.string.disconnect;
                    break;
            }
            this.disconnectButton.setText(disconnectTextId);
            this.continueButton.setText(continueTextId);
        }
    }

    /**
     * Only the disconnect button is given this listener.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.diconncet_button && this.callback != null) {
            this.callback.onDisconnect();
        }
    }
}
