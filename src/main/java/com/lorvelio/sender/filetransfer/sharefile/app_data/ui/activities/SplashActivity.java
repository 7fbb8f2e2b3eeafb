/*
 * Launch screen that asks the media scanner to rescan the external video, audio, image and file
 * collections, goes full screen and starts loading an interstitial ad held in a static field. A
 * "gm" preference goes from "" to "0" on the first launch, and to "1" once an AppRateTask has been
 * started while a network is connected or connecting. While it stays "0", later launches try
 * again. It then fetches the daily notify checker, logs app_open and runs SplashDelayRunnable
 * after 6 seconds. The static requestAd and showInterstitialAd reload or show that shared ad.
 */
package com.lorvelio.sender.filetransfer.sharefile.app_data.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.lorvelio.sender.filetransfer.sharefile.R;

import app.ui.callback.SplashDelayRunnable;
import app.ui.callback.SplashAdListener;
import app.filetransfer.stats.StatisticsQueue;
import app.filetransfer.stats.DailyNotifyChecker;
import app.log.Logger;
import app.tasks.AppRateTask;

public class SplashActivity extends AppCompatActivity {
    public SharedPreferences preferences;
    public int launchCount = 0;
    /**
     * Mirrors the "gm" preference as read in onCreate.
     */
    public String cachedFlag;
    /**
     * Static so that the static helpers can reach it; each onCreate replaces it.
     */
    public static InterstitialAd interstitialAd;
    public static SharedPreferences.Editor editor;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Logger.debug("updateMediaStore");
        sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", MediaStore.Video.Media.EXTERNAL_CONTENT_URI));
        sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", MediaStore.Audio.Media.EXTERNAL_CONTENT_URI));
        sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", MediaStore.Images.Media.EXTERNAL_CONTENT_URI));
        sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", MediaStore.Files.getContentUri("external")));
        // No title and the full-screen flag make the splash full screen.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature must run before setContentView, or the framework throws.
        setContentView(R.layout.activity_splash);
        InterstitialAd ad = new InterstitialAd(this);
        ad.setAdUnitId(getString(R.string.interstitial_full_screen));
        ad.setAdListener(new SplashAdListener(this));
        interstitialAd = ad;
        ad.loadAd(new AdRequest.Builder().build());
        String string = getResources().getString(R.string.app_name);
        // The preferences file is named after the package.
        this.preferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        this.cachedFlag = this.preferences.getString("gm", "");
        // First launch: the empty value becomes "0", and it is read back so the check below sees
        // it.
        if (this.launchCount == 0 && this.cachedFlag.equals("")) {
            SharedPreferences.Editor edit = this.preferences.edit();
            edit.putString("gm", "0");
            edit.commit();
            this.cachedFlag = this.preferences.getString("gm", "");
        }
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        boolean z = false;
        // When there is no active network the value is null, and the rate task is skipped.
        if (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting()) {
            z = true;
        }
        if (z) {
            try {
                // Example: a first launch while offline leaves "0", so the next online launch
                // starts the task and writes "1". If execute throws, "1" is never written.
                if (this.cachedFlag.equals("0")) {
                    new AppRateTask(getApplicationContext()).execute(string);
                    SharedPreferences.Editor edit2 = this.preferences.edit();
                    editor = edit2;
                    edit2.putString("gm", "1");
                    editor.commit();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The returned instance is discarded; only obtaining it matters here.
        DailyNotifyChecker.getInstance();
        StatisticsQueue.getInstance().enqueueSimpleEvent("app_env", "app_open", true);
        // The Handler is bound to this thread's looper and runs SplashDelayRunnable after 6,000
        // ms.
        new Handler().postDelayed(new SplashDelayRunnable(this), 6000L);
    }

    public static void requestAd(SplashActivity splashActivity) {
        // Requires onCreate to have set interstitialAd, since there is no null check here.
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public static void showInterstitialAd() {
        // Does nothing while the ad is null or not loaded.
        if (interstitialAd == null || !interstitialAd.isLoaded()) {
            return;
        }
        interstitialAd.show();
    }
}
