/*
 * Holds a shared instance, built from AppUtils.appContext with double-checked locking, and reports
 * whether any current network carries VPN transport.
 */
package app.wifi.check;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiManager;

import app.util.AppUtils;

public class WifiConnectivityHelper {

	public volatile static WifiConnectivityHelper instance;

	public Context context;
	public WifiManager wifiManager;

	public static WifiConnectivityHelper getInstance() {
		if (instance == null) {
			synchronized (WifiConnectivityHelper.class) {
				if (instance == null) {
					instance = new WifiConnectivityHelper(AppUtils.appContext);
				}
			}
		}
		return instance;
	}

	public WifiConnectivityHelper(Context ctx) {
		// Keeps the application context, so the long-lived instance holds no activity.
		this.context = ctx.getApplicationContext();
		this.wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
	}

	@SuppressLint("WrongConstant")
	public boolean isVpnConnected() {
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		// Without a connectivity service there is nothing to inspect, so the answer is false.
		if (connMgr == null) {
			return false;
		}

		// The first network with VPN transport returns true. An exception raised for any network,
		// such as a null capabilities result, ends the scan with false.
		try {
			Network[] allNetworks = connMgr.getAllNetworks();
			for (Network network : allNetworks) {
				NetworkCapabilities capabilities = connMgr.getNetworkCapabilities(network);
				if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
					return true;
				}
			}
		} catch (Exception ignore) {

		}

		return false;
	}

}
