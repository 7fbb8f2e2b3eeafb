/*
 * Asks the user to rate the app in a bottom sheet, logs whether the sheet was closed or submitted,
 * and on submit opens an app store page. The constructor inflates the layout and hides the cancel
 * text. It registers this dialog as the click listener for close, cancel and submit, and as the
 * rating bar's listener. For those three views, onClick logs a statistics event and then
 * dismisses.
 */
package app.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import app.filetransfer.stats.StatisticsQueue;
import app.filetransfer.type.TransferConfig;
import ui.view.marker.Identifiable;

import app.util.AppUtils;
import app.util.CommonUtils;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lorvelio.sender.filetransfer.sharefile.R;
import com.lorvelio.sender.filetransfer.sharefile.app_data.ui.view.customview.ratingbar.RatingBarView;

public class RatingDialog extends BottomSheetDialog implements View.OnClickListener, Identifiable {
    public RatingBarView ratingBar;
    public TextView cancelText;
    public TextView submitText;

    public RatingDialog(final Context context) {
        super(context);
        // A back press can still cancel the sheet, but touching outside it cannot.
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(true);
        this.setContentView(R.layout.dialog_rating);
        this.findViewById(R.id.iv_close).setOnClickListener((View.OnClickListener)this);
        (this.cancelText = (TextView) this.findViewById(R.id.tv_cancel)).setOnClickListener((View.OnClickListener)this);
        this.cancelText.setVisibility(View.GONE);
        (this.submitText = (TextView) this.findViewById(R.id.tv_submit)).setOnClickListener((View.OnClickListener)this);
        (this.ratingBar = (RatingBarView) this.findViewById(R.id.rbv_gb_rating)).setOnRatingListener((Identifiable)this);
        this.submitText.setText(R.string.five_star_praise);
    }

    public void onClick(final View v) {
        // The handled cases break out of the switch only and go on to dismiss. The default case
        // breaks out of the whole labelled block instead.
        handleClick: {
            switch (v.getId()) {
                default: {
                    // other views leave the dialog open
                    break handleClick;
                }
                case R.id.iv_close:
                case R.id.tv_cancel: {
                    // Close and cancel log the same close event.
                    StatisticsQueue.getInstance().enqueueSimpleEvent("five_star_praise", "five_star_close", false);
                    break;
                }
                case R.id.tv_submit: {
                    StatisticsQueue.getInstance().enqueueSimpleEvent("five_star_praise", "five_star_submit", false);
                    final Context context = this.getContext();
                    // This is the default store package. It is used as is whenever AppUtils
                    // reports it installed, whatever the channel.
                    String packageName = "com.android.vending";
                    // When the default store package is not installed, the build channel picks a
                    // fallback store. An unmatched channel leaves packageName null, and openInStore is
                    // skipped.
                    if (!AppUtils.isPackageInstalled("com.android.vending")) {
                        // Channels are matched by substring and checked in order, so the first
                        // match wins.
                        final String channel = TransferConfig.channel;
                        if (channel.contains("oppo")) {
                            packageName="com.oppo.market";
                        }
                        else if (channel.contains("vivo")) {
                            packageName="com.bbk.appstore";
                        }
                        else if (channel.contains("xiaomi")) {
                            packageName="com.xiaomi.market";
                        }
                        else if (channel.contains("huawei")) {
                            packageName="com.huawei.appmarket";
                        }
                        else {
                            packageName = null;
                        }
                    }
                    if (packageName != null) {
                        CommonUtils.openInStore(context, packageName);
                    }
                    break;
                }
            }
            // Reached by close, cancel and submit alike.
            this.dismiss();
        }
    }
}
