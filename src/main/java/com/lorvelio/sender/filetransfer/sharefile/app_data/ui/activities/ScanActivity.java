/*
 * Scans a QR code with a ZXing camera view and accepts it only when the network name before the
 * first colon starts with "AndroidShare" or "Share_". An accepted code passes ssid, password, the
 * reconnect flag and the scan type on to SendActivity, then closes this screen. A non-empty code
 * that does not match shows a toast and re-arms the one-shot preview so the next frame is scanned.
 * The camera runs from onStart to onStop. A static Timer runs a ScanTimeoutTask every 10 seconds
 * from creation, and ScanHandler stops that timer and shows a timeout toast when it receives
 * message 10001.
 */
package com.lorvelio.sender.filetransfer.sharefile.app_data.ui.activities;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertController;
import androidx.appcompat.app.AlertDialog;

import app.util.AppUtils;
import app.util.CommonUtils;

import app.ui.activities.HostWindow;
import app.ui.callback.ScanTimeoutTask;
import app.filetransfer.stats.StatisticsQueue;
import app.log.Logger;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.lorvelio.sender.filetransfer.sharefile.R;
import com.lorvelio.sender.filetransfer.sharefile.app_data.TransferApplication;

import java.util.Timer;

public class ScanActivity extends HostWindow implements QRCodeView.Delegate {
    /**
     * Created in onCreate. ScanHandler is a static class, so it holds no reference to this
     * activity.
     */
    public ScanHandler handler;
    /**
     * Read from the launching intent's "scan_type" extra (default 0) and forwarded unchanged to
     * SendActivity, as is reconnect.
     */
    public int scanType;
    public ZXingView zxingView;
    /**
     * Static so that ScanHandler and later instances can cancel it; onCreate cancels any earlier
     * timer before replacing it, and onDestroy cancels it too.
     */
    public static Timer scanTimer;
    public boolean reconnect = false;
    /**
     * Reset to false in onCreate and set to true on every scan result, including empty or rejected
     * ones.
     */
    public boolean scanned;
    /**
     * Built on the first camera error and shown again on any later error.
     */
    public AlertDialog cameraDialog;

