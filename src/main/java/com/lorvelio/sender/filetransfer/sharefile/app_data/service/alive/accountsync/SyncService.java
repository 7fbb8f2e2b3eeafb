/*
 * Hands the sync framework the binder of one TransferSyncAdapter. The adapter is static and built
 * once in onCreate, so every instance of this service shares it.
 */
package com.lorvelio.sender.filetransfer.sharefile.app_data.service.alive.accountsync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.transfer.sync.TransferSyncAdapter;

public class SyncService extends Service {
    public static TransferSyncAdapter syncAdapter;
    public static final Object lock = new Object();

    @Override
    public IBinder onBind(Intent intent) {
        return syncAdapter.getSyncAdapterBinder();
    }

    @Override
    public void onCreate() {
        // The lock keeps two onCreate calls from both building an adapter; a later call finds it
        // set and reuses it.
        synchronized (lock) {
            if (syncAdapter == null) {
                syncAdapter = new TransferSyncAdapter(getApplicationContext(), true);
            }
        }
    }
}
