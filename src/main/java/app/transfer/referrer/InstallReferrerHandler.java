package app.transfer.referrer;

import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;

import app.filetransfer.stats.StatisticsQueue;
import app.log.Logger;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerClientImpl;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

/**
 * Handles the result of connecting to the Play Install Referrer service. On success it reads the
 * referrer string, logs it and queues it as an app_env statistics event, then queues a second
 * event for its utm_source value when one is present. Whatever the response code, it then closes
 * the client: it sets the client state, unbinds any service connection and clears the service
 * reference.
 */
public final class InstallReferrerHandler implements InstallReferrerStateListener {

    public final InstallReferrerClient referrerClient;

    public InstallReferrerHandler(InstallReferrerClient installReferrerClient) {
        this.referrerClient = installReferrerClient;
    }

    @Override
    public void onInstallReferrerSetupFinished(int responseCode) {
        // 0 is the success code. Codes 1 and 2 log a warning, and any other nonzero code logs
        // nothing but still reaches the teardown below.
        if (responseCode != 0) {
            if (responseCode == 1) {
                Logger.warn("InstallReferrer", "Connection could not be established");
            } else if (responseCode == 2) {
                Logger.warn("InstallReferrer", "API not available on the current Play Store app");
            }
        } else {
            ReferrerDetails installReferrer = null;
            try {
                installReferrer = this.referrerClient.getInstallReferrer();
            } catch (RemoteException e) {
                // A RemoteException leaves installReferrer null, so no events are queued, but
                // teardown still runs.
                e.printStackTrace();
            }
            if (installReferrer != null) {
                String string = installReferrer.originalBundle.getString("install_referrer");
                Logger.debug("InstallReferrer", new Object[]{"installReferrer =" + string});
                StatisticsQueue.getInstance().enqueueEvent("app_env", "app_new_install_referrer", string, false);
                // Putting "?" in front makes the raw referrer parse as a URI query. For example,
                // "utm_source=x&utm_medium=y" yields "x".
                String queryParameter = Uri.parse("?" + string).getQueryParameter("utm_source");
                Logger.info("InstallReferrer", "onReceive channel " + queryParameter);
                // When utm_source is absent or empty, no channel event is queued.
                if (!TextUtils.isEmpty(queryParameter)) {
                    StatisticsQueue.getInstance().enqueueEvent("app_env", "app_new_install_channel", queryParameter, true);
                }
            }
        }
        // referrerClient must be an InstallReferrerClientImpl, or this cast throws ClassCastException.
        InstallReferrerClientImpl connectionGuard = (InstallReferrerClientImpl) this.referrerClient;
        connectionGuard.clientState = 3;
        // Unbinds only while serviceConnection is set, then clears it so a repeat call does not unbind twice.
        if (connectionGuard.serviceConnection != null) {
            Logger.debug("InstallReferrerClient", "Unbinding from service.");
            connectionGuard.applicationContext.unbindService(connectionGuard.serviceConnection);
            connectionGuard.serviceConnection = null;
        }
        // The service reference is dropped even when no connection was bound.
        connectionGuard.service = null;
    }
}
