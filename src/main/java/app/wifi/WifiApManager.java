/*
 * Drives Wi-Fi client and hotspot operations for transfers by wrapping WifiAdmin for the station
 * side and WifiApAdmin for the hotspot side. Hotspot open and close requests are polled on
 * executor threads, and their outcome is posted as a message code to a caller's Handler: 2/3 for
 * open, 5/7 for close. Broadcast receivers are registered in pairs of register and unregister
 * methods guarded by flags. Share-circle hotspots found in scan results are collected into
 * foundCircles. Below Android O, saveWifiState captures the mobile data, Wi-Fi and hotspot state
 * so that restoreWifiState can later put it back. The connectFinished flag and lastSsid are shared
 * with ConnectWaiter and RssiHandler.
 */
package app.wifi;

import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import app.wifi.hotspot.WifiApConfigs;
import app.transfer.log.TransferLog;
import app.transfer.data.HotspotConfig;
import app.transfer.data.TaskItem;
import app.util.AppUtils;
import app.wifi.callback.WifiResultCallback;
import app.wifi.receiver.BroadcastForwardReceiver;
import app.wifi.receiver.RssiChangeReceiver;
import app.wifi.receiver.WifiApStateReceiver;
import app.wifi.receiver.WifiStateReceiver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WifiApManager {

    // 底层wifi
    public WifiAdmin wifiWrapper;
    // 低层热点
    public WifiApAdmin apController;
    /**
     * Used to register receivers and to reach the main looper for result Handlers.
     */
    public Context context;


    // 热点状态恢复
    public class WifiStateBackup {
        /**
         * Runs on the main looper and turns the hotspot result codes from openApIfNeeded (2/3) and
         * closeAp (5/7) into calls on restoreCallback.
         */
        public RestoreHandler restoreHandler = new RestoreHandler(Looper.getMainLooper());

        // 回调函数
        public WifiResultCallback restoreCallback;

        // 网络配置保存
        public boolean wasMobileDataEnabled;
        public boolean wasWifiEnabled;
        /**
         * Network to re-enable once the hotspot is off; -1 when Wi-Fi was off or no connection
         * info with an SSID was read.
         */
        public int savedNetworkId;
        // 热点配置保存
        public boolean wasApEnabled;
        /**
         * Hotspot configuration read in save and written back first in restore.
         */
        public WifiConfiguration savedConfig;

        /**
         * 恢复wifi环境
         */
        public class RestoreHandler extends Handler {
            public RestoreHandler(Looper looper) {
                super(looper);
            }

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // The hotspot is now off. If Wi-Fi had been on, the saved network is
                    // re-enabled, otherwise Wi-Fi is switched off. onSuccess is called in both
                    // cases, even when enableNetwork returned false and only a log line records
                    // it.
                    case 5: // 关闭热点成功
                        if (wasWifiEnabled) {
                            TransferLog.logError("成功恢复Ap为关闭状态");
                            if (!getOuter().wifiWrapper.enableNetwork(savedNetworkId)) {
                                TransferLog.logError("Wifi 环境恢复失败");
                            }
                        } else {
                            getOuter().wifiWrapper.closeWifi();
                        }
                        if (restoreCallback != null) {
                            restoreCallback.onSuccess();
                        }
                        break;
                    case 7: // 关闭热点失败
                        if (restoreCallback != null) {
                            TransferLog.logError("恢复Ap为关闭状态失败");
                            restoreCallback.onFailure();
                        }
                        break;
                    case 2: // 打开热点成功
                        if (restoreCallback != null) {
                            restoreCallback.onSuccess();
                        }
                        break;
                    case 3: // 打开热点失败
                        if (restoreCallback != null) {
                            restoreCallback.onFailure();
                        }
                        break;
                }
            }
        }

        /**
         * 获取当前正在运行的wifi环境
         */
        void save() {
            // Overwrites every saved field on each call, so a later save replaces an earlier one.
            TransferLog.logError("----- save the phone state. -----");
            // Mobile Data 使用状态
            wasMobileDataEnabled = getOuter().apController.getMobileDataEnabled();
            wasApEnabled = getOuter().apController.isWifiApEnabled();
            savedConfig = getOuter().apController.getWifiApConfig();
            wasWifiEnabled = getOuter().wifiWrapper.isWifiEnabled();
            // A network id is kept only when Wi-Fi is enabled, its state reads ENABLED and the
            // connection info has an SSID; every other path ends at -1.
            if (wasWifiEnabled) {
                WifiManager manager = getOuter().wifiWrapper.wifiManager;
                if (manager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
                    WifiInfo info = manager.getConnectionInfo();
                    if (info != null && info.getSSID() != null) {
                        WifiInfo current = getOuter().wifiWrapper.wifiManager.getConnectionInfo();
                        // Connection info is read a second time; if that read returns null, the
                        // saved id is 0.
                        savedNetworkId = current != null ? current.getNetworkId() : 0;
                        return;
                    }
                }
            }
            savedNetworkId = -1;
        }

        /**
         * 恢复之前保存的wifi环境
         */
        void restore(WifiResultCallback callback) {
            TransferLog.logError("----- Restore the phone state. -----");
            // Stored so that restoreHandler can report the asynchronous hotspot result later.
            restoreCallback = callback;
            // Mobile data is switched back on only if it had been on; if it had been off, its
            // current state is left unchanged.
            if (wasMobileDataEnabled && !getOuter().apController.setMobileDataEnabled(wasMobileDataEnabled)) {
                if (restoreCallback != null) {
                    restoreCallback.onFailure();
                }
                // The caller has its result; the AP state below is still restored, unreported.
                restoreCallback = null;
            }
            // 恢复热点配置
            try {
                // Exceptions are only logged, so the on/off state below is still restored even
                // when writing the config fails.
                getOuter().apController.setWifiApConfig(savedConfig);
            } catch (Exception e) {
                TransferLog.logError(Log.getStackTraceString(e));
            }
            try {
                // 恢复热点开关状态
                if (wasApEnabled) {
                    TransferLog.logError("恢复Ap为打开状态");
                    getOuter().openApIfNeeded(savedConfig, false, restoreHandler);
                } else {
                    TransferLog.logError("恢复Ap为关闭状态");
                    getOuter().closeAp(restoreHandler);
                }
            } catch (Exception e) {
                TransferLog.logError(Log.getStackTraceString(e));
                if (restoreCallback != null) {
                    restoreCallback.onFailure();
                }
            }
        }

        private WifiApManager getOuter() {
            return WifiApManager.this;
        }
    }

    /**
     * Null until the first saveWifiState below Android O; restoreWifiState does nothing while it
     * is null.
     */
    public WifiStateBackup wifiStateBackup;

    /**
     * 恢复之前的 wifi 状态
     */
    public void restoreWifiState(final WifiResultCallback callback) {
        // From Android O on, nothing is ever saved, so restore fails at once; callback must be
        // non-null here. Below O with no backup, the callback gets no call at all.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            callback.onFailure();
            return;
        }
        if (wifiStateBackup != null) {
            TransferLog.logError("restoreWifiState  .");
            wifiStateBackup.restore(callback);
        }
    }

    /**
     * 保存当前 wifi 状态
     */
    public void saveWifiState() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return;
        }
        // The backup is created once and reused; save() refreshes its fields each time.
        if (wifiStateBackup == null) {
            TransferLog.logError("saveWifiState");
            wifiStateBackup = new WifiStateBackup();
        }
        wifiStateBackup.save();
    }

    /**
     * receiver
     */
    public RssiChangeReceiver rssiReceiver;
    public WifiApStateReceiver apStateReceiver;

    /**
     * Two separate receivers listen to the same network-state action, one for connecting and one
     * for searching, so each flow can unregister its own without affecting the other.
     */
    public WifiStateReceiver connectReceiver;
    public WifiStateReceiver searchStateReceiver;
    public BroadcastForwardReceiver scanResultsReceiver;

    /**
     * Each flag is checked and cleared by its unregister method before unregisterReceiver runs, so
     * repeated unregister calls are no-ops and a throwing call still leaves the flag false.
     */
    public boolean createApRegistered = false;
    public boolean rssiRegistered = false;
    public boolean connectRegistered = false;
    public boolean searchRegistered = false;
    /**
     * Read without the lock by ConnectWaiter's loop on another thread, hence volatile;
     * tryStartConnect reads and sets it.
     */
    public volatile boolean connectFinished = false;

    /**
     * Keyed by raw scan SSID; cleared at the start of each scan pass that has results.
     */
    public Map<String, HotspotConfig> foundCircles;

    public KeepAliveThread keepAliveThread = null;

    /**
     * Register methods do not check their flag. Unregister before registering again, since the
     * fields are overwritten and only the receivers they currently hold are unregistered.
     */
    public synchronized void registerSearchReceivers(Handler resultHandler) {
        searchStateReceiver = new WifiStateReceiver(resultHandler);
        scanResultsReceiver = new BroadcastForwardReceiver(resultHandler);
        context.registerReceiver(searchStateReceiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        context.registerReceiver(scanResultsReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        searchRegistered = true;
        TransferLog.logError("Registe Search Service.");
    }

    /**
     * Synchronized with the register methods so the flag and the receiver fields change together;
     * exceptions from unregisterReceiver are logged, not thrown.
     */
    public synchronized void unregisterSearchReceivers() {
        try {
            if (searchRegistered) {
                searchRegistered = false;
                context.unregisterReceiver(searchStateReceiver);
                context.unregisterReceiver(scanResultsReceiver);
                TransferLog.logError("Unregiste Search Service.");
            }
        } catch (Exception e) {
            TransferLog.logError(Log.getStackTraceString(e));
        }
    }

    /**
     * The ssid is handed to the receiver, and results go to resultHandler; unregisterRssiReceiver
     * is also called from ConnectWaiter and RssiHandler.
     */
    public synchronized void registerRssiReceiver(Handler resultHandler, String ssid) {
        rssiReceiver = new RssiChangeReceiver(resultHandler, ssid);
        context.registerReceiver(rssiReceiver, new IntentFilter(WifiManager.RSSI_CHANGED_ACTION));
        rssiRegistered = true;
        TransferLog.logError("Registe Connect Service.");
    }

    public synchronized void unregisterRssiReceiver() {
        try {
            if (rssiRegistered) {
                rssiRegistered = false;
                context.unregisterReceiver(rssiReceiver);
                TransferLog.logError("Unregiste RSSI Service.");
            }
        } catch (Exception e) {
            TransferLog.logError(Log.getStackTraceString(e));
        }
    }

    /**
     * Registered by the action string for hotspot state changes.
     */
    public synchronized void registerCreateApReceiver(Handler resultHandler) {
        apStateReceiver = new WifiApStateReceiver(resultHandler);
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
        context.registerReceiver(apStateReceiver, filter);
        createApRegistered = true;
        TransferLog.logError("Registe Create Ap Service.");
    }

    public synchronized void unregisterCreateApReceiver() {
        try {
            if (createApRegistered) {
                createApRegistered = false;
                context.unregisterReceiver(apStateReceiver);
                TransferLog.logError("Unregiste Create Ap Service.");
            }
        } catch (Exception e) {
            TransferLog.logError(Log.getStackTraceString(e));
        }
    }

    public synchronized void registerConnectReceiver(Handler resultHandler) {
        connectReceiver = new WifiStateReceiver(resultHandler);
        context.registerReceiver(connectReceiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        connectRegistered = true;
        TransferLog.logError("Registe Connect Service.");
    }

    public synchronized void unregisterConnectReceiver() {
        try {
            if (connectRegistered) {
                connectRegistered = false;
                context.unregisterReceiver(connectReceiver);
                TransferLog.logError("Unregiste Connect Service.");
            }
        } catch (Exception e) {
            TransferLog.logError(Log.getStackTraceString(e));
        }
    }

    /**
     * One-shot claim: the first caller after connectFinished was false gets true and sets the
     * flag, and every later caller gets false until the flag is reset. Example: if ConnectWaiter
     * and RssiHandler both detect success, only the first one to get here sends 259.
     */
    public synchronized boolean tryStartConnect() {
        if (connectFinished) {
            return false;
        }
        connectFinished = true;
        return true;
    }

    // 本地热点
    public WifiManager wifiManager;
    /**
     * Only used on Android O and above: closeAp closes it and sets it to null.
     */
    public WifiManager.LocalOnlyHotspotReservation hotspotReservation;

    /**
     * Sleeps in 500 ms steps forever; an interrupt is only printed and the loop continues.
     */
    public class KeepAliveThread extends Thread {
        public List<WifiManager.LocalOnlyHotspotReservation> reservations = new ArrayList<>();

        @Override
        public void run() {
            super.run();
            while (true) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * The hotspot close runs asynchronously with a Handler that ignores its result, so Wi-Fi is
     * switched on without waiting for the hotspot to stop.
     */
    public void openWifi() {
        TransferLog.logError("==============================openWifi================================");
        if (apController.isWifiApEnabled()) {
            closeAp(new Handler(context.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                }
            });
        }
        wifiWrapper.openWifi();
    }

    public void closeAp(final Handler resultHandler) {
        // On Android O and above, 5 is sent before the reservation is closed. If no reservation is
        // held, no message is sent at all.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (hotspotReservation != null) {
                // 关闭旧的热点
                TransferLog.logError("==============Close Local Hot AP================");
                resultHandler.sendEmptyMessage(5); // 成功
                hotspotReservation.close();
                hotspotReservation = null;
            }
        } else {
            if (apController.isWifiApEnabled()) {
                apController.setWifiApEnabled(null, false);
                AppUtils.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        boolean suc = false;
                        // Up to 50 checks 100 ms apart (about 5 s). Success needs stateMap to map
                        // the current state to DISABLED; after 50 failed checks, 7 is sent.
                        for (int i = 0; i < 5000; i += 100) {//5秒超时
                            TransferLog.logError("等待Ap停止");
                            if (WifiApConfigs.stateMap.get(apController.getWifiApState()) == WifiApConfigs.ApState.DISABLED) {
                                suc = true;
                                break;
                            }
                            try {
                                Thread.sleep(100);
                            } catch (Exception e) {
                                TransferLog.logError(Log.getStackTraceString(e));
                            }
                        }
                        if (suc) {
                            TransferLog.logError("成功停止Ap");
                            resultHandler.sendEmptyMessage(5);
                        } else {
                            TransferLog.logError("停止Ap失败");
                            resultHandler.sendEmptyMessage(7);
                        }
                    }
                });
            } else {
                // Already off, so success is reported at once without polling.
                TransferLog.logError("Ap已经是关闭状态，返回成功");
                resultHandler.sendEmptyMessage(5);
            }
        }
    }

    /**
     * @param netName     网络名称
     * @param password    密码
     * @param type        加密方式
     * @param disableData 是否关闭3g4g
     * @param resultHandler 结果回调
     */
    public void openApBySsid(String netName, String password, int type, boolean disableData, final Handler resultHandler) {
        TransferLog.logError("Open ap ssid: " + netName);
        WifiConfiguration config = WifiApConfigs.createConfiguration(netName, password, type, "ap");

        openApIfNeeded(config, disableData, resultHandler);
    }

    /**
     * @param config      热点配置
     * @param disableData 是否关闭3g4g
     * @param resultHandler 结果回调
     * 检查之前的热点状态，决定是否打开热点，如果没有则直接打开
     */
    public void openApIfNeeded(WifiConfiguration config, boolean disableData, final Handler resultHandler) {
        // Mobile data is only switched off here, and only when asked and currently on; restore
        // switches it back on.
        if (disableData) {
            if (apController.getMobileDataEnabled()) {
                apController.setMobileDataEnabled(false);
            }
        }

        WifiConfiguration current = apController.getWifiApConfig();
        // The assignment also caches the mapped state in apController.apState. Any state other
        // than ENABLED, including an unmapped one (null), leads straight to opening.
        if ((apController.apState = WifiApConfigs.stateMap.get(apController.getWifiApState())) != WifiApConfigs.ApState.ENABLED) {
            openApAndWait(config, resultHandler);
        } else {
            // The hotspot is already on with the same SSID once quotes are removed ("\"Circle\""
            // equals Circle), so success is reported without reopening; other config fields are
            // not compared.
            if (current != null && current.SSID != null && config.SSID != null && current.SSID.replaceAll("\"", "").equals(config.SSID.replaceAll("\"", ""))) {
                TransferLog.logError("Same ssid Ap is already opened.");
                resultHandler.sendEmptyMessage(2);
                return;
            } else {
                // 如果热点不一致，需要关闭热点再创建新的

                Handler handler = new Handler(context.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        switch (msg.what) {
                            case 5:
                                openApAndWait(config, resultHandler);
                                break;
                            case 7:
                                resultHandler.sendEmptyMessage(3);
                        }
                    }
                };
                closeAp(handler);
            }
        }
    }

    /**
     * @param config 热点配置
     * @param resultHandler 结果回调
     * 打开热点并等待开启完成
     */
    public void openApAndWait(WifiConfiguration config, final Handler resultHandler) {
        // If the enable request returns false, 3 is sent at once with no polling.
        boolean ret = apController.setWifiApEnabled(config, true);
        if (ret) {
            AppUtils.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    boolean enabled = false;
                    // 15 checks 1 s apart (about 15 s); each check comes before its sleep, so the
                    // first check happens right after the request.
                    for (int i = 0; i < 15000; i += 1000) {// 15s超时
                        if (apController.isWifiApEnabled()) {
                            enabled = true;
                            TransferLog.logDebug("Enable wifi Ap succeed.");
                            break;
                        }

                        try {
                            Thread.sleep(1000);
                        } catch (Exception e) {
                            TransferLog.logError(Log.getStackTraceString(e));
                        }
                    }

                    if (enabled) {
                        TransferLog.logError("Open ap successfully");
                        resultHandler.sendEmptyMessage(2);
                    } else {
                        TransferLog.logError("Open ap failed. Time out!");
                        resultHandler.sendEmptyMessage(3);
                    }
                }
            });
        } else {
            TransferLog.logError("Open ap failed. direct failed after setwifiapenable");
            resultHandler.sendEmptyMessage(3);
        }
    }

    /**
     * Must hold the target SSID, without quotes, before a ConnectWaiter starts, because that
     * thread compares the connected SSID against it.
     */
    public String lastSsid;

    /**
     * 检测wifi列表
     */
    public Collection<HotspotConfig> scanShareCircles(Handler scanHandler) {
        // Reads the results of the last scan and caches them on wifiWrapper.scanResults.
        List<ScanResult> results = wifiWrapper.wifiManager.getScanResults();
        wifiWrapper.scanResults = results;
        ArrayList<HotspotConfig> tasks = new ArrayList<>();
        if (results != null) {
            // A null or empty scan leaves foundCircles as it was, but the returned and sent list
            // is empty.
            if (results.size() > 0) {
                TransferLog.logError("refreshShareCircleList... get wifi list");
                foundCircles.clear();
                for (ScanResult result : results) {
                    // SSIDs that parseShareCircleSsid cannot turn into a TaskItem are skipped.
                    TaskItem taskItem = AppUtils.parseShareCircleSsid(result.SSID);
                    if (taskItem != null) {
                        TransferLog.logDebug("shareCircleName: " + taskItem.name + " - SSID: " + result.SSID
                                + " - appInfo: " + AppUtils.apConfig.appName);
                        String shareCircleName;
                        shareCircleName = taskItem.name;

                        // 根据 capabilities 判断加密方式
                        int authType = result.capabilities.toLowerCase().contains("wpa") ? 19
                                : result.capabilities.toLowerCase().contains("wep") ? 18 : 17;
                        HotspotConfig hotspotConfig = new HotspotConfig(taskItem.name, authType);

                        hotspotConfig.ssid = result.SSID;
                        hotspotConfig.title = AppUtils.generateSharedKey(hotspotConfig.path);
                        TransferLog.logError("Found WifiAP " + hotspotConfig.path
                                + " created by " + AppUtils.apConfig.appName);

                        // Keyed by SSID, so several access points with the same name collapse to
                        // one entry, and the last one seen wins.
                        foundCircles.put(result.SSID, hotspotConfig);
                    }
                }

                if (foundCircles.size() > 0) {
                    // The list is rebuilt from the map values, and contains drops entries that
                    // HotspotConfig.equals treats as duplicates.
                    tasks.clear();
                    if (foundCircles.size() > 0) {
                        for (HotspotConfig task : foundCircles.values()) {
                            if (!tasks.contains(task)) {
                                tasks.add(task);
                            }
                        }
                    }
                }
            }
        }
        // Sent whenever a handler is given, even when the list is empty; msg.obj is the same list
        // that is returned.
        if (scanHandler != null) {
            Message msg = new Message();
            msg.what = 771;
            msg.obj = tasks;
            scanHandler.sendMessage(msg);
            TransferLog.logError("InSearch, New Scanresult is OK.");
        }
        // 3秒后重新扫描
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    TransferLog.logError(Log.getStackTraceString(e));
                }
                wifiWrapper.startScan();
            }
        }).start();
        return tasks;
    }

    /**
     * foundCircles is a ConcurrentHashMap because it is filled here and read from other threads.
     */
    public WifiApManager(Context context) {
        this.context = context;
        wifiWrapper = new WifiAdmin(context);
        apController = new WifiApAdmin(this.context);
        foundCircles = new ConcurrentHashMap<>();
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        hotspotReservation = null;
        TransferLog.logError("------ Clear FoundShareCircles.");
    }

}
