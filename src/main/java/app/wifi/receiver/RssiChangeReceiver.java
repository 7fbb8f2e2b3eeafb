/*
 * Watches signal-strength broadcasts to see whether Wi-Fi has joined targetSsid. It reports to the
 * handler with 0x103 on success and 0x104 after repeated failures. connectTimes counts failure
 * broadcasts between reports and survives across broadcasts on this instance.
 */
package app.wifi.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;

import app.transfer.log.TransferLog;
import app.wifi.WifiAdmin;
import app.wifi.hotspot.WifiApConfigs;

public class RssiChangeReceiver extends BroadcastReceiver {

    //重连次数
    public int connectTimes = 0  ;

    public Handler handler ;

    public String targetSsid ;


    public RssiChangeReceiver(Handler handler, String targetSsid){
        this.handler = handler;
        this.targetSsid = targetSsid ;
        connectTimes = 0 ;
    }
    @Override
    public void onReceive(Context context, Intent intent) {

        WifiAdmin wifiAdmin = new WifiAdmin(context) ;

        // Broadcasts with any other action are ignored.
        if(intent.getAction().equals(WifiManager.RSSI_CHANGED_ACTION)){

            WifiInfo connectionInfo = wifiAdmin.wifiManager.getConnectionInfo();
            wifiAdmin.wifiInfo = connectionInfo;
            String  ssid;
            if(connectionInfo == null){
                ssid = null;
            }else{
                ssid = connectionInfo.getSSID();
            }

            if(ssid != null){
                TransferLog.logError("RSSI Changed. --- "+connectTimes);
                // getSSID may wrap the name in quotes, so they are stripped before the name is
                // logged or compared.
                TransferLog.logError("CurrentSSID: "+ssid.replace("\"","")+" NeedToConnectSSID: "+targetSsid);
            }

            if(wifiAdmin.getNetworkState(context) == NetworkInfo.DetailedState.CONNECTED){

                // Success needs a non-zero IP address and a matching SSID. Anything else ends this
                // broadcast with no message.
                if(wifiAdmin.getIpAddress() == 0 || ssid == null || !ssid.replace("\"","").equals(targetSsid)){
                    return ;
                }

                TransferLog.logError("RSSI connect to ok.");
                handler.sendEmptyMessage(0x103);
                connectTimes = 0 ;
                TransferLog.logError("RSSI - dhcp ip: " + wifiAdmin.getIpAddress());
                TransferLog.logError("RSSI - dhcp ip: " + WifiApConfigs.ipToString(wifiAdmin.getIpAddress()) + " -- ssid"+ssid);

            }else if(wifiAdmin.getNetworkState(context) == NetworkInfo.DetailedState.FAILED &&  ssid !=null){

                // From a fresh count, the 31st FAILED broadcast sees 30 and sends 0x104. The reset
                // and the increment below leave the count at 1, so each later report comes 30
                // failures apart.
                if(connectTimes >= 30) {
                    TransferLog.logError("RSSI - send message failed");
                    handler.sendEmptyMessage(0x104);
                    connectTimes = 0;
                }
                connectTimes++ ;
                TransferLog.logError("RSSI - Connect to server failed");
                TransferLog.logError("Failed RSSI - dhcp ip: " + wifiAdmin.getIpAddress());
                TransferLog.logError("Failed RSSI - dhcp ip: " + WifiApConfigs.ipToString(wifiAdmin.getIpAddress()) + " -- ssid: "+ssid);

            }else if(wifiAdmin.getNetworkState(context) == NetworkInfo.DetailedState.CONNECTING){
                TransferLog.logError("RSSI - Connecting to server.");
            }else{
                return;
            }
        }

    }

}
