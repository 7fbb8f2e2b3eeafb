/*
 * Waits for a sender on a hotspot that this screen creates. It walks the user through the
 * write-settings, location and fine-location checks, asks ReceiveManager to start receiving, and
 * renders the hotspot's ssid and password into a QR image on a background task. ReceiveManager's
 * callbacks drive the rest: onStart records the peer name and, through the main-looper handler,
 * opens ReceiveActivity with the hotspot info and finishes this screen; onFinish shows a storage
 * warning; a disabled hotspot brings back the refresh control. The screen registers itself as
 * ReceiveManager.internalStateCallback, and unregisterListeners removes it from the manager's
 * listener list, from that callback slot and from the hotspot server's listeners.
 */
package com.lorvelio.sender.filetransfer.sharefile.app_data.ui.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.util.AppUtils;
import app.util.CommonUtils;

import com.lorvelio.sender.filetransfer.sharefile.R;

import app.transfer.data.BaseTask;
import app.transfer.data.HotspotConfig;
import app.transfer.data.UserInfo;
import app.transfer.log.TransferLog;
import app.cache.task.ReceiveDataCenter;
import app.cache.task.ReceiveManager;
import app.transfer.core.SendManager;
import app.recorder.callback.ProgressListener;
import app.recorder.callback.StateListener;
import app.ui.callback.GpsPermissionCancelListener;
import app.ui.callback.GpsSettingsListener;
import app.ui.callback.PermissionGuideRunnable;
import app.ui.callback.QrcodeGenerateCallback;
import app.ui.callback.QrcodeRetryListener;
import app.ui.callback.ReceiveQrcodeExitListener;
import app.ui.activities.FileTransferActivity;
import app.dialog.ConfirmDialog;
import app.dialog.DialogCallback;
import app.dialog.NegativeClickListener;
import app.dialog.PermissionDialog;
import app.share.model.HotspotInfo;
import app.loader.WifiStateMonitor;
import app.tasks.IconLoadTask;
import d.c.a.a.a.b.i.wifi.WifiHotspotManager;
import app.prefs.PrefsUtil;
import app.filetransfer.stats.StatisticsQueue;

import java.util.ArrayList;

