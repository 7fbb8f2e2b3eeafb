package com.lorvelio.sender.filetransfer.sharefile.app_data;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.Signature;

/**
 * TransferApplication as installed on a phone: the package has a signing certificate, which
 * Robolectric leaves out. Statistics go to a closed local port unless a test sets its own server.
 */
public class SignedTransferApplication extends TransferApplication {
    @Override
    public void onCreate() {
        shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName()).signatures =
                new Signature[]{new Signature("0102")};
        if (System.getProperty("stats.report.url") == null) {
            System.setProperty("stats.report.url", "http://127.0.0.1:9/share");
        }
        super.onCreate();
    }
}
