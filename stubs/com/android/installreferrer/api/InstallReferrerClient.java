/*
 * Has no endConnection or isReady, unlike the real client.
 */
package com.android.installreferrer.api;

import android.content.Context;
import android.os.RemoteException;

/**
 * Plain stand-in for the Play install-referrer client; build() gives the client
 * InstallReferrerClientImpl, which answers "not available". getInstallReferrer() reads the
 * referrer details once connected.
 */
public abstract class InstallReferrerClient {

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public abstract void startConnection(InstallReferrerStateListener listener);

    public abstract ReferrerDetails getInstallReferrer() throws RemoteException;

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public InstallReferrerClient build() {
            return new InstallReferrerClientImpl(context);
        }
    }
}
