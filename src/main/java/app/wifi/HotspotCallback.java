/*
 * Receives the outcome of a local-only hotspot request from WifiManager and passes it on. On start
 * it records the reservation on the WifiApManager owner and wraps the SSID and pre-shared key in a
 * HotspotConfig. It stores that config on the processor's channel and sends message 2; on failure
 * it sends message 3. The listener may be null, and then only the logging and the owner updates
 * happen.
 */
package app.wifi;

import android.net.wifi.WifiManager;

import app.transfer.data.HotspotConfig;
import app.transfer.log.TransferLog;
import app.text.StringBuilders;
import app.transfer.wifi.processor.TaskProcessor;
import app.transfer.wifi.processor.TaskProcessorChannel;

/**
 * Forwards hotspot events to the listener's processor.
 */
public class HotspotCallback extends WifiManager.LocalOnlyHotspotCallback {
    public final TaskProcessorChannel listener;
    public final WifiApManager owner;

    public HotspotCallback(WifiApManager wifiBinder, TaskProcessorChannel connectionGuard) {
        owner = wifiBinder;
        listener = connectionGuard;
    }

    @Override
    public void onFailed(int reason) {
        super.onFailed(reason);
        TransferLog.logError("Create Local Hot Spot failed reason="+reason);
        if(listener != null){
            // Message 3 goes to the processor only when a listener was given; the failure is
            // logged either way.
            listener.processor.sendEmptyMessage(3);
        }

    }

    @Override
    public void onStarted(WifiManager.LocalOnlyHotspotReservation reservation) {
        super.onStarted(reservation);
        StringBuilders.append(new StringBuilder("Create wifi=").append(reservation.getWifiConfiguration().SSID)
                .append(" Password="), reservation.getWifiConfiguration().preSharedKey);
        // The reservation is kept on the owner and added to keepAliveThread.
        owner.hotspotReservation = reservation;
        owner.keepAliveThread.reservations.add(reservation);
        // The SSID becomes the task's ssid and the pre-shared key its title.
        HotspotConfig hotspotConfig = new HotspotConfig(reservation.getWifiConfiguration().SSID, 19);

        // Sets ssid again to the same SSID that was passed to the constructor.
        hotspotConfig.ssid = reservation.getWifiConfiguration().SSID;
        hotspotConfig.title = reservation.getWifiConfiguration().preSharedKey;
        if(listener != null) {
            TaskProcessor processor = listener.processor;
            // The config is stored on the processor's channel before message 2 is sent, so it is
            // already in place when that message is queued.
            processor.channel.hotspotTask = hotspotConfig;
            processor.sendEmptyMessage(2);
            StringBuilders.append(new StringBuilder().append("========createLocalOnlyHotspot SSID ").append(hotspotConfig.ssid)
                    .append(" with sharedKey "), hotspotConfig.title);
        }

    }

    @Override
    public void onStopped() {
        super.onStopped();
        // Stopping only logs; hotspotReservation and the entry in keepAliveThread are not cleared
        // here.
        TransferLog.logDebug("startLocalOnlyHotspot onStopped");
    }
}
