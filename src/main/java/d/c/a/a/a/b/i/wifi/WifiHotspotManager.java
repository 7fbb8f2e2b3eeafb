/*
 * Turns off the device's Wi-Fi hotspot and reports whether it is on, through hidden platform
 * methods called by reflection. getInstance builds one manager from the app context, and both
 * methods use the WifiManager obtained there. disableHotspot also uses ConnectivityManager on
 * Android 8.0 and later.
 */
package d.c.a.a.a.b.i.wifi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;

import app.wifi.check.WifiConnectivityHelper;
import app.util.AppUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class WifiHotspotManager {
    public static volatile WifiHotspotManager instance;
    public WifiManager wifiManager;
    public Context context;

    public WifiHotspotManager(Context context) {
        // Only the application context is kept, so the singleton holds no Activity. The
        // WifiManager is fetched from the context passed in.
        this.context = context.getApplicationContext();
        this.wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Lazily builds the single instance from AppUtils.appContext. The volatile field lets the double
     * check publish a fully built object.
     */
    public static WifiHotspotManager getInstance() {
        if (instance == null) {
            // The lock is WifiConnectivityHelper.class, shared with BluetoothHelper.
            synchronized (WifiConnectivityHelper.class) {
                if (instance == null) {
                    instance = new WifiHotspotManager(AppUtils.appContext);
                }
            }
        }
        return instance;
    }

    public boolean disableHotspot() {
        boolean result = true;
        // From Android 8.0 the hidden stopTethering method of ConnectivityManager is called with
        // argument 0, and true is returned as soon as it returns. A missing, inaccessible or
        // throwing method gives false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(
                        Context.CONNECTIVITY_SERVICE);
                Class<?> cmClass = connectivityManager.getClass();
                Method stopTethering = cmClass.getMethod("stopTethering", int.class);
                stopTethering.invoke(connectivityManager, 0);
                return true;
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
            return false;
        }
        try {
            // Before 8.0 the current hotspot configuration is read first and passed back with
            // enabled set to false. result stays true when both calls return without exception;
            // the boolean that setWifiApEnabled returns is not read.
            Method getWifiApConfigurationMethod = wifiManager.getClass().getMethod("getWifiApConfiguration");
            getWifiApConfigurationMethod.setAccessible(true);
            WifiConfiguration config = (WifiConfiguration) getWifiApConfigurationMethod.invoke(wifiManager);

            Method setWifiApEnabledMethod = wifiManager.getClass().getMethod("setWifiApEnabled",
                                                              WifiConfiguration.class, boolean.class);
            setWifiApEnabledMethod.invoke(wifiManager, config, false);

        } catch (NoSuchMethodException e) {
            result = false;
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            result = false;
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            result = false;
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            result = false;
            e.printStackTrace();
        }

        return result;
    }

    public boolean isHotspotEnabled() {
        boolean isOpen = false;
        int currentState = WifiManager.WIFI_STATE_UNKNOWN;
        // Any failure, including a missing method, leaves the state at WIFI_STATE_UNKNOWN, so the
        // method returns false.
        try {
            //getWifiApState主要是通过放射的方式调用获取当前热点状态
            Method method = wifiManager.getClass().getMethod("getWifiApState");
            currentState = (Integer) method.invoke(wifiManager);
        } catch (Throwable throwable) {
        }
        // Only a returned state of exactly 13 counts as on.
        if (currentState == 13) {
            isOpen = true;
        }
        return isOpen;
    }


}
