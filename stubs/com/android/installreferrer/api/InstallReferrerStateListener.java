/*
 * Has no onInstallReferrerServiceDisconnected, unlike the real listener.
 */
package com.android.installreferrer.api;

/**
 * Plain stand-in for the Play install-referrer state listener; onInstallReferrerSetupFinished gets
 * the setup result: 0 connected, 1 service unavailable, 2 feature not supported.
 */
public interface InstallReferrerStateListener {
    void onInstallReferrerSetupFinished(int responseCode);
}
