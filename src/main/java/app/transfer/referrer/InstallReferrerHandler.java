package app.transfer.referrer;

import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;

import app.filetransfer.stats.StatisticsQueue;
import app.log.Logger;

import d.a.a.a.a_2;
import d.a.a.a.b_2;
import d.a.a.a.c_2;
import d.a.a.a.d_2;

/**
 * Handles the install-referrer connection result, queues the referrer and its utm_source as
 * events, then closes the client.
 */
public final class InstallReferrerHandler implements c_2 {

    public final a_2 referrerClient;

    public InstallReferrerHandler(a_2 installReferrerClient) {
        this.referrerClient = installReferrerClient;
    }

    @Override
    public void a(int responseCode) {
        // 0 means connected. Codes 1 and 2 are logged; other nonzero codes pass silently to the
        // teardown below.
        if (responseCode != 0) {
            if (responseCode == 1) {
                Logger.warn("InstallReferrer", "Connection could not be established");
            } else if (responseCode == 2) {
                Logger.warn("InstallReferrer", "API not available on the current Play Store app");
            }
        } else {
            d_2 installReferrer = null;
            try {
                installReferrer = this.referrerClient.a();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // A RemoteException leaves installReferrer null, so no events are queued.
            if (installReferrer != null) {
                String referrer = installReferrer.a.getString("install_referrer");
                Logger.debug("InstallReferrer", new Object[]{"installReferrer =" + referrer});
                // The raw referrer is queued even when it has no utm_source.
                StatisticsQueue.getInstance().enqueueEvent("app_env", "app_new_install_referrer", referrer, false);
                // Prefixing "?" lets Uri parse the bare referrer as a query, e.g.
                // "utm_source=x&utm_medium=y" yields "x".
                String utmSource = Uri.parse("?" + referrer).getQueryParameter("utm_source");
                Logger.info("InstallReferrer", "onReceive channel " + utmSource);
                if (!TextUtils.isEmpty(utmSource)) {
                    StatisticsQueue.getInstance().enqueueEvent("app_env", "app_new_install_channel", utmSource, true);
                }
            }
        }
        // referrerClient must be a b_2, or this cast throws ClassCastException.
        b_2 connectionGuard = (b_2) this.referrerClient;
        connectionGuard.a = 3;
        // Unbinds only while d_4 is set, then clears it so a repeat call does not unbind twice.
        if (connectionGuard.d_4 != null) {
            Logger.debug("InstallReferrerClient", "Unbinding from service.");
            connectionGuard.b_4.unbindService(connectionGuard.d_4);
            connectionGuard.d_4 = null;
        }
        connectionGuard.c = null;
    }
}
