/*
 * Receives the result of QR code generation for ReceiveQrcodeActivity, which is a Bitmap or null.
 * For a bitmap it hides the loading view, shows the code and stores it with the activity's
 * password and ssid in a new HotspotInfo. For null it hides loading and shows a failure toast.
 * Each branch enqueues its own receive statistic.
 */
package app.ui.callback;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.view.View;

import app.share.model.HotspotInfo;
import app.tasks.ResultCallback;
import app.filetransfer.stats.StatisticsQueue;
import com.lorvelio.sender.filetransfer.sharefile.R;
import com.lorvelio.sender.filetransfer.sharefile.app_data.ui.activities.ReceiveQrcodeActivity;

public class QrcodeGenerateCallback implements ResultCallback {
    private final ReceiveQrcodeActivity activity;

    public QrcodeGenerateCallback(ReceiveQrcodeActivity activity) {
        this.activity = activity;
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onResult(Object result) {
        // The cast runs before any check, so a result that is not a Bitmap throws
        // ClassCastException here.
        Bitmap bitmap = (Bitmap) result;
        // When the activity is finishing, nothing is done: no view update and no statistic.
        if (activity.isFinishing()) return;
        if (bitmap != null) {
            ReceiveQrcodeActivity.dismissLoading(activity);
            activity.qrcodeLayout.setVisibility(View.VISIBLE);
            activity.qrcodeImage.setImageBitmap(bitmap);
            // Each successful result replaces hotpotInfo, so the latest bitmap wins.
            activity.hotpotInfo = new HotspotInfo(activity.password, activity.ssid, bitmap);
            StatisticsQueue.getInstance().enqueueSimpleEvent("receive", "receive_qrcode_show", false);
        } else {
            ReceiveQrcodeActivity.dismissLoading(activity);
            app.util.CommonUtils.showToast(R.string.txt_generate_qrcode_fail);
            StatisticsQueue.getInstance().enqueueSimpleEvent("receive", "receive_qrcode_create_fail", false);
        }
    }
}
