/*
 * Sender-side screen that joins the hotspot named by a scanned QR code and then shows the files
 * being sent along with their progress. onCreate shows the connecting layout, starts a catalog
 * load and a 300 ms progress timer. The first non-empty onDeviceListLoaded builds the adapter and
 * the SendPresenter, then calls connectFromIntent, which queues a connect ChannelTask with a
 * HotspotConfig built from the intent's ssid and password. Callbacks such as showMessage,
 * showTransfer, onConnectFailed, onCancel and onDisconnect update the title, the layouts and
 * userDisconnect, which selects the dialog text and statistics events. onDestroy detaches the
 * presenter from both managers, stops the timers and passes shareResult to every FileCatalog
 * callback.
 */
package com.lorvelio.sender.filetransfer.sharefile.app_data.ui.activities;

import android.annotation.SuppressLint;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.collection.LongSparseArray;
import androidx.core.app.ActivityCompat;
import app.util.AppUtils;
import app.util.CommonUtils;

import com.lorvelio.sender.filetransfer.sharefile.R;
import com.lorvelio.sender.filetransfer.sharefile.app_data.TransferApplication;
import com.lorvelio.sender.filetransfer.sharefile.app_data.service.TransferService;
import com.lorvelio.sender.filetransfer.sharefile.app_data.ui.view.customview.CircleProgressBar;
import com.lorvelio.sender.filetransfer.sharefile.app_data.ui.view.customview.WaveView;

