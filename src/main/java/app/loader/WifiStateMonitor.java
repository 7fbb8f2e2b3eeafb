/*
 * Turns Wi-Fi, hotspot and Bluetooth broadcasts into integer codes for a WifiStateListener. The
 * constructor registers a WifiStateReceiver on the given context at once, and unregister()
 * detaches it. Each broadcast first reports the Wi-Fi or Bluetooth change carried in its extras.
 * It then reads the hotspot state from WifiManager by reflection and reports that too. A hotspot
 * callback can therefore follow any of the three actions, even when the hotspot state has not
 * changed.
 */
package app.loader;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;

import java.lang.reflect.Method;

import app.transfer.log.TransferLog;
import app.wifi.hotspot.WifiApConfigs;

public class WifiStateMonitor {
    public WifiStateReceiver receiver;
    public Context context;
    public WifiStateListener listener;


    public WifiStateMonitor(Context context, WifiStateListener listener) {
        this.context = context;
        this.listener = listener;

        if (receiver != null && context != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        // The hotspot action is matched only by its string, and the switch below has no case for
        // it, so it reaches only the reflective hotspot check.
        filter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);

        receiver = new WifiStateReceiver();
        // Uses this.context, so the context passed in must be non-null.
        this.context.registerReceiver(receiver, filter);
    }

    /**
     * After the first call receiver is null, so later calls do nothing.
     */
    public void unregister() {
        if (receiver != null && context != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /**
     * Codes sent: Wi-Fi 0 enabling, 1 enabled, 2 disabling, 3 disabled, 4 unknown; hotspot 5
     * disabled, 6 enabled; Bluetooth 7 off, 8 on.
     */
    public interface WifiStateListener {
        void onWifiState(int state);

        void onHotspotState(int state);

        void onBluetoothState(int state);
    }

    public class WifiStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) return;
            String action = intent.getAction();
            // Fallback key for WifiApConfigs.stateMap, kept when the reflective call fails or
            // returns null.
            int wifiApState = 4;
            switch (action) {
                case WifiManager.WIFI_STATE_CHANGED_ACTION: {
                    // A missing extra defaults to 0, which is WIFI_STATE_DISABLING, so it is
                    // reported as code 2.
                    int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
                    TransferLog.logDebug("1111  ======================= wifiState ="+wifiState);
                    switch (wifiState) {
                        case WifiManager.WIFI_STATE_DISABLED:
                            if (listener != null) {
                                listener.onWifiState(3);
                            }
                            break;
                        case WifiManager.WIFI_STATE_DISABLING:
                            if (listener != null) {
                                listener.onWifiState(2);
                            }
                            break;
                        case WifiManager.WIFI_STATE_ENABLING:
                            if (listener != null) {
                                listener.onWifiState(0);
                            }
                            break;
                        case WifiManager.WIFI_STATE_ENABLED:
                            if (listener != null) {
                                listener.onWifiState(1);
                            }
                            break;
                        case WifiManager.WIFI_STATE_UNKNOWN:
                            if (listener != null) {
                                listener.onWifiState(4);
                            }
                            break;
                    }

                }
                break;
                case BluetoothAdapter.ACTION_STATE_CHANGED: {
                    // Only STATE_ON and STATE_OFF are reported; turning on or off, and a missing
                    // extra read as 0, send nothing.
                    int bState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    switch (bState) {
                        case BluetoothAdapter.STATE_ON:
                            if (listener != null) {
                                listener.onBluetoothState(8);
                            }
                            break;
                        case BluetoothAdapter.STATE_OFF:
                            if (listener != null) {
                                listener.onBluetoothState(7);
                            }
                            break;
                    }
                }
                break;
            }

            // The hotspot state is checked on every broadcast and read through reflection
            WifiManager manager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
            Integer wifiApStateInteger = null;
            try {
                // Any failure looking up or invoking getWifiApState, including a null manager, is
                // swallowed and leaves wifiApState at 4.
                Method method = manager.getClass().getMethod("getWifiApState");
                wifiApStateInteger =   (Integer) method.invoke(manager);
            } catch (Throwable e) {

            }if(wifiApStateInteger!=null){
                wifiApState = wifiApStateInteger;
            }

            TransferLog.logDebug("222 =======================apState="+wifiApState);
            // States other than DISABLED and ENABLED, and keys missing from stateMap, produce no
            // hotspot callback.
            WifiApConfigs.ApState apState = WifiApConfigs.stateMap.get(wifiApState);
            if (apState == WifiApConfigs.ApState.DISABLED) {
                if (listener != null) {
                    listener.onHotspotState(5);
                }
            } else if (apState == WifiApConfigs.ApState.ENABLED) {
                if (listener != null) {
                    listener.onHotspotState(6);
                }
            }
        }
    }
}
