/*
 * Receiver that logs each broadcast it gets and sends an empty message 0x303 to the handler,
 * ignoring the intent's contents.
 */
package app.wifi.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import app.transfer.log.TransferLog;

public class BroadcastForwardReceiver extends BroadcastReceiver {
    public Handler handler;
    public BroadcastForwardReceiver(Handler handler) {
        super();
        this.handler=handler;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        TransferLog.logError( "Received broadcast...");
        handler.sendEmptyMessage(0x303);
    }
}
