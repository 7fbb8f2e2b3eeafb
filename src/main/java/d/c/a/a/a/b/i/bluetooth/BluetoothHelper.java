/*
 * Keeps one holder of the default Bluetooth adapter, built on the first getInstance call. The
 * adapter is null on a device without Bluetooth.
 */
package d.c.a.a.a.b.i.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import app.wifi.check.WifiConnectivityHelper;
import app.util.AppUtils;

public class BluetoothHelper {
    public static volatile BluetoothHelper instance;
    public BluetoothAdapter adapter;

    public BluetoothHelper(Context context) {
        adapter = BluetoothAdapter.getDefaultAdapter();
    }

    public static BluetoothHelper getInstance() {
        if (instance == null) {
            // The lock is WifiConnectivityHelper.class, the same one WifiHotspotManager uses, so
            // the two first-time builds wait on each other.
            synchronized (WifiConnectivityHelper.class) {
                if (instance == null) {
                    instance = new BluetoothHelper(AppUtils.appContext);
                }
            }
        }
        return instance;
    }

}
