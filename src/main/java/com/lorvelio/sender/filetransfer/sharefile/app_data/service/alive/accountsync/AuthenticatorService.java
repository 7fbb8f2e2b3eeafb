/*
 * Serves a StubAccountAuthenticator, built in onCreate, through onBind, which relies on onCreate
 * having run first as the Service lifecycle ensures.
 */
package com.lorvelio.sender.filetransfer.sharefile.app_data.service.alive.accountsync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.transfer.sync.StubAccountAuthenticator;

public class AuthenticatorService extends Service {
    public StubAccountAuthenticator authenticator;

    @Override
    public IBinder onBind(Intent intent) {
        return authenticator.getIBinder();
    }

    @Override
    public void onCreate() {
        authenticator = new StubAccountAuthenticator(this);
    }
}
