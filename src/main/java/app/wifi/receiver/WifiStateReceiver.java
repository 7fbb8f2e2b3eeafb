/*
 * Receiver that logs each Wi-Fi state broadcast and sends message 257 to the handler whenever
 * Wi-Fi is not enabled.
 */
package app.wifi.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Handler;

import app.transfer.log.TransferLog;

public class WifiStateReceiver extends BroadcastReceiver{
    public Handler handler ;

    public WifiStateReceiver(Handler handler) {

        this.handler = handler ;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        Object obj = context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiManager wifiManager = (WifiManager) obj ;

        TransferLog.logError("Wifi State Changed. --- ");

        // Checks the live WifiManager state instead of the intent's extras, so the message is sent
        // for any broadcast received while Wi-Fi is off.
        if(!wifiManager.isWifiEnabled()){//已关闭
            handler.sendEmptyMessage(257);
        }

    }
}
