/*
 * Tracks whether the app is visible by counting activities between onStart and onStop, through one
 * lifecycle callback registered on the Application. Registration must happen before any activity
 * starts; otherwise a stop is counted without its start and the count can drop below zero.
 */
package com.lorvelio.sender.filetransfer.sharefile.app_data.manager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Counts the app's started activities; the app is in the foreground while any is started.
 */
public class ActivityLifeManager {
    public static int startedCount;

    public static void registerActivityCallbacks(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // When switching screens, the next activity starts before the previous one stops,
                // so the count goes 1, 2, 1 and never touches 0.
                startedCount++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedCount--;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public static boolean isForeground() {
        // Any positive count means foreground; zero means every activity is stopped.
        return startedCount > 0;
    }
}
