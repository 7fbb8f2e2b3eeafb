/*
 * Receiver that reads the hotspot state reflectively and sends message 0x100 to the handler when
 * WifiApConfigs.stateMap maps that state to DISABLED.
 */
package app.wifi.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.util.SparseArray;

import app.wifi.hotspot.WifiApConfigs;

public class WifiApStateReceiver extends BroadcastReceiver {
    public Handler handler ;

    public WifiApStateReceiver(Handler handler){
        this.handler = handler ;
    }
    @Override
    public void onReceive(Context context, Intent intent) {


        SparseArray<WifiApConfigs.ApState> stateMap = WifiApConfigs.stateMap;
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // falls back to state 4 when the hidden getWifiApState call fails
        int hotWifiApState = 4;
        try {
            hotWifiApState = (Integer) wifiManager.getClass().getMethod("getWifiApState").invoke(wifiManager);
        } catch (Throwable e) {
        }
        // If stateMap has no entry for the state, get returns null and no message is sent.
        if (stateMap.get(hotWifiApState) == WifiApConfigs.ApState.DISABLED) {

            handler.sendEmptyMessage(0x100);
        }
    }
}
