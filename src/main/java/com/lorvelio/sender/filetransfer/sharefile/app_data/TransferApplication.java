/*
 * Sets up the application process: when the base context is attached it stores the instance and
 * context in static fields and works out which process it runs in, and in onCreate it configures
 * the shared Logger and, outside the ":service" process, runs start-up work. In the main process
 * that work queues first-install and update events to StatisticsQueue, each guarded by values kept
 * in the "sp_app_file" preferences, and opens an install-referrer connection on first install.
 * attachBaseContext must run before onCreate because the Flags values it sets decide which
 * branches onCreate takes.
 */
package com.lorvelio.sender.filetransfer.sharefile.app_data;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import app.util.AppUtils;

import com.android.installreferrer.api.InstallReferrerClient;
import com.lorvelio.sender.filetransfer.sharefile.app_data.manager.ActivityLifeManager;
import com.lorvelio.sender.filetransfer.sharefile.app_data.service.TransferService;

import app.util2.Flags;
import app.filetransfer.stats.StatisticsQueue;
import app.prefs.PrefsUtil;
import app.log.LogConfig;
import app.log.LogFilter;
import app.log.LogFormatter;
import app.log.Logger;
import app.transfer.referrer.InstallReferrerHandler;
import app.transfer.log.TransferLog;
import app.filetransfer.type.TransferConfig;
import app.util3.AppInfo;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Locale;

public class TransferApplication extends Application {
    /**
     * Set in attachBaseContext, so it is non-null only after the framework has attached the base
     * context.
     */
    public static TransferApplication instance;
    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        instance=this;
        AppUtils.appContext = this;
        // The running-process list is scanned for the entry with this process's pid to get its
        // name; the package name alone cannot tell the main process from a ":service" one.
        int pid = android.os.Process.myPid();
        String processName = null;
        ActivityManager manager = (ActivityManager) base
                .getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
            if (processInfo.pid == pid) {
                processName = processInfo.processName;
                break;
            }
        }
        // With no matching entry, start-up stops here with an exception, before any Flags value is
        // set.
        if (processName == null) {
            throw new RuntimeException("processName = null");
        }
        Log.d("isFirst ",processName+" package name "+base.getPackageName());
        // The main process sets isMainProcess, a ":service" process sets isServiceProcess, and any
        // other process sets neither.
        if (processName.equals(base.getPackageName())) {
            Flags.isMainProcess = true;
        } else if (processName.contains(":service")) {
            Flags.isServiceProcess = true;
        }
    }
    @Override
    public void onCreate() {
        super.onCreate();
        Logger.enabled =false;
        Logger.tag="transfer";
        Logger.fileConfig=new LogConfig.RotatingLogConfig();
        // Clearing an existing list, or creating one when it is null, and then adding levelFilter
        // leaves Logger.filters holding only the ERROR-level filter when this method ends.
        if (Logger.filters != null && !Logger.filters.isEmpty()) {
            Logger.filters.clear();
        }
        Logger.formatter=new LogFormatter.TimestampFormatter();
        final LogFilter.LevelFilter levelFilter = new LogFilter.LevelFilter(Logger.Level.ERROR);
        if (Logger.filters == null) {
            Logger.filters = new ArrayList<LogFilter>();
        }
        for (final LogFilter mLogFilter : Logger.filters) {
            if (LogFilter.LevelFilter.class.getName().equals(mLogFilter.getClass().getName())) {
                break;
            }
        }
        Logger.filters.add(levelFilter);
        Logger.consoleEnabled = true;
        Logger.fileEnabled = true;
        // the ":service" process skips the rest of the start-up work
        if (!Flags.isServiceProcess) {
            if(Flags.isMainProcess) {
                // First-run check: on a fresh install the flag is absent and reads false, so the
                // install events are queued once and the flag is written true. Writing
                // sp_app_update as 3 here means the update block below reads 3 and is skipped on
                // that same first run.
                if (!PrefsUtil.getBooleanFromFile("sp_app_new_install", false,"sp_app_file")) {
                    StatisticsQueue.getInstance().enqueueEvent("app_env", "app_new_install_referrer", getReferrerSource(), false);
                    StatisticsQueue.getInstance().enqueueEvent("app_env", "app_new_install_pkgname", AppInfo.getPackageName(), false);
                    StatisticsQueue.getInstance().enqueueEvent("app_env", "app_new_install_signature", getSignature(), false);
                    StatisticsQueue.getInstance().enqueueSimpleEvent("app_env", "app_new_install", true);
                    PrefsUtil.putBoolean("sp_app_new_install", true,"sp_app_file");
                    PrefsUtil.putInt("sp_app_update", 3,"sp_app_file");
                    PrefsUtil.putLong("sp_app_install_time", System.currentTimeMillis(),"sp_app_file");
                    // A failure to build the client or start the connection only prints the trace
                    // and does not stop the rest of onCreate; the handler is built with the same
                    // client.
                    try {
                        InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(AppUtils.appContext).build();
                        referrerClient.startConnection(new InstallReferrerHandler(referrerClient));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Runs when a stored sp_app_update is below 3, or missing and read as the default
                // 0; it queues one app_update event, raises the value to 3 so this runs once,
                // stamps the update time and resets key_last_http_req_time to 0.
                if(PrefsUtil.getInt("sp_app_update", 0,"sp_app_file") < 3){
                    StatisticsQueue.getInstance().enqueueSimpleEvent("app_env", "app_update", true);
                    PrefsUtil.putInt("sp_app_update", 3,"sp_app_file");
                    PrefsUtil.putLong("sp_app_last_update_time", System.currentTimeMillis(),"sp_app_file");
                    PrefsUtil.putLong("key_last_http_req_time", 0L,null);
                }
            }
            // Reached in the main process and in any other process that is not the ":service" one.
            TransferService.wakeService(this,"TransferApplication");
            ActivityLifeManager.registerActivityCallbacks(this);
            TransferLog.logLevel=15;
            Logger.debug("Channel","channel:"+ TransferConfig.channel);
        }
    }

    /**
     * Returns the installer package name reported by the PackageManager, or "unknown" when it is
     * null, empty, or the call throws.
     */
    private static String getReferrerSource() {
        String installerPackageName;
        try {
            installerPackageName = AppUtils.appContext.getPackageManager().getInstallerPackageName(AppInfo.getPackageName());
            if (TextUtils.isEmpty(installerPackageName)) {
                installerPackageName = "unknown";
            }
        } catch (Exception e) {
            installerPackageName = "unknown";
        }
        return installerPackageName;
    }

    // SHA1 of the first signing certificate as colon-separated upper-case hex
    private static String getSignature() {
        try {
            // Only the first entry of the signatures array is hashed, using its raw bytes.
            byte[] digest = MessageDigest.getInstance("SHA1")
                    .digest(AppUtils.appContext.getPackageManager().getPackageInfo(AppInfo.getPackageName(), PackageManager.GET_SIGNATURES).signatures[0]
                    .toByteArray());
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < digest.length; i++) {
                // The & 0xff turns the signed byte into 0 to 255 before conversion: byte -1 gives
                // "FF" rather than a long negative hex string, and byte 0x0A gives "A", padded
                // below to "0A".
                String hex = Integer.toHexString(digest[i] & 0xff).toUpperCase(Locale.US);
                if (hex.length() == 1) {
                    builder.append("0");
                }
                builder.append(hex);
                // Colons go between bytes only, so a 20-byte SHA1 digest yields 20 hex pairs and
                // 19 colons.
                if (i != digest.length - 1) {
                    builder.append(":");
                }
            }
            return builder.toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "error";
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "error";
        }
    }

}
