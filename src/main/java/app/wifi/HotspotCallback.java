package app.wifi;

import android.net.wifi.WifiManager;

import app.transfer.data.PriorityTask;
import app.transfer.log.TransferLog;
import app.util.StringBuilders;
import app.wifi.callback.ConnectionGuard;
import app.wifi.handler.TaskProcessor;
import app.wifi.handler.TransferProtocol;

/**
 * Forwards hotspot events to the listener's processor. A non-null listener must be a
 * TransferProtocol, or the cast throws.
 */
public class HotspotCallback extends WifiManager.LocalOnlyHotspotCallback {
    public final ConnectionGuard listener;
    public final WifiBinder owner;

    public HotspotCallback(WifiBinder wifiBinder, ConnectionGuard connectionGuard) {
        owner = wifiBinder;
        listener = connectionGuard;
    }

    @Override
    public void onFailed(int reason) {
        super.onFailed(reason);
        TransferLog.logError("Create Local Hot Spot failed reason="+reason);
        // Failure is signalled to the processor as message 3.
        if(listener != null){
            ((TransferProtocol)listener).processor.sendEmptyMessage(3);
        }

    }

    @Override
    public void onStarted(WifiManager.LocalOnlyHotspotReservation reservation) {
        super.onStarted(reservation);
        StringBuilders.append(new StringBuilder("Create wifi=").append(reservation.getWifiConfiguration().SSID)
                .append(" Password="), reservation.getWifiConfiguration().preSharedKey);
        // The reservation is kept on the owner and added to reservationTracker.
        owner.reservation = reservation;
        owner.reservationTracker.reservations.add(reservation);
        // The SSID becomes the task's label and the pre-shared key its title.
        PriorityTask priorityTask = new PriorityTask(reservation.getWifiConfiguration().SSID, 19);

        priorityTask.label = reservation.getWifiConfiguration().SSID;
        priorityTask.title = reservation.getWifiConfiguration().preSharedKey;
        if(listener != null) {
            TaskProcessor processor = ((TransferProtocol)listener).processor;
            // hotspotTask must be set before message 2 is sent, so the handler finds the task.
            processor.session.hotspotTask = priorityTask;
            processor.sendEmptyMessage(2);
            StringBuilders.append(new StringBuilder().append("========createLocalOnlyHotspot SSID ").append(priorityTask.label)
                    .append(" with sharedKey "), priorityTask.title);
        }

    }

    @Override
    public void onStopped() {
        super.onStopped();
        TransferLog.logDebug("startLocalOnlyHotspot onStopped");
    }
}
