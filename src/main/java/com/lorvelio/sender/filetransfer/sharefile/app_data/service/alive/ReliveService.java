/*
 * Restarts TransferService from a JobScheduler job. onStartJob builds a wake label from the job id
 * and puts it in the intent extras with a wake flag. It then starts the service in the foreground
 * and reports the job as finished at once.
 */
package com.lorvelio.sender.filetransfer.sharefile.app_data.service.alive;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.lorvelio.sender.filetransfer.sharefile.app_data.service.TransferService;

import app.text.StringBuilders;
import app.log.Logger;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ReliveService extends JobService{
    private static final String TAG = "ReliveService";

    @Override
    public boolean onStartJob(JobParameters params) {
        Logger.info(TAG, "onStartJob");
        Intent intent = new Intent(ReliveService.this, TransferService.class);
        Bundle bundle = new Bundle();
        final StringBuilder strBuilder = StringBuilders.of("waked_by_jobSchedule_for_");
        // Job ids 1 to 5 each add a suffix. For example, id 3 gives
        // "waked_by_jobSchedule_for_idle", and any other id leaves the bare prefix.
        switch (params.getJobId()) {
            case 1:
                strBuilder.append("periodic");
                break;
            case 2:
                strBuilder.append("charging");
                break;
            case 3:
                strBuilder.append("idle");
                break;
            case 4:
                strBuilder.append("network");
                break;
            case 5:
                strBuilder.append("restart_service");
                break;
            default:
                break;
        }
        bundle.putString("wake_msg", strBuilder.toString());
        bundle.putBoolean("wake_statis", true);
        intent.putExtras(bundle);
        Logger.info("TransferService", "start Service from JobService");
        TransferService.startForegroundCompat(this, intent);
        // Returning false tells the system the work is already done, since it is only a hand-off
        // to TransferService, so no jobFinished call follows.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false asks the system not to reschedule a job that it stops.
        return false;
    }
}
