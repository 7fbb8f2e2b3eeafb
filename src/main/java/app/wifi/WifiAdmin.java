/*
 * Wraps WifiManager for station-mode control: switching Wi-Fi on and off, connecting to and
 * dropping a configured network, scanning, and reading the IP address and connection state.
 * enableNetwork and disconnectWifi both depend on waitForWifiEnabled, which polls until Wi-Fi is
 * on or a time limit passes. Scan results, configured networks and the last WifiInfo are kept in
 * public fields that startScan and getIpAddress refresh.
 */
package app.wifi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import app.transfer.log.TransferLog;

import java.util.List;

public class WifiAdmin {

    public List<ScanResult> scanResults;
    public List<WifiConfiguration> configuredNetworks;
    public WifiInfo wifiInfo;
    public DhcpInfo dhcpInfo;
    public WifiManager wifiManager;

    public WifiAdmin(Context context)
    {
        this.wifiManager = ((WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE));
    }

    /**
     * Turns Wi-Fi on and waits up to 3 seconds, then enables the network and asks the system to
     * connect to it. It saves the configuration and returns whether reconnect succeeded. It
     * returns false on a timeout, on an id of -1 or when enabling fails.
     */
    public boolean enableNetwork(int networkId)
    {
        openWifi();//open
        if (waitForWifiEnabled(3000L) == false) {
            return false;
        }
        boolean result = false;
        if (networkId == -1)
        {
            TransferLog.logErrorWithTag("WifiAdmin", "netid = -1，无法连接指定网络");
            result = false;
        }
        else if (this.wifiManager.enableNetwork(networkId, true))
        {
            this.wifiManager.saveConfiguration();
            result = this.wifiManager.reconnect();
        }else {
            TransferLog.logErrorWithTag("WifiAdmin", "enableNetwork failed.");
        }

        return result;
    }


    public boolean closeWifi()
    {
        TransferLog.logError("=========================closeWifi===========================");
        boolean ret = true;
        // Wi-Fi that is already off counts as success, and a SecurityException from setWifiEnabled
        // is also reported as true.
        if (isWifiEnabled()) {
            try {
                ret = this.wifiManager.setWifiEnabled(false);
            } catch (SecurityException e) {
             ret = true;

            }
        }
        return ret;
    }

    /**
     * 等待WIFI启动
     * @param maxMSec 最长等待的毫秒数
     * @return WIFI是否已启动
     */
    public boolean waitForWifiEnabled(long maxMSec){
        // Polls every 100 ms until Wi-Fi is on or more than maxMSec have passed, then returns a
        // final check; with 3000 that is about 31 checks. An interrupt is logged and polling goes
        // on.
        long startTime = System.currentTimeMillis();
        while (!this.wifiManager.isWifiEnabled() && System.currentTimeMillis()-startTime <= maxMSec){
            try {
                Thread.sleep(100);
            }catch (InterruptedException e){
                TransferLog.logErrorWithTag("WifiAdmin", Log.getStackTraceString(e));
            }
        }
        return this.wifiManager.isWifiEnabled();
    }

    public boolean disconnectWifi(boolean isBlock)
    {
        TransferLog.logError("===============disconnectWifi======================");
        // If Wi-Fi does not come on within 3 seconds there is no connection, so this returns true
        // without disconnecting.
        if(!waitForWifiEnabled(3000)){
            return true;
        }
        boolean result = false;
        // The id is read before disconnecting so that it still names the connected network; it is
        // disabled only when isBlock is set and the id is not -1.
        int netId = this.wifiManager.getConnectionInfo().getNetworkId();
        result = this.wifiManager.disconnect();
        if (netId > -1 && isBlock) {
            this.wifiManager.disableNetwork(netId);
        }
        return result;
    }

    public NetworkInfo.DetailedState getNetworkState(Context context)
    {
        // A missing ConnectivityManager or Wi-Fi NetworkInfo lands in the NullPointerException
        // catch and gives null.
        try {
            ConnectivityManager connMgr =  (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            String state = "isConnectedOrConnecting = " + networkInfo.isConnectedOrConnecting();
            if (TransferLog.logLevel >= 20) {
                Log.e("WifiAdmin", state);
            }
            TransferLog.logVerboseWithTag("WifiAdmin", "wifiNetworkInfo.getDetailedState() = " + networkInfo.getDetailedState());
            return networkInfo.getDetailedState();
        }catch (NullPointerException e){
            return null;
        }

    }

    public int getIpAddress()
    {
        // Refreshes the wifiInfo field as a side effect and returns 0 when no connection info is
        // available.
        this.wifiInfo = this.wifiManager.getConnectionInfo();
        int ip = 0;
        if (this.wifiInfo == null) {
            ip = 0;
        } else {
            ip = this.wifiInfo.getIpAddress();
        }
        return ip;
    }

    public boolean isWifiEnabled()
    {
        return this.wifiManager.isWifiEnabled();
    }

    public boolean openWifi()
    {
        TransferLog.logError("2222 ==============================openWifi================================");

        if (!isWifiEnabled()) {
            return this.wifiManager.setWifiEnabled(true);
        }

        return true;

    }

    public void startScan()
    {
        // startScan only requests a scan, so the lists read right after hold whatever results the
        // system has at that moment.
        this.wifiManager.startScan();
        this.scanResults = this.wifiManager.getScanResults();
        this.configuredNetworks = this.wifiManager.getConfiguredNetworks();
    }

    public boolean removeNetwork(int networkId)
    {
        boolean isRemove = false;
        try {
            isRemove = this.wifiManager.removeNetwork(networkId);
        }catch (Exception e){
            TransferLog.logErrorWithTag("WifiAdmin", Log.getStackTraceString(e));
        }
        return isRemove;
    }


}
