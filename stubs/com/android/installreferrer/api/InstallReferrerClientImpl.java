package com.android.installreferrer.api;

import android.content.Context;
import android.content.ServiceConnection;

/**
 * Plain stand-in for the Play install-referrer client's implementation. There is no Play Store
 * service to bind, so startConnection answers 2 (feature not supported) at once and the client
 * stays unconnected. Fields: clientState (0 disconnected, 3 closed), applicationContext, service
 * and serviceConnection, the last two null here.
 */
public class InstallReferrerClientImpl extends InstallReferrerClient {
    public int clientState;
    public Context applicationContext;
    public Object service;
    public ServiceConnection serviceConnection;

    public InstallReferrerClientImpl(Context context) {
        this.applicationContext = context.getApplicationContext();
    }

    @Override
    public void startConnection(InstallReferrerStateListener listener) {
        // Always answers 2 at once, without binding the Play Store service as the real client
        // does.
        listener.onInstallReferrerSetupFinished(2);
    }

    @Override
    public ReferrerDetails getInstallReferrer() {
        throw new IllegalStateException("Install referrer service is not connected");
    }
}
