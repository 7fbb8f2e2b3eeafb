/*
 * Has no getters, unlike the real class.
 */
package com.android.installreferrer.api;

import android.os.Bundle;

/**
 * Plain stand-in for the Play install-referrer details; originalBundle holds them, e.g. under
 * "install_referrer". The stand-in client never connects, so none are made.
 */
public class ReferrerDetails {
    public Bundle originalBundle;
}
