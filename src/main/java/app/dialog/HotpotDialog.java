/*
 * Shows hotspot connection details in a bottom-anchored dialog: a QR code image, the network name
 * and an optional password, or a creating message while no details are known. Callers set host,
 * hasInfo and info before start. onStart inflates the layout, binds the views, and either passes
 * info to showInfo or hides the detail views. showInfo can also be called later, once the views
 * exist, to fill them in. Tapping the close icon sets the host's finishedFlag and dismisses the
 * dialog.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import app.share.model.HotspotInfo;
import app.ui.activities.SendProgressActivity;

import com.lorvelio.sender.filetransfer.sharefile.R;

public class HotpotDialog extends Dialog implements View.OnClickListener {
   public TextView createText;
   public TextView hotpotText;
   public TextView passwordText;
   public ImageView closeButton;
   public ImageView imageView;
   /**
    * When true, onStart fills the views from info, so info has to be set as well, since showInfo
    * reads its fields.
    */
   public boolean hasInfo;
   public int mode;
   public HotspotInfo info;
   /**
    * Used for screen metrics in onStart and for finishedFlag on close. onStart reads its window
    * manager, so host is set before the dialog is shown.
    */
   public SendProgressActivity host;
    public HotpotDialog(final Context context) {
        super(context,R.style.custom_dialog);
    }


    /**
     * Only the close icon is wired to this listener. The flag is set on host before the dialog is
     * dismissed.
     */
    public void onClick(final View v) {
        if (v.getId() == R.id.close) {
            if (this.host != null) {
                this.host.finishedFlag = true;
            }
            dismiss();
        }
    }

    @SuppressLint("WrongConstant")
    public void showInfo(final HotspotInfo info) {
        if (imageView != null&& info.qrCodeBytes != null) {
            // Decodes the whole byte array as an image. When qrCodeBytes is null, the QR view
            // keeps whatever visibility it had before.
            final Bitmap image = BitmapFactory.decodeByteArray(info.qrCodeBytes, 0, info.qrCodeBytes.length);
            imageView.setImageBitmap(image);
            imageView.setVisibility(View.VISIBLE);
        }
        if (hotpotText != null) {
            // info.ssid fills the hot_pot format string. The password line is only filled and
            // shown when info.password is non-empty.
            hotpotText.setText(String.format(
                    getContext().getResources().getString(R.string.hot_pot),info.ssid));
            hotpotText.setVisibility(View.VISIBLE);
        }
        if (passwordText != null&&!TextUtils.isEmpty(info.password)) {
            passwordText.setText(String.format(
                    getContext().getResources().getString(R.string.passward), info.password));
            passwordText.setVisibility(View.VISIBLE);
        }
        // Once details are shown, the creating text is hidden.
        if (createText != null) {
            createText.setVisibility(View.GONE);
        }
    }

    public void onStart() {
        super.onStart();
        final Window window = this.getWindow();
        View customView = null;
        // Unlike ConfirmDialog, the layout is inflated on every start that has a window, which
        // replaces the content view and rebinds all fields.
        if (window != null) {
            window.setBackgroundDrawableResource(R.drawable.dialog_bg_for_app);
            customView = LayoutInflater.from(this.getContext()).inflate(R.layout.dialog_disconnect, (ViewGroup)null);
            this.setContentView(customView);
            this.setCanceledOnTouchOutside(false);
            final DisplayMetrics display = new DisplayMetrics();
            window.setGravity(Gravity.BOTTOM);
            this.host.getWindowManager().getDefaultDisplay().getMetrics(display);
            // Width is 95% of the screen, e.g. 720 px gives 684 px.
            window.setLayout((int)(display.widthPixels * 0.95), ViewGroup.LayoutParams.WRAP_CONTENT);
            final WindowManager.LayoutParams params = window.getAttributes();
            params.y = this.getContext().getResources().getDimensionPixelSize(R.dimen.dialog_margin_bottom);
            window.setAttributes((WindowManager.LayoutParams)params);
        }
        if (customView != null) {
            this.hotpotText = (TextView) customView.findViewById(R.id.hot_pot);
            this.passwordText = (TextView) customView.findViewById(R.id.passward);
            this.createText = (TextView) customView.findViewById(R.id.hotpot_create);
            this.imageView = (ImageView) customView.findViewById(R.id.normal_img);
            this.closeButton = (ImageView) customView.findViewById(R.id.close);
            this.closeButton.setOnClickListener((View.OnClickListener)this);
            final boolean goneMode = this.mode == 1;
            this.createText.setVisibility(goneMode ? View.GONE : View.VISIBLE);
            // Without details, the creating text is shown and the QR view is made invisible but
            // keeps its space. The name and password lines are removed from the layout.
            if (this.hasInfo) {
                this.showInfo(this.info);
            }
            else {
                if (this.createText != null) {
                    this.createText.setVisibility(View.VISIBLE);
                }
                if (this.imageView != null) {
                    this.imageView.setVisibility(View.INVISIBLE);
                }
                if (this.hotpotText != null) {
                    this.hotpotText.setVisibility(View.GONE);
                }
                if (this.passwordText != null) {
                    this.passwordText.setVisibility(View.GONE);
                }
            }
        }
    }
}
