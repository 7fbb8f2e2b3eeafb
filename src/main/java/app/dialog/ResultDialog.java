/*
 * Bottom-anchored summary dialog shown after a transfer and filled from transferResult when it
 * starts: speed, duration, file count, total size, a joined list of file type names and a
 * data-saved line. It also decides whether to show a rate-us card, based on a stored preference
 * and on whether an app store package is installed. activity must be assigned before the dialog
 * starts, and a null transferResult leaves the text views unfilled. The history button opens
 * HistoryActivity, while the close and thanks buttons dismiss.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.filetransfer.open.FileOpener;
import app.filetransfer.stats.StatisticsQueue;
import app.filetransfer.type.FileType;
import app.filetransfer.type.TransferConfig;
import app.prefs.PrefsUtil;
import app.share.model.ShareResult;
import ui.view.marker.Identifiable;
import app.util.AppUtils;
import app.util2.SizeFormatter;

import com.lorvelio.sender.filetransfer.sharefile.R;
import com.lorvelio.sender.filetransfer.sharefile.app_data.ui.activities.HistoryActivity;

/**
 * Popup window shown when the file transfer is finished
 */
public class ResultDialog extends Dialog implements View.OnClickListener, Identifiable {
    public Activity activity;
    public View rateUsLayout;
    public TextView speedText;
    public TextView timeText;
    public TextView saveFlowsText;
    public TextView fileNamesText;
    public TextView filesSizeText;
    public TextView filesCountText;

    public ImageView closeButton;
    public ImageView historyButton;
    public Button thanksButton;

    /**
     * Read in onStart(); its maxSpeed is written there when it is zero.
     */
    public ShareResult transferResult;


