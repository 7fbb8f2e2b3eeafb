/*
 * Describes the setup steps checked before a transfer. Each step has an icon and three localized
 * texts taken from resource arrays at the same index. It also tests whether a step still needs the
 * user's action.
 */
package app.share.model;

import android.net.wifi.WifiManager;
import android.os.Build;

import d.c.a.a.a.b.i.bluetooth.BluetoothHelper;
import app.util.AppUtils;
import d.c.a.a.a.b.i.wifi.WifiHotspotManager;
import app.wifi.check.WifiConnectivityHelper;

import com.lorvelio.sender.filetransfer.sharefile.R;

public class PrepareStep {
    public static int[] iconIds = {R.drawable.ic_wlan, R.drawable.ic_lanya,
            R.drawable.ic_redian, R.drawable.ic_vpn, R.drawable.icon_gps};
    public int stepIndex;
    public int iconRes;
    public String title;
    public String description;
    public String actionText;

    /**
     * index must be valid for iconIds, so 0 to 4, and for each of the three string arrays.
     * Otherwise an ArrayIndexOutOfBoundsException is thrown.
     */
    public static PrepareStep forIndex(int index) {
        return new PrepareStep(index, iconIds[index],
                AppUtils.appContext.getResources().getStringArray(
                        R.array.array_trans_prepare)[index],
                AppUtils.appContext.getResources().getStringArray(
                        R.array.array_trans_prepare_explane)[index],
                AppUtils.appContext.getResources().getStringArray(
                        R.array.array_trans_prepare_open_text)[index]);
    }

    /**
     * Returns true when a step blocks. For index 0, that is Wi-Fi off or no manager, unless type
     * is 0. For 1 it is Bluetooth off, for 2 the hotspot on, for 3 a VPN connected, and for 4
     * location off. Any other index returns false.
     */
    public static boolean isStepUnmet(int index, int type) {
        if (index == 0) {
            if (type == 0) {
                return false;
            }
            WifiManager wifiManager = WifiConnectivityHelper.getInstance().wifiManager;
            return !(wifiManager != null ? wifiManager.isWifiEnabled() : false);
        } else if (index == 1) {
            return !BluetoothHelper.getInstance().adapter.isEnabled();
        } else if (index == 2) {
            return WifiHotspotManager.getInstance().isHotspotEnabled();
        } else if (index == 3) {
            return WifiConnectivityHelper.getInstance().isVpnConnected();
        } else if (index != 4) {
            return false;
        } else {
            // Android8.0+，需要打开LOCATION
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || AppUtils.isLocationEnabled()) {
                return false;
            }
            return true;
        }
    }

    public PrepareStep(int stepIndex, int iconRes, String title, String description, String actionText) {
        this.stepIndex = stepIndex;
        this.iconRes = iconRes;
        this.title = title;
        this.description = description;
        this.actionText = actionText;
    }
}
