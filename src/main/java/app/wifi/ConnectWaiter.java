/*
 * Polls the Wi-Fi state on a worker thread for up to 30 s until the device is connected, with a
 * nonzero IP, to the SSID in owner.lastSsid. Success or timeout goes to resultHandler. The result
 * is claimed through owner.tryStartConnect, so if another path has already reported, this thread
 * sends nothing and its loop stops because connectFinished is set.
 */
package app.wifi;

import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.os.Handler;
import android.util.Log;

import app.wifi.hotspot.WifiApConfigs;
import app.transfer.log.TransferLog;

/**
 * 等待连接成功
 */
public class ConnectWaiter implements Runnable {
    /**
     * Receives 259 on success or 261 on timeout, each at most once.
     */
    public final Handler resultHandler;
    /**
     * Re-enabled after dropping a connection to the wrong SSID or one without an IP.
     */
    public final int networkId;
    public final WifiApManager owner;

    @Override
    public void run() {
        // Milliseconds actually waited: only a sleep that is not interrupted adds its 100 ms, so
        // the loop runs for at least 300 full sleeps.
        int timeout = 0;
        // connectFinished is volatile and may be set by another thread, for example RssiHandler
        // winning tryStartConnect, which ends this loop on its next check.
        while (timeout < 30000 && !owner.connectFinished) {
            NetworkInfo.DetailedState state = owner.wifiWrapper.getNetworkState(owner.context);
            if (state != null && state == NetworkInfo.DetailedState.CONNECTED) {
                WifiInfo info = owner.wifiWrapper.wifiManager.getConnectionInfo();
                owner.wifiWrapper.wifiInfo = info;
                String ssid = info == null ? null : info.getSSID();
                // getSSID may return the name in quotes, so quotes are stripped before comparing;
                // "\"Room\"" becomes Room and matches a lastSsid of Room.
                if (owner.wifiWrapper.getIpAddress() != 0 && ssid != null && ssid.replace("\"", "").equals(owner.lastSsid)) {
                    // Once this returns true, connectFinished is set and the loop exits at once
                    // without sleeping; if it returns false, another path already reported.
                    if (owner.tryStartConnect()) {
                        owner.unregisterRssiReceiver();
                        // 连接成功
                        TransferLog.logError("In Thread connect to ok.");
                        resultHandler.sendEmptyMessage(259);
                        TransferLog.logError("In Thread - dhcp ip: " + owner.wifiWrapper.getIpAddress());
                        TransferLog.logError("In Thread - dhcp ip: " + WifiApConfigs.ipToString(owner.wifiWrapper.getIpAddress()) + " -- ssid" + ssid);
                    }
                } else {
                    // Connected but without an IP, or to another SSID: the connection is dropped
                    // and networkId is re-enabled, then the loop waits 100 ms like a pass that is
                    // not connected.
                    owner.wifiWrapper.disconnectWifi(true);
                    owner.wifiWrapper.enableNetwork(networkId);
                    try {
                        Thread.sleep(100);
                        timeout += 100;
                    } catch (InterruptedException e) {
                        TransferLog.logError(Log.getStackTraceString(e));
                    }
                }
            } else {
                try {
                    Thread.sleep(100);
                    // Each 100 ms wait counts toward the 30 s budget.
                    timeout += 100;
                } catch (InterruptedException e) {
                    TransferLog.logError(Log.getStackTraceString(e));
                }
                // Only DISCONNECTED, FAILED and IDLE ask the system to reconnect; other states,
                // such as ones still in progress, just wait another 100 ms.
                if (state != null && (state == NetworkInfo.DetailedState.DISCONNECTED || state == NetworkInfo.DetailedState.FAILED
                        || state == NetworkInfo.DetailedState.IDLE)) {
                    owner.wifiWrapper.wifiManager.reconnect();
                }
            }
        }

        // 超时仍未连接
        if (owner.tryStartConnect()) {
            TransferLog.logError("in thread - fail to connect server, timeout!");
            resultHandler.sendEmptyMessage(261);
        }
    }

    public ConnectWaiter(WifiApManager owner, int networkId, Handler handler) {
        this.owner = owner;
        this.networkId = networkId;
        this.resultHandler = handler;
    }
}
