/*
 * Starts TransferService in the foreground for any broadcast this receiver gets, tagging the start
 * with the action that woke it.
 */
package com.lorvelio.sender.filetransfer.sharefile.app_data.service.alive.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lorvelio.sender.filetransfer.sharefile.app_data.service.TransferService;

import app.text.StringBuilders;
import app.log.Logger;

public class DaemonReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent i = new Intent(context, TransferService.class);
        Bundle b = new Bundle();
        // The tag is "receiver_for_" plus the action, so action X gives "receiver_for_X"; a null
        // action leaves the bare prefix, the same shape ReliveService uses for job wake-ups.
        b.putString("wake_msg", intent.getAction() != null ?
                StringBuilders.of("receiver_for_")
                .append(intent.getAction()).toString() : "receiver_for_");
        // The wake flag matches the one ReliveService sets, so both wake paths reach the service
        // with the same extras.
        b.putBoolean("wake_statis", true);
        i.putExtras(b);
        TransferService.startForegroundCompat(context, i);
        Logger.info("TransferService", "start Service from DaemonReceiver" + " action " + intent.getAction());
    }
}
