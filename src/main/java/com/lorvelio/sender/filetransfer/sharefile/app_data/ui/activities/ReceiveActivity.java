/*
 * Shows the receiving side's file list and progress once a sender has connected. onCreate builds
 * the list from the manifest held by ReceiveDataCenter and wires a ReceivePresenter and its
 * ReceiveHandler to the adapter and to this view. Later data arrives through onDeviceListLoaded,
 * which either rebuilds the adapter from the catalog's scan requests or appends one section to it.
 * The transferActive flag is set on creation and on a new intent, and cleared by showTransfer and
 * onSenderDisconnected; it decides whether disconnect events are logged and which exit message
 * onBackPressed shows. onDestroy detaches the presenter from ReceiveManager and SendManager and
 * hands the saved ShareResult to the FileCatalog callbacks.
 */
package com.lorvelio.sender.filetransfer.sharefile.app_data.ui.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.collection.LongSparseArray;

import app.util.AppUtils;
import app.util.CommonUtils;

import com.lorvelio.sender.filetransfer.sharefile.R;
import com.lorvelio.sender.filetransfer.sharefile.app_data.service.TransferService;

import app.transfer.data.BaseTask;
import app.transfer.data.HotspotConfig;
import app.transfer.data.UserInfo;
import app.transfer.log.TransferLog;
import app.cache.task.ReceiveDataCenter;
import app.cache.task.ReceiveManager;
import app.cache.task.SendManager;
import app.recorder.callback.ProgressListener;
import app.ui.callback.ReceiveBitmapCallback;
import app.ui.callback.ReceiveSpanSizeLookup;
import app.ui.activities.SendProgressActivity;
import app.filetransfer.adapter.ReceiveListAdapter;
import app.filetransfer.util.FileTask;
import app.files.list.FileCatalog;
import app.dialog.DialogCallback;
import app.dialog.HotpotDialog;
import app.share.model.FileInfo;
import app.share.model.ItemGroup;
import app.share.model.HotspotInfo;
import app.share.model.ShareResult;
import app.loader.ReceivePresenter;
import app.loader.WifiStateMonitor;
import app.tasks.IconLoadTask;
import ui.view.TransferView;
import d.c.a.a.a.b.i.wifi.WifiHotspotManager;
import app.filetransfer.stats.StatisticsQueue;
import app.filetransfer.stats.StringHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ReceiveActivity extends SendProgressActivity implements View.OnClickListener, DialogCallback,
        WifiStateMonitor.WifiStateListener, TransferView, ProgressListener {

    /**
     * Created in onCreate with this screen as its listener; onDestroy unregisters it only when it
     * exists.
     */
    public WifiStateMonitor wifiStateMonitor;
    public ReceiveListAdapter adapter;
    /**
     * Static, so all instances share it: onCreate sets it true and onDestroy sets it false, so it
     * reflects the most recent of those calls rather than any single screen.
     */
    public static boolean isActive = false;
    // Cleared once a transfer has been shown or the sender dropped the connection
    public boolean transferActive = true;

    /**
     * Holds the list adapter and a ReceiveHandler built from that adapter and this view;
     * onDeviceListLoaded points both at a new adapter when it rebuilds the list, and onDestroy
     * detaches the presenter from the managers.
     */
    public ReceivePresenter presenter;
    public HotspotInfo hotpotInfo;
    public IconLoadTask iconLoadTask;

    /**
     * If no hotspot is on, receiving stops at once and restarts 1000 ms later through a Handler
     * bound to the calling thread's looper, so this must run on a thread with a looper, such as
     * the main thread. The hotspot dialog is then shown whether or not a restart was scheduled.
     */
    public final synchronized void reconnect() {
        boolean isWifiAp = WifiHotspotManager.getInstance().isHotspotEnabled();
        if (!isWifiAp) {
            ReceiveManager.getInstance().stop();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // isCreating is read when the delayed task runs, not when it is posted, so a
                    // creation started during the delay suppresses the restart, as does a destroy.
                    if (!ReceiveActivity.this.isCreating && !ReceiveActivity.this.destroyed) {
                        ReceiveManager.getInstance().startReceive(ReceiveActivity.this, ReceiveActivity.this);
                    }
                }
            }, 1000);
        }

        // The dialog is created once and then reused; when it already exists and is hidden, only
        // hasInfo and info are refreshed, so hasInfo reflects the hotspot state at this call.
        if (this.hotpotDialog == null || !this.hotpotDialog.isShowing()) {
            if (this.hotpotDialog == null) {
                this.hotpotDialog = new HotpotDialog(this);
                this.hotpotDialog.mode = 0;
                this.hotpotDialog.host = this;
            }

            this.hotpotDialog.hasInfo = isWifiAp;
            this.hotpotDialog.info = this.hotpotInfo;
            this.hotpotDialog.show();
        }
    }


    @Override
    public void onDeviceListLoaded(LongSparseArray<List<? extends FileInfo>> appResult, boolean reload, int type, long totalSize) {
        ItemGroup group;
        // A null or empty result is ignored completely, and the status is not updated.
        if (appResult != null && appResult.size() != 0) {
            String userName = ReceiveDataCenter.getInstance().userName;
            FileCatalog catalog = FileCatalog.getInstance();
            if ( catalog == null){
                throw null;
            }
            // The group gets its own copy of the catalog's itemsByKey map, so later changes to the
            // catalog's map are not seen through the group.
            HashMap map = new HashMap(catalog.itemsByKey);
            group = new ItemGroup(appResult, type, userName, map);
            SendManager.getInstance().ready = true;
            FileCatalog.getInstance().scanFolder(group);
            // The full section list is rebuilt from every scan request when there is no adapter
            // yet or when the group has no items. Otherwise only this group's section is appended
            // to the existing adapter.
            if (this.adapter == null || group.items.isEmpty()) {
                List<FileTask> mappedFiles = catalog.buildSections(getBaseContext(), catalog.scanRequests);
                this.adapter = new ReceiveListAdapter(this, mappedFiles, this.recyclerView);
                this.adapter.statsContext = new StringHolder("receive");
                this.recyclerView.setAdapter(this.adapter);
                ((ReceivePresenter.ReceiveHandler) this.presenter.handler).adapter = this.presenter.adapter = this.adapter;
            } else {
                List<FileTask> mappedFiles = new ArrayList();
                FileCatalog.getInstance().addSection(getBaseContext(), mappedFiles, group, true);
                this.adapter.addItems(mappedFiles);
            }

            // Passes false here, while showTransfer passes true with the result's byte count.
            this.updateStatus(false, totalSize);
        }
    }


    @Override
    public void onCreateFailed() {
        CommonUtils.showToast(AppUtils.appContext.getString(R.string.txt_create_hotsopt_fail));
    }


    @Override
    public void onDisconnect() {
        // The disconnect event is logged only while the transfer still counts as active, that is,
        // before showTransfer or onSenderDisconnected cleared the flag.
        if (this.transferActive) {
            StatisticsQueue.getInstance().enqueueSimpleEvent("receive", "receive_disconnect", false);
        }
        SendManager.getInstance().prepareSend();
        ReceiveManager.getInstance().stop();
        FileCatalog.getInstance().rescan();
        if (this.dialog != null) {
            this.dialog.dismiss();
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            this.onBackPressed();
        } else if (id == R.id.continue_send) {
            StatisticsQueue.getInstance().enqueueSimpleEvent("receive", "send_to_sender", false);
            Intent intent = new Intent(this, TransferMainActivity.class);
            intent.putExtra("start_main", 0);
            startActivity(intent);
        } else if (id == R.id.reconnect) {
            StatisticsQueue.getInstance().enqueueSimpleEvent("receive", "receive_reconnect", false);
            this.reconnect();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_transfer_list);
        ReceiveActivity.isActive = true;
        super.bindViews();
        this.showPeerName(ReceiveDataCenter.getInstance().userName);
        this.continueButton.setOnClickListener(this);
        this.reconnectButton.setOnClickListener(this);
        this.backImage.setOnClickListener(this);
        // A GridLayoutManager asks its SpanSizeLookup how many columns each row spans, and here
        // that is ReceiveSpanSizeLookup.
        this.gridLayoutManager.mSpanSizeLookup = new ReceiveSpanSizeLookup(this);
        this.wifiStateMonitor = new WifiStateMonitor(this.getBaseContext(), this);

        FileCatalog currentCatalog = FileCatalog.getInstance();
        ReceiveDataCenter dataCenter = ReceiveDataCenter.getInstance();
        if (dataCenter == null) {
            throw null;
        }
        List<ItemGroup> scanRequests = new ArrayList<>();
        // Without a ready manifest, buildSections gets an empty request list, and rows appear only
        // when onDeviceListLoaded delivers data.
        if (dataCenter.manifestReady) {
            LongSparseArray categorizedInfos = dataCenter.getCategorizedInfos();
            String displayName = dataCenter.userName;
            scanRequests.add(new ItemGroup(categorizedInfos, 0, displayName));
        }
        List<FileTask> mappedFiles = currentCatalog.buildSections(this.getBaseContext(), scanRequests);
        this.adapter = new ReceiveListAdapter(this, mappedFiles, this.recyclerView);
        this.adapter.statsContext = new StringHolder("receive");
        ReceivePresenter presenter = this.presenter = new ReceivePresenter(this.adapter);
        presenter.view = this;
        ReceiveListAdapter transferListener = (ReceiveListAdapter) presenter.adapter;
        TransferView transferView = presenter.view;
        // view must already be assigned, because its value is read here and passed into
        // the handler; swapping the two lines would give the handler a null view.
        presenter.handler = new ReceivePresenter.ReceiveHandler(transferListener, transferView);

        this.recyclerView.setAdapter(this.adapter);
        this.recyclerView.setLayoutManager(this.gridLayoutManager);
        // Takes the first element of the list stored under "hotpotinfo_key"; ReceiveQrcodeActivity
        // stores a one-element list there.
        this.hotpotInfo = (HotspotInfo) this.getIntent().getParcelableArrayListExtra("hotpotinfo_key").get(0);

        // Transfer state 2 is set here and reset to -1 in onDestroy.
        TransferService.setTransferring(this, 2);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        ReceiveActivity.isActive = false;
        if (this.wifiStateMonitor != null) {
            this.wifiStateMonitor.unregister();
        }

        // The presenter is removed from ReceiveManager's and SendManager's listener lists and its
        // handler is dropped, so neither manager keeps it after destroy.
        if (this.presenter != null) {
            ReceivePresenter receivePresenter = this.presenter;
            if (receivePresenter.adapter == null) {
                throw null;
            }
            ReceiveManager receiveManager = ReceiveManager.getInstance();
            if (receiveManager.listeners.contains(receivePresenter)) {
                receiveManager.listeners.remove(receivePresenter);
            }
            // Cleared unconditionally here, whereas ReceiveQrcodeActivity clears it only when the
            // slot holds that screen.
            ReceiveManager.internalStateCallback = null;
            SendManager sendManager = SendManager.getInstance();
            if (sendManager.uiListeners.contains(receivePresenter)) {
                sendManager.uiListeners.remove(receivePresenter);
            }
            if(receivePresenter.handler != null) {
                receivePresenter.handler = null;
            }
        }
        // reconnect() registered this screen itself as a hotspot listener.
        ReceiveManager.getInstance().wifiAp.serverListeners.remove(this);

        if (this.adapter != null) {
            this.adapter.release();
        }
        TransferService.setTransferring(this, -1);
        // Hand the last transfer result to the registered listeners
        FileCatalog catalog = FileCatalog.getInstance();
        // showTransfer saves only results whose finished flag is false, and that saved result is
        // what each registered callback receives.
        ShareResult result = this.shareResult;
        if (catalog.callbacks.size() > 0) {
            for (FileCatalog.ResultCallback listener : catalog.callbacks) {
                listener.onResult(result);
            }
        }
    }

    @Override
    public void onContinue() {
        if (this.transferActive) {
            StatisticsQueue.getInstance().enqueueSimpleEvent("receive", "receive_disconnect_receive_continue", false);
        }

        this.dialog.dismiss();
    }

    @Override
    public void onHotspotCreated(BaseTask task) {
        // Only a HotspotConfig is handled. With hotpotInfo null, an empty HotspotInfo is made and
        // the task's ssid and title are not copied into it.
        if (task instanceof HotspotConfig) {
            String networkName = ((HotspotConfig) task).ssid;
            String password = ((HotspotConfig) task).title;
            if (this.hotpotInfo != null) {
                this.hotpotInfo.password = password;
                this.hotpotInfo.ssid = networkName;
            } else {
                this.hotpotInfo = new HotspotInfo();
            }

            // A still-running icon task is cancelled, so only the newest ssid and password reach
            // ReceiveBitmapCallback.
            if (this.iconLoadTask != null && this.iconLoadTask.getStatus() == AsyncTask.Status.RUNNING) {
                this.iconLoadTask.cancel(true);
            }

            this.iconLoadTask = new IconLoadTask(this.hotpotInfo.ssid, this.hotpotInfo.password, new ReceiveBitmapCallback(this));
            this.iconLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void updateProgress(long transferred, long total, float speed) {
        super.updateProgressViews(transferred, total, speed);
    }

    @Override
    public void onSenderConnected(UserInfo client) {
        if (this.hotpotDialog != null) {
            this.hotpotDialog.dismiss();
        }

        this.setReconnectVisible(false);
        this.loadingFlag = false;
        StatisticsQueue.getInstance().enqueueSimpleEvent("receive", "receive_connect_success", false);
    }

    @Override
    public void showTransfer(ShareResult result) {
        if (!result.finished) {
            this.shareResult = result;
        }

        this.transferActive = false;
        this.updateStatus(true, result.totalBytes);
    }

    @Override
    public void showStatus(String userName) {
        if (userName != null) {
            this.showPeerName(userName);
        }
    }

    /**
     * The title and the continue button are formatted with the same name; this is called from
     * onCreate and from showStatus when the name is non-null.
     */
    public final void showPeerName(String userName) {
        this.centerTitle.setText(String.format(this.getString(R.string.receive_from), userName));
        this.continueButton.setText(String.format(this.getString(R.string.send_to), userName));
    }

    @Override
    public void onSenderDisconnected() {
        this.transferActive = false;
        CommonUtils.showToast(R.string.disconnect);
        this.setReconnectVisible(true);
        // loadingFlag lets onNewIntent restore the reconnect button.
        this.loadingFlag = true;
        StatisticsQueue.getInstance().enqueueSimpleEvent("receive", "receive_disconnect_passive", false);
    }

    @Override
    public void onPresenterDestroyed() {
    }

    @Override
    public void onHotspotState(int state) {
        // 5: the wifi access point has been disabled
        if (state == 5) {
            TransferLog.logDebug("=======================WifiSwitchInterface.WIFI_AP_STATE_DISABLED");
            if (!this.finishedFlag) {
                this.reconnect();
            }
        }
    }

    @Override
    public void onRetry() {
    }

    @Override
    public void onThumbnailsReady() {
    }

    @Override
    public void onBackPressed() {
        // While the transfer is active, the plain disconnect message is shown and the show event
        // is logged; after that, the confirm message appears without logging.
        int message = this.transferActive ? R.string.normal_dialog_disconnect : R.string.normal_dialog_disconnect_conform;
        if (this.transferActive) {
            StatisticsQueue.getInstance().enqueueSimpleEvent("receive", "receive_disconnect_show", false);
        }
        this.showDialog(this, this.getString(message), 0);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        this.setReconnectVisible(this.loadingFlag);
        int transferType = intent.getIntExtra("transfer_type", 1);
        if (transferType >= 0) {
            this.startLoad(FileCatalog.getInstance().groupByType(), false, transferType);
            this.transferActive = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.adapter != null) {
            this.adapter.refreshSpecialApps();
        }
    }

    public void onStandby() {
    }
}