import app.dialog.DialogCallback;
import app.ui.activities.SendProgressActivity;
import app.ui.callback.SendGridSpanLookup;
import app.ui.callback.SendReconnectListener;
import ui.view.TransferProgressView;
import app.filetransfer.util.FileTask;
import app.filetransfer.stats.StatisticsQueue;
import app.filetransfer.adapter.SimpleFileAdapter;
import app.files.list.FileCatalog;
import app.share.model.FileInfo;
import app.share.model.ItemGroup;
import app.share.model.ShareResult;
import app.loader.SendPresenter;
import app.loader.SendPresenterRef;
import app.loader.WifiStateMonitor;
import app.prefs.PrefsUtil;
import app.log.Logger;
import app.cache.task.ReceiveDataCenter;
import app.cache.task.ReceiveManager;
import app.cache.task.SendManager;
import app.cache.db.HistoryDbOperator;
import app.transfer.core.WifiApManager;
import app.transfer.data.HotspotConfig;
import app.veldano.listener.VeldanoEventForwarder;
import app.wifi.channel.ChannelTask;
import app.transfer.wifi.processor.TaskProcessorChannel;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SendActivity extends SendProgressActivity implements View.OnClickListener, DialogCallback, TransferProgressView {
    public WaveView waveView2;
    public ImageView photoView;
    public RelativeLayout connectLayout2;
    public RelativeLayout sendLayout2;
    public CircleProgressBar progressBar;
    /**
     * Replaced by startProgressTimer. It is cancelled on connect failure, in onDestroy, or by
     * ProgressTask itself at 90.
     */
    public Timer progressTimer;
    public ProgressTask progressTask;
    /**
     * Rebuilt on each non-empty load; showMessage stores the peer's device name in its key.
     */
    public ItemGroup transferSession;
    public String password;
    /**
     * Stays null until the first non-empty list load, which is why most uses check it.
     */
    public SendPresenter connector;
    public WifiStateMonitor wifiHelper;
    public String ssid;
    public SimpleFileAdapter fileListAdapter;
    /**
     * Starts true. Connect failure, onCancel and showTransfer clear it, and onNewIntent sets it
     * again. It picks the back-press dialog text and decides whether the disconnect and continue
     * events are logged.
     */
    public boolean userDisconnect = true;

    @Override
    public void onDeviceListLoaded(LongSparseArray<List<? extends FileInfo>> resultHolder, boolean reload, int type, long totalSize) {
        String groupKey;
        // Null or empty results are ignored, so no presenter is created and no connection is
        // attempted until a load returns something.
        if (resultHolder != null && resultHolder.size() != 0) {
            if (this.connector != null) {
                // On the first load the presenter does not exist yet, so the group key is "".
                groupKey = this.connector.currentPath;
            } else {
                groupKey = "";
            }
            FileCatalog catalog = FileCatalog.getInstance();
            // The session gets its own copy of the catalog's item map, so later catalog changes do
            // not alter this map.
            HashMap<String, FileInfo> map = new HashMap<>();
            map.putAll(catalog.itemsByKey);
            this.transferSession = new ItemGroup(resultHolder, 1, groupKey, map);
            FileCatalog.getInstance().scanFolder(this.transferSession);
            ArrayList<FileTask> sections = new ArrayList<>();
            FileCatalog.getInstance().addSection(getBaseContext(), sections, this.transferSession, reload);
            // Later loads append their sections. The first load builds the adapter from the
            // catalog's scanRequests, creates the presenter, and only then connects.
            if (this.fileListAdapter != null) {
                this.fileListAdapter.addItems((List) sections);
            } else {
                List<FileTask> buildSections = FileCatalog.getInstance().buildSections(getBaseContext(), FileCatalog.getInstance().scanRequests);
                this.fileListAdapter = new SimpleFileAdapter(this, buildSections, this.recyclerView);
                this.recyclerView.setAdapter(this.fileListAdapter);
                this.recyclerView.setLayoutManager(this.gridLayoutManager);
                this.connector = new SendPresenter(this, this.fileListAdapter);
                this.connector.view = this;
                connectFromIntent(getIntent());
            }
            updateStatus(false, this.lastTotalSize);
        }
    }

    @Override
    @SuppressLint("WrongConstant")
    public void onConnectFailed(int reason) {
        // After a failure, back presses use the confirm text and the disconnect event is not
        // logged again.
        this.userDisconnect = false;
        // No dialog is shown on a finishing or destroyed activity, whose window can no longer show
        // one.
        if (!isFinishing() && !this.destroyed) {
            if (this.progressTimer != null) {
                this.progressTimer.cancel();
            }
            if (this.progressTask != null) {
                this.progressTask.cancel();
            }
            // Only reason 261 adds the timeout toast; every other reason goes straight to the
            // dialog.
            if (reason == 261) {
                Application application = TransferApplication.instance;
                Toast.makeText(application, application.getString(R.string.connect_timeout), Toast.LENGTH_LONG).show();
            }
            StatisticsQueue.getInstance().enqueueSimpleEvent("send", "send_disconnect_passive", false);
            StatisticsQueue.getInstance().enqueueSimpleEvent("send", "send_disconnect_show", false);
            // Choosing disconnect here updates the catalog, dismisses the dialog and finishes.
            // Unlike onDisconnect, it does not reset the managers or release the connection.
            showDialog(new DialogCallback() {
                @Override
                public void onDisconnect() {
                    SendPresenter presenter = SendActivity.this.connector;
                    if (presenter != null && presenter.transferReady) {
                        FileCatalog.getInstance().rescan();
                    } else {
                        FileCatalog.getInstance().scanRequests.clear();
                    }
                    Dialog shownDialog = SendActivity.this.dialog;
                    if (shownDialog != null) {
                        shownDialog.dismiss();
                    }
                    SendActivity.this.finish();
                }

                @Override
                public void onContinue() {
                    SendProgressActivity activity = SendActivity.this;
                    // Continue reopens the scanner if camera permission is held; otherwise it
                    // requests the permission with request code 1002.
                    if (AppUtils.hasPermission("android.permission.CAMERA")) {
                        activity.openScanScreen();
                    } else {
                        ActivityCompat.requestPermissions(activity, new String[]{"android.permission.CAMERA"}, 1002);
                    }
                }
            }, getString(R.string.disconnect), 1);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_transfer_list);
        StatisticsQueue.getInstance().enqueueSimpleEvent("send", "send_start_connect", false);
        super.bindViews();
        this.connectLayout2 = (RelativeLayout) findViewById(R.id.rl_conn);
        this.sendLayout2 = (RelativeLayout) findViewById(R.id.rl_send);
        // The screen starts in the connecting state: connect layout visible and send layout gone.
        this.connectLayout2.setVisibility(View.VISIBLE);
        this.sendLayout2.setVisibility(View.GONE);
        this.continueButton.setOnClickListener(this);
        this.reconnectButton.setOnClickListener(new SendReconnectListener(this));
        this.centerTitle.setText(R.string.connecting_title);
        this.backImage.setOnClickListener(this);
        this.waveView2 = (WaveView) findViewById(R.id.waveView);
        // The wave animation runs until onDestroy turns it off.
        this.waveView2.isAnimating = true;
        this.waveView2.invalidate();
        this.photoView = findViewById(R.id.photo);
        // Loads the saved user's photo, showing a 0.1-scale thumbnail first.
        RequestBuilder<Drawable> load = Glide.with(getBaseContext()).load(PrefsUtil.getUserInfo("user_info").sourceUri);
        load.thumbnail(0.1f);
        load.into(this.photoView);
        this.gridLayoutManager.mSpanSizeLookup = new SendGridSpanLookup(this);
        this.progressBar = findViewById(R.id.cp_progress);
        startLoad(FileCatalog.getInstance().groupByType(), false, 1);
        this.wifiHelper = new WifiStateMonitor(this, this);
        // The bar starts climbing before any connection attempt has been made.
        startProgressTimer();
        ReceiveManager.getInstance().register();
        // Paired with setTransferring(this, -1) in onDestroy.
        TransferService.setTransferring(this, 1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SendPresenter presenter = this.connector;
        if (presenter != null) {
            SendManager sendManager = SendManager.getInstance();
            // The presenter is removed from both singleton listener lists, so the managers no
            // longer call into a destroyed screen.
            if (sendManager.uiListeners.contains(presenter)) {
                sendManager.uiListeners.remove(presenter);
            }
            ReceiveManager receiveManager = ReceiveManager.getInstance();
            if (receiveManager.listeners.contains(presenter)) {
                receiveManager.listeners.remove(presenter);
            }
            presenter.controller.connectListener = null;
            // Clears pending send data before dropping the controller's client handler.
            SendManager.getInstance().clearSendData();
            app.transfer.core.SendManager controller = presenter.controller;
            if (controller != null) {
                controller.clientHandler = null;
            }
        }
        if (this.waveView2 != null) {
            this.waveView2.isAnimating = false;
            this.waveView2.invalidate();
        }
        if (this.progressTimer != null) {
            this.progressTimer.cancel();
        }
        if (this.progressTask != null) {
            this.progressTask.cancel();
        }
        if (this.wifiHelper != null) {
            this.wifiHelper.unregister();
        }
        if (this.fileListAdapter != null) {
            this.fileListAdapter.release();
        }
        TransferService.setTransferring(this, -1);
        // As on the receiving side, the main screen shows the last result in its result dialog.
        for (FileCatalog.ResultCallback listener : FileCatalog.getInstance().callbacks) {
            listener.onResult(this.shareResult);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // Negative values are ignored and the default 0 reloads the list. Any other value
            // reconnects; openScanScreen passes 1 through ScanActivity, which selects that branch.
            int scanType = intent.getIntExtra("scan_type", 0);
            if (scanType >= 0) {
                this.userDisconnect = true;
                setReconnectVisible(this.loadingFlag);
                if (scanType == 0) {
                    updateStatus(false, this.lastTotalSize);
                    startLoad(FileCatalog.getInstance().groupByType(), true, 1);
                    return;
                }
                if (this.dialog != null) {
                    this.dialog.dismiss();
                }
                // Needed because startConnect reads getIntent(); without it the previous ssid and
                // password would be reused.
                setIntent(intent);
                startConnect();
            }
        }
    }

    /**
     * Connects with the ssid and password of the last scan, as onNewIntent and the reconnect
     * button do.
     */
    public void startConnect() {
        // Passing false shows the connecting layout and sets loadingFlag to true.
        setRetryEnabled(false);
        connectFromIntent(getIntent());
        startProgressTimer();
    }

    /**
     * Reads the extras into the fields in every case, but connects only once a presenter exists.
     * Each call takes a controller from WifiApManager.
     */
    public final void connectFromIntent(Intent intent) {
        this.password = intent.getStringExtra("password");
        this.ssid = intent.getStringExtra("ssid");
        boolean reconnect = intent.getBooleanExtra("reconnect", false);
        SendPresenter presenter = this.connector;
        if (presenter != null) {
            // The reconnect extra is stored as the presenter's isSending flag.
            presenter.isSending = reconnect;
            String targetSsid = this.ssid;
            String shareKey = this.password;
            presenter.controller = WifiApManager.getInstance().initWifiAp(presenter.context);
            // An empty password selects the open network type
            HotspotConfig config;
            // Example: ssid "Share_x" with password "" builds type 17; with "pw" it builds type
            // 19.
            if (TextUtils.isEmpty(shareKey)) {
                config = new HotspotConfig(targetSsid, 17);
            } else {
                config = new HotspotConfig(targetSsid, 19);
            }
            config.ssid = targetSsid;
            // The password travels in the config's title field.
            config.title = shareKey;
            app.transfer.core.SendManager controller = presenter.controller;
            // Wraps the presenter so that the controller's callbacks reach it.
            controller.clientHandler = new SendPresenterRef(presenter);
            controller.sessionId = System.currentTimeMillis();
            Logger.info("WifiAPImpl", "*** connect ****");
            VeldanoEventForwarder engine = controller.eventForwarder;
            // The same session timestamp is stamped on the task.
            long connectTime = controller.sessionId;
            TaskProcessorChannel channel = engine.processorChannel;
            ChannelTask task = new ChannelTask();
            String connectInfo = "Connect to SSID: " + config.ssid + " - sharekey: " + config.title;
            task.type = 32;
            task.timestamp = connectTime;
            task.forwarder = engine;
            task.config = config;
            task.active = true;
            // The task carries the forwarder, the config and the timestamp, and is queued on the
            // forwarder's processor channel.
            channel.processor.submit(task);
        }
    }

    public final void startProgressTimer() {
        // Each call resets the bar to 0 and Loading, so a reconnect restarts it.
        this.progressBar.setProgress(0);
        this.progressBar.setStatus(CircleProgressBar.Status.Loading);
        // Cancels the earlier timer so that only one ticks at a time.
        if (this.progressTimer != null) {
            this.progressTimer.cancel();
        }
        this.progressTimer = new Timer();
        this.progressTask = new ProgressTask(this);
        // One tick every 300 ms, each adding 1. Going from 0 to 90 takes 90 ticks, about 27
        // seconds.
        this.progressTimer.schedule(this.progressTask, 0L, 300L);
    }

    @Override
    public void updateProgress(long transferred, long total, float speed) {
        updateProgressViews(transferred, total, speed);
    }

    public void onStatusChanged(int status) {
    }

    @Override
    public void showMessage(String deviceName) {
        // The session key changes only for a non-empty name, but the title always changes; a null
        // name is formatted as "null".
        if (this.transferSession != null && !TextUtils.isEmpty(deviceName)) {
            this.transferSession.key = deviceName;
        }
        this.centerTitle.setText(String.format(getString(R.string.send_to), deviceName));
    }

    @Override
    public void showTransfer(ShareResult shareResult) {
        this.shareResult = shareResult;
        this.userDisconnect = false;
        // Uses the result's totalBytes when a result is present, otherwise the last known total.
        updateStatus(true, this.shareResult != null ? this.shareResult.totalBytes : this.lastTotalSize);
    }

    @Override
    @SuppressLint("WrongConstant")
    public void setRetryEnabled(boolean enabled) {
        // loadingFlag is always the inverse of enabled. Enabling also hides the reconnect control.
        this.loadingFlag = !enabled;
        if (enabled) {
            setReconnectVisible(false);
        }
        // Enabled shows the send layout; disabled shows the connecting layout.
        this.connectLayout2.setVisibility(enabled ? View.GONE : View.VISIBLE);
        this.sendLayout2.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPresenterDestroyed() {
    }

    @Override
    @SuppressLint("WrongConstant")
    public void onCancel() {
        // Marks the screen as loading and shows the reconnect control, so the user can reconnect
        // without leaving.
        this.userDisconnect = false;
        this.loadingFlag = true;
        StatisticsQueue.getInstance().enqueueSimpleEvent("send", "send_disconnect_passive", false);
        Toast.makeText(this, R.string.disconnect, Toast.LENGTH_LONG).show();
        setReconnectVisible(true);
    }

    @Override
    public void onDisconnect() {
        // The event is logged only while userDisconnect is still true.
        if (this.userDisconnect) {
            StatisticsQueue.getInstance().enqueueSimpleEvent("send", "send_disconnect", false);
        }
        SendPresenter presenter = this.connector;
        if (presenter != null && presenter.transferReady) {
            FileCatalog.getInstance().rescan();
        } else {
            FileCatalog.getInstance().scanRequests.clear();
        }
        if (this.dialog != null) {
            this.dialog.dismiss();
        }
        // Resets receive data, prepares the sender, releases the connection and client handler of
        // WifiApManager's controller, and closes the history database before finishing.
        ReceiveDataCenter.getInstance().reset();
        SendManager.getInstance().prepareSend();
        app.transfer.core.SendManager controller = WifiApManager.getInstance().initWifiAp(TransferApplication.instance);
        if (controller != null) {
            controller.releaseConnection();
            controller.clientHandler = null;
        }
        HistoryDbOperator.getInstance().close();
        finish();
    }

    @Override
    public void onFinish() {
        // Called when storage runs out; shows a toast and closes the screen.
        CommonUtils.showToast(R.string.txt_storage_not_enough);
        finish();
    }

    public void onTransferPaused() {
    }

    @Override
    public void onBackPressed() {
        int message;
        if (this.userDisconnect) {
            StatisticsQueue.getInstance().enqueueSimpleEvent("send", "send_disconnect_show", false);
            message = R.string.normal_dialog_disconnect;
        } else {
            message = R.string.normal_dialog_disconnect_conform;
        }
        // Passing this activity as the callback routes the dialog's buttons to its onDisconnect
        // and onContinue.
        showDialog(this, getString(message), 0);
    }

    @Override
    public void onContinue() {
        if (this.userDisconnect) {
            StatisticsQueue.getInstance().enqueueSimpleEvent("send", "send_disconnect_send_continue", false);
        }
        this.dialog.dismiss();
    }

    @Override
    public void onRetry() {
    }

    @Override
    public void onThumbnailsReady() {
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.fileListAdapter != null) {
            // Refreshes the special apps in the list on every resume.
            this.fileListAdapter.refreshSpecialApps();
        }
    }

    @Override
    public void openScanScreen() {
        Intent intent = new Intent(this, ScanActivity.class);
        // ScanActivity copies both extras into the SendActivity intent it starts, so onNewIntent
        // takes the reconnect branch.
        intent.putExtra("scan_type", 1);
        intent.putExtra("reconnect", true);
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.back) {
            onBackPressed();
        } else if (id == R.id.continue_send) {
            // Opens the main screen with start_main 1 and leaves this screen open.
            StatisticsQueue.getInstance().enqueueSimpleEvent("send", "send_again", false);
            Intent intent = new Intent(this, TransferMainActivity.class);
            intent.putExtra("start_main", 1);
            startActivity(intent);
        }
    }

    // Advances the connecting progress up to 90% while waiting for the connection
    public class ProgressTask extends TimerTask {
        public ProgressTask(SendActivity sendActivity) {
        }

        @Override
        public void run() {
            int progress = SendActivity.this.progressBar.getProgress();
            // At 90 it cancels both the timer and itself, leaving the bar at 90.
            if (progress >= 90) {
                if (SendActivity.this.progressTimer != null) {
                    SendActivity.this.progressTimer.cancel();
                }
                if (SendActivity.this.progressTask != null) {
                    SendActivity.this.progressTask.cancel();
                    return;
                }
                return;
            }
            SendActivity.this.progressBar.setProgress(progress + 1);
        }
    }
}
