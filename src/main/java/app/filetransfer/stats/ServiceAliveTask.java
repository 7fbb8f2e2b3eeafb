/*
 * Timer job for the daily alive report. On each run it asks the owning checker whether today's
 * report is still owed and, if so, queues a service_alive event tagged with today's day string.
 */
package app.filetransfer.stats;

import app.util.AppUtils;

import java.util.Date;
import java.util.TimerTask;

public class ServiceAliveTask extends TimerTask {
    public final DailyNotifyChecker owner;

    public ServiceAliveTask(DailyNotifyChecker owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.needsDailyNotify()) {
            final String dStr = AppUtils.formatDayString(new Date());
            StatisticsQueue.getInstance().enqueueUniqueEvent("service_alive", "service", dStr, true);
        }
    }
}
