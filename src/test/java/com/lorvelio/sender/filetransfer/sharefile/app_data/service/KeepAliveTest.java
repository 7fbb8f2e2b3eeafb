/*
 * Robolectric tests of two wake-up paths. A scheduled job run by ReliveService must start
 * TransferService with extras that say why it woke, and a tap on TransferService's foreground
 * notification must be routed by NotificationClickReceiver to the splash screen. Both tests read
 * what the shadow application recorded as started and do not run the started components.
 */
package com.lorvelio.sender.filetransfer.sharefile.app_data.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.job.JobParameters;
import android.content.Intent;

import com.lorvelio.sender.filetransfer.sharefile.app_data.manager.ActivityLifeManager;
import com.lorvelio.sender.filetransfer.sharefile.app_data.service.alive.ReliveService;

import app.transfer.referrer.NotificationClickReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KeepAliveTest {

    @Test
    public void jobRunStartsTransferService() {
        Application app = RuntimeEnvironment.getApplication();
        ReliveService relive = Robolectric.setupService(ReliveService.class);
        // Creating the service may itself record started services, so clearing them makes
        // getNextStartedService below return the one that onStartJob started.
        shadowOf(app).clearStartedServices();
        JobParameters params = new JobParameters(null, null, 1, null, null, null, 0, false, false, false, null, null, null);

        // False means the job's work is done within the call, and starting the service is its only
        // visible effect.
        assertFalse(relive.onStartJob(params));

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(TransferService.class.getName(), started.getComponent().getClassName());
        assertEquals("waked_by_jobSchedule_for_periodic", started.getStringExtra("wake_msg"));
        assertTrue(started.getBooleanExtra("wake_statis", false));
    }

    @Test
    public void notificationClickOpensLauncher() {
        Application app = RuntimeEnvironment.getApplication();
        // In the background: no activity of an earlier test is still started.
        ActivityLifeManager.startedCount = 0;
        // create and then startCommand, with flags 0 and start id 1, drive onStartCommand, which
        // must post the foreground notification read next.
        TransferService service = Robolectric.buildService(TransferService.class, new Intent()).create().startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();

        // The pending intent's saved intent is handed straight to the receiver, so the test checks
        // which screen the receiver picks without the system delivering the broadcast.
        Intent click = shadowOf(notification.contentIntent).getSavedIntent();
        new NotificationClickReceiver().onReceive(app, click);

        assertEquals("com.lorvelio.sender.filetransfer.sharefile.app_data.ui.activities.SplashActivity",
                 shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
