/*
 * Extends Robolectric's package-manager shadow so that getPackageInfo adds a signature when
 * signatures were requested and the default answer has none.
 */
package com.lorvelio.sender.filetransfer.sharefile;

import android.app.ApplicationPackageManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

/**
 * Plays the phone's part for an installed package: asked with GET_SIGNATURES it answers the
 * signing certificate, which Robolectric's package manager leaves out. Registered for every test in
 * robolectric.properties.
 */
@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
public class SignedPackageShadow extends ShadowApplicationPackageManager {
    /** The certificate this host signs with (DER bytes, hex). */
    private static final String HOST_CERTIFICATE = "308201a1308201";

    @Implementation
    @Override
    protected PackageInfo getPackageInfo(String packageName, int flags) throws PackageManager.NameNotFoundException {
        // The default shadow supplies the package info, and a NameNotFoundException for an unknown
        // package passes through unchanged.
        PackageInfo info = super.getPackageInfo(packageName, flags);
        // GET_SIGNATURES is tested as a bit, so it still matches when combined with other flags.
        // Signatures that are already present are left as they are.
        if ((flags & PackageManager.GET_SIGNATURES) != 0 && info.signatures == null) {
            // The Signature is built from the hex text of HOST_CERTIFICATE.
            info.signatures = new Signature[]{new Signature(HOST_CERTIFICATE)};
        }
        return info;
    }
}