    @Override
    public void onScanQRCodeSuccess(String str) {
        this.scanned = true;
        if (TextUtils.isEmpty(str)) {
            CommonUtils.showToast(R.string.txt_qrcode_not_correct);
            return;
        }
        // QR content is "ssid:password"; the password part is optional and may itself hold colons
        String[] split = str.split(":", 2);
        String ssid;
        String password;
        // Example: "Share_ab:p:w" gives ssid "Share_ab" and password "p:w"; "Share_ab" alone gives
        // password "".
        if (split.length == 2) {
            ssid = split[0];
            password = split[1];
        } else {
            ssid = split[0];
            password = "";
        }
        // Any other prefix falls through to the toast and re-scan below.
        boolean matches = ssid.startsWith("AndroidShare");
        if (ssid.startsWith("Share_")) {
            matches = true;
        }
        if (matches) {
            // The logs get only a mask, never the password itself.
            String maskedPassword = TextUtils.isEmpty(password) ? "" : "***";
            Logger.info("scan_debug", "onScanQRCodeSuccess mSSID=" + ssid + " mPassword=" + maskedPassword);
            Intent intent = new Intent(getApplicationContext(), SendActivity.class);
            intent.putExtra("password", password);
            intent.putExtra("ssid", ssid);
            intent.putExtra("reconnect", this.reconnect);
            intent.putExtra("scan_type", this.scanType);
            Log.e("====", "a: password:: " + maskedPassword + "ssid:: " + ssid + "reconnect:: " + this.reconnect + "scan_type:: " + this.scanType);
            startActivity(intent);
            // Finishing removes the scanner from the back stack once the result has been handed
            // on.
            finish();
            return;
        }
        CommonUtils.showToast(R.string.txt_qrcode_not_correct);
        // The preview callback is one-shot, so spotting must be re-armed or no further frame would
        // be decoded.
        ZXingView zXingView = this.zxingView;
        zXingView.mSpotAble = true;
        zXingView.startCamera();
        zXingView.setOneShotPreviewCallback();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_scan);
        Intent intent = getIntent();
        if (intent != null) {
            // With no intent, or with absent extras, the fields keep 0 and false.
            this.scanType = intent.getIntExtra("scan_type", 0);
            this.reconnect = intent.getBooleanExtra("reconnect", false);
        }
        StatisticsQueue.getInstance().enqueueSimpleEvent("send", "send_scan_qrcode", false);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ScanActivity.this.hostNavigator.finishWindow();
            }
        });
        this.zxingView = (ZXingView) findViewById(R.id.zxingview);
        ZXingView zXingView = this.zxingView;
        // Scan results and camera errors arrive through the delegate callbacks in this class.
        zXingView.setDelegate(this);
        Timer timer = scanTimer;
        if (timer != null) {
            timer.cancel();
            scanTimer = null;
        }
        this.scanned = false;
        scanTimer = new Timer();
        this.handler = new ScanHandler();
        // The first run has zero delay and later runs follow every 10,000 ms. The task gets this
        // activity and the creation time.
        scanTimer.scheduleAtFixedRate(new ScanTimeoutTask(this, System.currentTimeMillis()), 0L, 10000L);
    }

    @Override
    public void onDestroy() {
        ZXingView zXingView = this.zxingView;
        zXingView.stopCamera();
        // The delegate is cleared after the camera stops, so no result reaches a destroyed
        // activity.
        zXingView.mDelegate = null;
        Timer timer = scanTimer;
        if (timer != null) {
            timer.cancel();
            scanTimer = null;
        }
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start because onStop calls stopCamera(), so scanning must be re-armed each
        // time the screen becomes visible.
        this.zxingView.startCamera();
        ZXingView zXingView = this.zxingView;
        zXingView.mSpotAble = true;
        zXingView.startCamera();
        zXingView.setOneShotPreviewCallback();
        // The scan box is made visible again on each start.
        View scanBox = zXingView.mScanBoxView;
        if (scanBox != null) {
            scanBox.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        if (this.cameraDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            AlertController.AlertParams params = builder.P;
            params.mCancelable = true;
            params.mMessage = params.mContext.getText(R.string.txt_camera_open_failed);
            DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    // Cancel closes the scanner entirely.
                    ScanActivity.this.finish();
                    dialogInterface.dismiss();
                }
            };
            AlertController.AlertParams negativeParams = builder.P;
            negativeParams.mNegativeButtonText = negativeParams.mContext.getText(R.string.txt_cancel);
            builder.P.mNegativeButtonListener = cancelListener;
            DialogInterface.OnClickListener grantListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.dismiss();
                    AppUtils.openAppSettings(ScanActivity.this);
                }
            };
            AlertController.AlertParams positiveParams = builder.P;
            positiveParams.mPositiveButtonText = positiveParams.mContext.getText(R.string.txt_grant_immediately);
            builder.P.mPositiveButtonListener = grantListener;
            AlertDialog dialog = builder.create();
            dialog.show();
            this.cameraDialog = dialog;
            // Set after show so that back presses and outside touches no longer dismiss the
            // dialog; only its buttons do.
            dialog.setCancelable(false);
        }
        this.cameraDialog.show();
    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean z2) {
    }

    @Override
    public void onStop() {
        // Paired with onStart, which restarts the camera.
        this.zxingView.stopCamera();
        super.onStop();
    }

    public static class ScanHandler extends Handler {

        @Override
        @SuppressLint("WrongConstant")
        public void handleMessage(Message message) {
            // Every other message is ignored.
            if (message.what == 10001) {
                if (ScanActivity.scanTimer != null) {
                    ScanActivity.scanTimer.cancel();
                    ScanActivity.scanTimer = null;
                }
                Application application = TransferApplication.instance;
                // Uses the application context, so the toast does not depend on any activity still
                // being alive.
                Toast.makeText(application, application.getString(R.string.txt_scan_timeout), Toast.LENGTH_LONG).show();
            }
        }
    }
}
