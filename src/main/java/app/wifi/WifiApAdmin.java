/*
 * Controls the device's Wi-Fi hotspot and mobile data by calling WifiManager and
 * ConnectivityManager methods through reflection. A failed reflective call gives a fallback value
 * of null, false or 4 instead of an exception. setWifiApConfig is the exception to this: it
 * catches only checked reflection errors. getLocalIpAddress maps the device's current address to
 * one of two fixed addresses.
 */
package app.wifi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import app.transfer.log.TransferLog;
import app.wifi.hotspot.WifiApConfigs;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class WifiApAdmin {

    public WifiApConfigs.ApState apState;
    public Context context;
    public WifiManager wifiManager;

    public WifiApAdmin(Context context)
    {
        this.context = context;
        this.wifiManager = ((WifiManager)context.getSystemService(Context.WIFI_SERVICE));
    }

    public static String getLocalIpAddress()
    {
        String address = WifiApConfigs.getLocalIpAddress();
        TransferLog.logVerboseWithTag("WifiApAdmin", "getLocalIpAddress = " + address);
        TransferLog.logInfo("=======getLocalIpAddress="+address);
        if (!TextUtils.isEmpty(address))
        {
            if (address.contains("192.168.1.")) {
                address = "192.168.1.1";
                return address;
            }
            if (address.contains("192.168.43")) {
                address = "192.168.43.1";
                return address;
            }
        }
        if (WifiApConfigs.isHtcDevice() && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            address = "192.168.1.1";
        } else {
            address = "192.168.43.1";
        }
        return address;
    }

    public WifiConfiguration getWifiApConfig()
    {
        try
        {
            // Any failure, including a missing method, returns null.
            Method method = this.wifiManager.getClass().getMethod("getWifiApConfiguration", new Class[0]);
            method.setAccessible(true);
            return (WifiConfiguration)method.invoke(this.wifiManager, new Object[0]);
        }
        catch (Exception e) {}
        return null;
    }

    public boolean getMobileDataEnabled()
    {
        ConnectivityManager connectivity = (ConnectivityManager)this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Boolean enabled = false;
        try
        {
            enabled = (Boolean)connectivity.getClass().getMethod("getMobileDataEnabled", new Class[0]).invoke(connectivity, new Object[0]);
            return enabled;
        }
        catch (Exception e)
        {
            String msg = e.toString();
            // Failures are logged only when logLevel is at least 17, and the result stays false.
            if (TransferLog.logLevel >= 17) {
                Log.e("WifiApAdmin", msg);
            }
        }
        return enabled;
    }

    public int getWifiApState(){
        // 4 is returned when the method is missing or its call fails.
        int state = 4;
        try {
            Method method = wifiManager.getClass().getMethod("getWifiApState");
            state = (Integer) method.invoke(wifiManager);
            return state;
        }catch (Throwable e){
            return state;
        }
    }

    public boolean setWifiApEnabled(WifiConfiguration config, boolean enabled)
    {
        boolean result = false;
        // Turning the hotspot on first turns station Wi-Fi off; turning it off leaves Wi-Fi as it
        // is. Any failure is logged and gives false.
        if (enabled) {
            this.wifiManager.setWifiEnabled(false);
        }
        try
        {
            Method method = this.wifiManager.getClass().getMethod("setWifiApEnabled", new Class[] { WifiConfiguration.class, Boolean.TYPE });
            result = ((Boolean)method.invoke(this.wifiManager, new Object[] { config, Boolean.valueOf(enabled) })).booleanValue();
        }
        catch (Throwable e)
        {
            TransferLog.logErrorWithTag("WifiApAdmin", Log.getStackTraceString(e));
        }
        return result;
    }

    public boolean isWifiApEnabled()
    {
        boolean enabled = false;
        try
        {
            // Any failure is logged and reported as false.
            Method method = this.wifiManager.getClass().getMethod("isWifiApEnabled", new Class[0]);
            method.setAccessible(true);
            enabled = ((Boolean)method.invoke(this.wifiManager, new Object[0])).booleanValue();
        }
        catch (Throwable e)
        {
            TransferLog.logErrorWithTag("WifiApAdmin", Log.getStackTraceString(e));
        }
        return enabled;
    }

    public void setWifiApConfig(WifiConfiguration config)
    {
        // The config passes through WifiApConfigs.applyOpenApProfile before it is handed to
        // setWifiApConfiguration.
        WifiApConfigs.applyOpenApProfile(config);
        try
        {
            // Only the three checked reflection exceptions are caught and printed, and the method
            // then returns without reporting failure; unchecked exceptions reach the caller.
            Method method= this.wifiManager.getClass().getMethod("setWifiApConfiguration", new Class[] { WifiConfiguration.class });
            method.invoke(this.wifiManager, new Object[] { config });
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
            return;
        }
        catch (InvocationTargetException e)
        {
            e.printStackTrace();
            return;
        }
        catch (NoSuchMethodException e)
        {
            e.printStackTrace();
            return;
        }
    }

    public boolean setMobileDataEnabled(boolean enabled)
    {
        ConnectivityManager connectivity = (ConnectivityManager)this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        try
        {
            // Reads the private mService field of ConnectivityManager and calls
            // setMobileDataEnabled on that object directly. True means the call returned without
            // throwing; false means some step failed and was logged.
            Field serviceField = Class.forName(connectivity.getClass().getName()).getDeclaredField("mService");
            serviceField.setAccessible(true);
            Object service = serviceField.get(connectivity);
            Method method = Class.forName(service.getClass().getName()).getDeclaredMethod("setMobileDataEnabled", new Class[] { Boolean.TYPE });
            method.setAccessible(true);
            method.invoke(service, new Object[] { Boolean.valueOf(enabled) });
            return true;
        }
        catch (Exception e)
        {
            TransferLog.logVerboseWithTag("WifiApAdmin", e.toString());
        }
        return false;
    }
}