    /**
     * Only the history, close and thanks views register this listener, at the end of onStart().
     */
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.history) {
            StatisticsQueue.getInstance().enqueueSimpleEvent("history", "result_history_click", false);
            // Starts the history screen from the dialog's context without dismissing the dialog.
            getContext().startActivity(new Intent(getContext(), HistoryActivity.class));
        } else if (id == R.id.iv_close || id == R.id.thanks_transfer) {
            dismiss();
        }
    }



    @Override
    public void onStart() {
        super.onStart();
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(R.drawable.dialog_bg_for_app);
            // Use custom view
            setContentView(LayoutInflater.from(getContext()).inflate(R.layout.dialog_result, null));
            setCanceledOnTouchOutside(false);
            DisplayMetrics dm = new DisplayMetrics();
            window.setGravity(Gravity.BOTTOM);
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            // window width  screen * 95%
            window.setLayout((int) (dm.widthPixels * 0.95), ViewGroup.LayoutParams.WRAP_CONTENT);
            WindowManager.LayoutParams params = window.getAttributes();
            // With BOTTOM gravity, this y value lifts the dialog dialog_margin_bottom above the
            // screen's bottom edge.
            params.y = getContext().getResources().getDimensionPixelSize(R.dimen.dialog_margin_bottom);
            window.setAttributes(params);
        }
        // Initialize related controls
        speedText = (TextView) findViewById(R.id.speed);
        timeText = (TextView) findViewById(R.id.time);
        rateUsLayout = findViewById(R.id.rateus_layout);
        filesCountText = (TextView) findViewById(R.id.files);
        filesSizeText = (TextView) findViewById(R.id.files_size);
        fileNamesText = (TextView) findViewById(R.id.files_text);
        saveFlowsText = (TextView) findViewById(R.id.save_flows);
        closeButton = (ImageView) findViewById(R.id.iv_close);
        historyButton = (ImageView) findViewById(R.id.history);
        thanksButton = (Button) findViewById(R.id.thanks_transfer);
        if (transferResult != null) {
            // A zero maxSpeed is replaced by the average rate, rounded to one decimal: 5,000,000
            // bytes over a time of 2000 gives 5,000,000 / 2,000,000 = 2.5, times 10 is 25, rounded
            // and divided by 10 is 2.5. The value is written back into transferResult, so later
            // starts reuse it.
            if (transferResult.maxSpeed == 0) {
                transferResult.maxSpeed = Math.round((transferResult.totalBytes / (float) (1000 * transferResult.totalSpendTime)) * 10f) / 10f;
            }
            // The speed string is built with the application context from AppUtils rather than the
            // dialog's context.
            speedText.setText(AppUtils.appContext.getString(R.string.txt_mb_per_second, String.valueOf(transferResult.maxSpeed)));
            timeText.setText(FileOpener.formatDuration(transferResult.totalSpendTime));
            filesCountText.setText(String.format(getContext().getString(R.string.files_count), transferResult.fileCount));
            filesSizeText.setText(SizeFormatter.formatSizeLocalized(transferResult.totalBytes));

            String nameList = "";
            // Each entry of files maps to its name in array_file_type by enum ordinal, and the
            // separator goes between names but not after the last; e.g. types A, B, C give A's
            // name, separator, B's name, separator, C's name. A null or empty list leaves the text
            // empty.
            if (transferResult.files != null && transferResult.files.size() != 0) {
                StringBuilder stringBuilder = new StringBuilder();
                for (int i = 0; i < transferResult.files.size(); i++) {
                    FileType type = transferResult.files.get(i);

                    // The array must hold at least as many names as FileType has constants, or the
                    // ordinal lookup fails.
                    String nameArray[] = getContext().getResources().getStringArray(R.array.array_file_type);
                    String seperator = getContext().getString(R.string.file_seperater);
                    stringBuilder.append(i != transferResult.files.size() - 1 ? nameArray[type.ordinal()] + seperator : nameArray[type.ordinal()]);
                }
                nameList = stringBuilder.toString();
            }
            fileNamesText.setText(nameList);
            // This shows the same totalBytes value as filesSizeText.
            saveFlowsText.setText(String.format(getContext().getString(R.string.save_flow_count), SizeFormatter.formatSizeLocalized(transferResult.totalBytes)));
        }
        // Each listener is attached only if its view was found.
        if (thanksButton != null) {
            thanksButton.setOnClickListener(this);
        }
        if (closeButton != null) {
            closeButton.setOnClickListener(this);
        }
        if (historyButton != null) {
            historyButton.setOnClickListener(this);
        }
        // rateUsLayout is used without a null check in both branches, so the inflated layout must
        // contain rateus_layout.
        View view = rateUsLayout;
        // Decide whether to display the score card based on whether the user has already scored
        boolean shouldShowRateUs = !PrefsUtil.getBoolean("key_rate_us", false);
        // The card shows only if some app store is installed. The channel-specific stores are
        // checked only when com.android.vending is absent.
        if (shouldShowRateUs) {
            // Decide whether to display the score card based on whether the corresponding market is installed
            boolean marketInstalled = AppUtils.isPackageInstalled("com.android.vending");
            //if there is google play
            if (!marketInstalled) {
                // If Google Play is not available, check the store of the build channel.
                if (TransferConfig.channel.contains("oppo")) {
                    // If it is Oppo, check if there is an Oppo application store
                    marketInstalled = AppUtils.isPackageInstalled("com.oppo.market");
                } else if (TransferConfig.channel.contains("vivo")) {
                    marketInstalled = AppUtils.isPackageInstalled("com.bbk.appstore");
                } else if (TransferConfig.channel.contains("xiaomi")) {
                    marketInstalled = AppUtils.isPackageInstalled("com.xiaomi.market");
                } else if (TransferConfig.channel.contains("huawei")) {
                    marketInstalled = AppUtils.isPackageInstalled("com.huawei.appmarket");
                }
            }
            // contains() is case-sensitive, so the channel checks match only a lowercase
            // channel name. Any other channel leaves the card hidden.
            view.setVisibility(marketInstalled ? View.VISIBLE : View.GONE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    public ResultDialog(Context context) {
        super(context, R.style.custom_dialog);
    }
}
