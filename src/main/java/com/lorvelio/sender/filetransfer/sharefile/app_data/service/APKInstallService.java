/*
 * Each start is handled in onStartCommand and ends with stopSelf, so the service stays up only
 * while a status delivery is handled, and it offers no binding.
 */
package com.lorvelio.sender.filetransfer.sharefile.app_data.service;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.IBinder;

import app.log.Logger;

/**
 * Receives the status of a PackageInstaller session committed by ApkInstaller. When the user must
 * confirm, the system's confirmation screen is started; any other status is only logged.
 */
public class APKInstallService extends Service {
    private static final String TAG = "APKInstallService";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // A missing status extra defaults to STATUS_FAILURE, so it is logged rather than acted
            // on.
            int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE);
            if (status == PackageInstaller.STATUS_PENDING_USER_ACTION) {
                Intent confirm = intent.getParcelableExtra(Intent.EXTRA_INTENT);
                if (confirm != null) {
                    // A service has no activity task, so NEW_TASK is needed to start the
                    // confirmation screen.
                    confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(confirm);
                }
            } else {
                Logger.info(TAG, "install status " + status + " "
                        + intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE));
            }
        }
        // stopSelf with startId stops the service only if no later start has arrived since.
        stopSelf(startId);
        // START_NOT_STICKY means the system does not restart the service after its process dies
        // unless a new intent arrives.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