public class ReceiveQrcodeActivity extends FileTransferActivity implements View.OnClickListener, DialogCallback,
        WifiStateMonitor.WifiStateListener, StateListener, ProgressListener {

    public ImageView progressImage;
    public ImageView qrcodeImage;
    public View refreshLayout;
    public ImageView refreshImage;
    public RelativeLayout qrcodeLayout;
    public View contentLayout;
    public TextView toolbarTitle;
    public TextView centerTitle;
    public TextView userNameText;
    public View loadingLayout;
    public TextView loadingText;
    /**
     * showExitDialog creates a new one whenever none is showing; onContinue and onDisconnect
     * dismiss it.
     */
    public ConfirmDialog exitDialog;
    public WifiStateMonitor wifiStateMonitor;
    public IconLoadTask iconLoadTask;
    public String ssid;
    public String password;
    /**
     * True from a successful hotspot creation until the first disabled-state event, so the refresh
     * view and its failure event appear once per created hotspot.
     */
    public boolean hotspotCreated;
    /**
     * Sent to ReceiveActivity as the only element of the "hotpotinfo_key" list.
     */
    public HotspotInfo hotpotInfo;

    /**
     * Each removal is checked first, so repeated calls, such as from onDisconnect and then
     * onDestroy, only remove what is still registered.
     */
    public final void unregisterListeners() {
        ReceiveManager receiveManager = ReceiveManager.getInstance();
        if (receiveManager.listeners.contains(this)) {
            receiveManager.listeners.remove(this);
        }
        // A later screen's callback, such as ReceiveActivity's presenter, is left in place.
        if (ReceiveManager.internalStateCallback == this) {
            ReceiveManager.internalStateCallback = null;
        }
        // The hotspot server may be absent, so it is null-checked before its listeners are
        // touched.
        SendManager srv = ReceiveManager.getInstance().wifiAp;

        if (srv != null && srv.serverListeners.contains(this)) {
            srv.serverListeners.remove(this);
        }
    }

    @Override
    public void onStart(UserInfo client) {
        ReceiveDataCenter.getInstance().userName = client.avatarUrl;
        this.handler.obtainMessage(1).sendToTarget();
    }

    @Override
    public void onCreateFailed() {
        this.finish();
        this.unregisterListeners();
        this.hideLoading();
        CommonUtils.showToast(AppUtils.appContext.getString(R.string.txt_create_hotsopt_fail));
        StatisticsQueue.getInstance().enqueueSimpleEvent("receive", "receive_hotspot_create_fail", false);
    }

    /**
     * Permission chain. Below API 23 the hotspot is created directly. From API 23 on, a missing
     * write-settings permission opens its dialog when the hotspot is already on or the API is
     * below 26. Then, from API 26, the GPS dialog, the fine-location request, and only after all
     * of these pass, creation. onActivityResult and onRequestPermissionsResult re-enter this
     * method, so the chain repeats until everything passes or the user cancels.
     */
    public final void checkWritePermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            boolean canWriteSettings = Settings.System.canWrite(this);

            // Example: on API 29 with write permission missing and the hotspot off, both
            // conditions are false, so the chain moves on to the location check instead of asking
            // for write access.
            if (!canWriteSettings && WifiHotspotManager.getInstance().isHotspotEnabled()
                    || !canWriteSettings && Build.VERSION.SDK_INT < 26) {
                PermissionDialog permissionDialog = new PermissionDialog(this);
                String bttx = this.getString(R.string.txt_permission_access);
                permissionDialog.titleView.setText(bttx);
                bttx = this.getString(R.string.prompt_system_setting_permission);
                permissionDialog.descView.setText(bttx);
                bttx = this.getString(R.string.txt_cancel);
                ReceiveQrcodeExitListener dlt = new ReceiveQrcodeExitListener(this);
                permissionDialog.cancelButton.setText(bttx);
                permissionDialog.cancelButton.setOnClickListener(new NegativeClickListener(permissionDialog, dlt));
                bttx = this.getString(R.string.txt_grant_immediately);
                QrcodeRetryListener btlt = new QrcodeRetryListener(this);
                permissionDialog.setConfirmButton(bttx, btlt);
                permissionDialog.setCancelVisible(true);
                // Not cancelable, so the back key and outside touches do not close it; only its
                // two buttons do.
                permissionDialog.setCancelable(false);
                permissionDialog.show();
            } else if (Build.VERSION.SDK_INT >= 26 && !AppUtils.isLocationEnabled()) {
                PermissionDialog permissionDialog = new PermissionDialog(this);
                String str = this.getString(R.string.txt_permission_access);
                permissionDialog.titleView.setText(str);
                str = this.getString(R.string.txt_location_permission_off);
                permissionDialog.descView.setText(str);
                str = this.getString(R.string.txt_cancel);
                GpsPermissionCancelListener dlt = new GpsPermissionCancelListener(this);
                permissionDialog.cancelButton.setText(str);
                permissionDialog.cancelButton.setOnClickListener(new NegativeClickListener(permissionDialog, dlt));
                str = this.getString(R.string.txt_grant_immediately);
                GpsSettingsListener btlt = new GpsSettingsListener(this);
                permissionDialog.setConfirmButton(str, btlt);
                permissionDialog.setCancelVisible(true);
                permissionDialog.setCancelable(false);
                permissionDialog.show();
            } else if (Build.VERSION.SDK_INT >= 26
                    && ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
                // Request code 1003 is the one onRequestPermissionsResult handles.
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.ACCESS_FINE_LOCATION"}, 1003);
            } else {
                this.createHotspot();
            }

            return;
        }

        this.createHotspot();
    }
    /**
     * Runs on the main looper. 1 opens ReceiveActivity, 2 shows the storage warning, and any other
     * value is ignored. onDestroy unregisters the listeners before it nulls this field, so
     * onStart(UserInfo) and onFinish do not run after destroy.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Listeners are removed before finish, so ReceiveManager no longer lists this
                // closing screen once ReceiveActivity has been started.
                case 1:
                    StatisticsQueue.getInstance().enqueueSimpleEvent("receive", "receive_connect_success", false);
                    Intent intent = new Intent(ReceiveQrcodeActivity.this, ReceiveActivity.class);
                    ArrayList list = new ArrayList<>();
                    list.add(ReceiveQrcodeActivity.this.hotpotInfo);
                    intent.putExtra("transfer_type", 0);
                    intent.putParcelableArrayListExtra("hotpotinfo_key", list);
                    ReceiveQrcodeActivity.this.startActivity(intent);
                    ReceiveQrcodeActivity.this.unregisterListeners();
                    ReceiveQrcodeActivity.this.finish();
                    return;
                // Only a warning; the screen stays open and keeps waiting for a sender.
                case 2:
                    StatisticsQueue.getInstance().enqueueSimpleEvent("receive", "receive_fail_storage_not_enough", false);
                    CommonUtils.showToast(R.string.txt_storage_not_enough);
                    return;
            }
        }
    };

    @Override
    public void onDisconnect() {
        this.wifiStateMonitor.unregister();
        this.unregisterListeners();
        ReceiveManager.getInstance().stop();
        if (this.exitDialog != null) {
            this.exitDialog.dismiss();
        }

        this.finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            this.showExitDialog(this);
        } else if (id == R.id.ly_refresh) {
            this.createHotspot();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_qrcode);
        // Keeps the display on while the QR code waits to be scanned.
        this.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        this.setSupportActionBar((Toolbar) this.findViewById(R.id.toolbar));

        this.qrcodeLayout = (RelativeLayout) this.findViewById(R.id.rl_qrCode);
        this.qrcodeImage = (ImageView) this.findViewById(R.id.qrCodeImageView);
        this.contentLayout = this.findViewById(R.id.rl_context);
        this.refreshLayout = this.findViewById(R.id.ly_refresh);
        this.refreshImage = (ImageView) this.findViewById(R.id.iv_refresh);
        this.refreshLayout.setOnClickListener(this);
        this.loadingLayout = this.findViewById(R.id.ly_loading);
        this.progressImage = (ImageView) this.findViewById(R.id.iv_progress);
        this.loadingText = (TextView) this.findViewById(R.id.tv_loading);
        this.toolbarTitle = (TextView) this.findViewById(R.id.toolbar_title);
        this.toolbarTitle.setVisibility(View.GONE);
        this.centerTitle = (TextView) this.findViewById(R.id.toolbar_center_title);
        this.centerTitle.setText(R.string.qrcode_wait_sender_connect);
        this.centerTitle.setVisibility(View.VISIBLE);
        this.userNameText = (TextView) this.findViewById(R.id.user_name);
        this.userNameText.setText(PrefsUtil.getUserInfo("user_info").path);
        this.backButton = (ImageView) this.findViewById(R.id.back);
        if (this.backButton != null) {
            this.backButton.setOnClickListener(this);
        }

        this.wifiStateMonitor = new WifiStateMonitor(this.getBaseContext(), this);
        this.backButton = (ImageView) this.findViewById(R.id.back);
        if (this.backButton != null) {
            this.backButton.setOnClickListener(this);
        }

        this.checkWritePermission();
        // Assigned after the permission check, so a hotspot start triggered synchronously by that
        // check happens before this activity becomes ReceiveManager.internalStateCallback.
        ReceiveManager.internalStateCallback = this;
    }

    @Override
    public void onContinue() {
        this.exitDialog.dismiss();
    }

    @SuppressLint(value = {"WrongConstant"})
    public final void createHotspot() {
        if (!this.isCreating) {
            this.refreshLayout.setVisibility(View.GONE);
            this.showLoading(this.getString(R.string.txt_creating_hotpot));
            TransferLog.logDebug("=============================createWifi================================");
            ReceiveManager.getInstance().startReceive(this, this);
        }
    }

    @Override
    @SuppressLint(value = {"WrongConstant"})
    public void onHotspotCreated(BaseTask task) {
        // The task's ssid becomes the ssid and the title the password. A running QR task is cancelled so
        // only the newest hotspot is rendered; the loading text stays until its callback.
        if (task instanceof HotspotConfig) {
            StatisticsQueue.getInstance().enqueueSimpleEvent("receive", "receive_hotspot_create_success", false);
            this.contentLayout.setVisibility(View.VISIBLE);
            this.ssid = ((HotspotConfig) task).ssid;
            this.password = ((HotspotConfig) task).title;
            TransferLog.logError(new StringBuilder("onCreateHotSpotSuccess mSSID=").append(this.ssid).toString());
            this.hotspotCreated = true;
            if (this.iconLoadTask != null && this.iconLoadTask.getStatus() == AsyncTask.Status.RUNNING) {
                this.iconLoadTask.cancel(true);
            }

            this.iconLoadTask = new IconLoadTask(this.ssid, this.password, new QrcodeGenerateCallback(this));
            this.iconLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            this.showLoading(this.getString(R.string.txt_creating_qrcode));
        }
    }

    /**
     * A fresh dialog is built whenever none is showing, with the given listener as its callback;
     * the back button, the back key and the toolbar home item all pass this screen.
     */
    public void showExitDialog(DialogCallback listener) {
        if (this.exitDialog == null || !this.exitDialog.isShowing()) {
            this.exitDialog = new ConfirmDialog(this);
            String message = this.getString(R.string.normal_dialog_disconnect_conform);
            this.exitDialog.callback = listener;
            this.exitDialog.message = message;
            this.exitDialog.mode = 0;
            this.exitDialog.host = this;
            this.exitDialog.show();
        }
    }

    @Override
    @SuppressLint(value = {"WrongConstant"})
    public void onHotspotState(int state) {
        if (state == 5) {
            // if the wifi ap is disabled
            if (this.hotspotCreated) {
                this.hotspotCreated = false;
                ReceiveManager.getInstance().stop();
                this.refreshLayout.setVisibility(View.VISIBLE);
                StatisticsQueue.getInstance().enqueueSimpleEvent("receive", "receive_qrcode_create_fail", false);
                this.contentLayout.setVisibility(View.GONE);
                this.findViewById(R.id.explan).setVisibility(View.GONE);
            }
        }
    }

    // Opens the system screen where the user can allow this app to modify system settings
    public static void openWriteSettings(ReceiveQrcodeActivity activity) {
        // Request code 1001 brings control back through onActivityResult to
        // checkWritePermission.
        Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS",
                Uri.parse(new StringBuilder("package:").append(activity.getPackageName()).toString()));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivityForResult(intent, 1001);
        // 500 ms after the settings screen opens, PermissionGuideRunnable is posted on this
        // screen's handler.
        activity.handler.postDelayed(new PermissionGuideRunnable(activity), 500);
    }

    /**
     * Static entry point to hideLoading that takes the screen as its argument.
     */
    public static void dismissLoading(ReceiveQrcodeActivity activity) {
        activity.hideLoading();
    }

    @SuppressLint(value = {"WrongConstant"})
    public final void showLoading(CharSequence text) {
        // The rotation starts only when the layout was hidden, so repeated calls just swap the
        // text.
        if (this.loadingLayout.getVisibility() != View.VISIBLE) {
            this.loadingLayout.setVisibility(View.VISIBLE);
            this.progressImage.startAnimation(AnimationUtils.loadAnimation(this, R.anim.common_loading_rotate));
        }

        this.loadingText.setText(text);
        // The explanation and user name stay hidden while loading; hideLoading shows them again.
        this.findViewById(R.id.explan).setVisibility(View.GONE);
        this.userNameText.setVisibility(View.GONE);
    }

    @Override
    public void onWifiState(int state) {
    }

    @Override
    public void onStop(UserInfo client) {
    }

    @Override
    public void onBluetoothState(int state) {
    }

    @Override
    public void onFinish() {
        this.handler.obtainMessage(2).sendToTarget();
    }

    @Override
    public void onReset() {
    }

    @SuppressLint(value = {"WrongConstant"})
    public final void hideLoading() {
        this.progressImage.clearAnimation();
        this.loadingLayout.setVisibility(View.GONE);
        this.findViewById(R.id.explan).setVisibility(View.VISIBLE);
        this.userNameText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001 || requestCode == 1002) {
            this.checkWritePermission();
        }
    }

    @Override
    public void onBackPressed() {
        this.showExitDialog(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.unregisterListeners();
        this.handler = null;
        this.wifiStateMonitor.unregister();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.showExitDialog(this);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (1003 == requestCode) {
            if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
                this.finish();

                return;
            }
            this.checkWritePermission();
        }
    }
}
