/*
 * Runs a sticky foreground service whose only visible output is its notification, and uses its own
 * lifecycle to keep work scheduled for ReliveService. Callers go through wakeService or
 * setTransferring. Both restart the service through startForegroundCompat, and every start
 * rebuilds the notification from the static transferState, so that state must be written before
 * the start. onCreate queues four ReliveService jobs and registers an account with an hourly sync.
 * onDestroy queues a one-off job that runs 5 s later.
 */
package com.lorvelio.sender.filetransfer.sharefile.app_data.service;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import com.lorvelio.sender.filetransfer.sharefile.R;
import com.lorvelio.sender.filetransfer.sharefile.app_data.service.alive.ReliveService;

import app.filetransfer.stats.DailyNotifyChecker;
import app.log.Logger;
import app.transfer.referrer.NotificationClickReceiver;

/**
 * Keep-alive foreground service. Its notification shows the transfer state (1 send, 2 receive,
 * -1 idle) and its click goes to NotificationClickReceiver. Woken by the app, ReliveService jobs,
 * DaemonReceiver and the sync adapter; a wake with "wake_statis" starts the daily alive report.
 */
public class TransferService extends Service {
    private static final String TAG = "TransferService";
    private static final String CHANNEL_ID = "transfer_service";
    private static final int NOTIFICATION_ID = 1001;

    /**
     * Shared by every caller and read when the notification is built; setTransferring writes it.
     */
    public static int transferState = -1;

    /**
     * The from string is only logged by onStartCommand; it does not change what the service does.
     */
    public static void wakeService(Context context, String from) {
        Intent intent = new Intent(context, TransferService.class);
        intent.putExtra("wake_msg", from);
        startForegroundCompat(context, intent);
    }

    public static void startForegroundCompat(Context context, Intent intent) {
        // startForegroundService exists from API 26, and a service started that way must call
        // startForeground soon; onStartCommand does that first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    public static void setTransferring(Context context, int state) {
        // Written before the start so that the onStartCommand it triggers builds the notification
        // with the new state; with the service already running, this only refreshes the
        // notification.
        transferState = state;
        startForegroundCompat(context, new Intent(context, TransferService.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Ids 1 to 4 match the cases in scheduleJob; scheduling an id that is already pending
        // replaces that job, so repeated creates do not pile up jobs.
        for (int jobId = 1; jobId <= 4; jobId++) {
            scheduleJob(jobId);
        }
        // The sync adapter runs only for an account of its type.
        Account account = new Account(getString(R.string.app_name), "com.lorvelio.sender.filetransfer.sharefile.account");
        // addAccountExplicitly returns false when the account already exists or cannot be added,
        // so the sync setup below runs only on the create that adds it.
        if (AccountManager.get(this).addAccountExplicitly(account, null, null)) {
            String authority = "com.example.sender.filetransfer.sharefile.main.SharedPrefProvider";
            ContentResolver.setSyncAutomatically(account, authority, true);
            // The period is in seconds, so 60 * 60 asks for an hourly sync.
            ContentResolver.addPeriodicSync(account, authority, Bundle.EMPTY, 60 * 60);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on every start and before anything else, which meets the startForeground
        // requirement of startForegroundService and shows the current transferState.
        startForeground(NOTIFICATION_ID, buildNotification());
        // When START_STICKY makes the system restart the service, the intent is null, so only the
        // notification step runs then.
        if (intent != null) {
            Logger.info(TAG, "onStartCommand wake_msg " + intent.getStringExtra("wake_msg"));
            if (intent.getBooleanExtra("wake_statis", false)) {
                DailyNotifyChecker.getInstance();
            }
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Id 5 falls to the default case: a one-off run of ReliveService at least 5000 ms after
        // this service is destroyed.
        scheduleJob(5);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A start-only service; binding returns no interface.
        return null;
    }

    /**
     * Jobs for ReliveService: 1 periodic, 2 charging, 3 idle, 4 network, 5 restart after this
     * service is destroyed.
     */
    public void scheduleJob(int jobId) {
        // Every job targets ReliveService, and the job id alone picks the constraint below.
        JobInfo.Builder builder = new JobInfo.Builder(jobId, new ComponentName(this, ReliveService.class));
        switch (jobId) {
            case 1:
                // 15 * 60 * 1000 = 900000 ms, which is 15 minutes and also the shortest period
                // JobScheduler accepts.
                builder.setPeriodic(15 * 60 * 1000L);
                break;
            case 2:
                builder.setRequiresCharging(true);
                break;
            case 3:
                builder.setRequiresDeviceIdle(true);
                break;
            case 4:
                builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
                break;
            // Any id outside 1 to 4 lands here, not only 5.
            default:
                builder.setMinimumLatency(5000L);
                break;
        }
        ((JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE)).schedule(builder.build());
    }

    public Notification buildNotification() {
        Notification.Builder builder;
        // From API 26 a notification needs a channel; creating a channel again with an existing id
        // keeps that one channel, so doing it on every build adds nothing new.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        // Setting the class makes the broadcast explicit, so only NotificationClickReceiver gets
        // it; the action string travels with it.
        Intent click = new Intent("com.lorvelio.sender.filetransfer.sharefile.notification.demon.CLICK");
        click.setClass(this, NotificationClickReceiver.class);
        // State 2 shows the receive icon, while 1 and idle -1 both show the send icon. Request
        // code 0 with FLAG_UPDATE_CURRENT makes every build reuse the same PendingIntent rather
        // than add a new one.
        builder.setSmallIcon(transferState == 2 ? R.drawable.ic_receive : R.drawable.ic_send)
                .setContentTitle(getString(R.string.app_name))
                .setContentIntent(PendingIntent.getBroadcast(this, 0, click, PendingIntent.FLAG_UPDATE_CURRENT));
        // Idle (-1) or any other value leaves the text unset, so only the title shows.
        if (transferState == 1) {
            builder.setContentText(getString(R.string.send));
        } else if (transferState == 2) {
            builder.setContentText(getString(R.string.receive));
        }
        return builder.build();
    }
}
