package com.android.installreferrer.api;

import android.content.Context;

import d.a.a.a.a_2;
import d.a.a.a.b_2;
import d.a.a.a.c_2;

/**
 * Plain stand-in for the Play install-referrer client under its real name; build() gives the
 * client d.a.a.a.b_2, which answers "not available".
 */
public abstract class InstallReferrerClient extends a_2 {

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public abstract void startConnection(c_2 listener);

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public InstallReferrerClient build() {
            return new b_2(context);
        }
    }
}
