/*
 * Decides whether today's alive report is still owed and drives the timer that checks it. The
 * first getInstance call builds the single instance, and its constructor starts a timer running
 * ServiceAliveTask. That task calls needsDailyNotify, which compares today with the day
 * StatisticsReport stores after a successful alive report.
 */
package app.filetransfer.stats;

import android.annotation.SuppressLint;

import app.prefs.PrefsUtil;

import java.util.Calendar;
import java.util.Timer;

public class DailyNotifyChecker {
    public static volatile DailyNotifyChecker instance;

    /**
     * Runs the daily alive report at once and then once a day.
     */
    public DailyNotifyChecker() {
        // The timer thread is a daemon, so it does not keep the process alive. Each constructor
        // call starts one more timer.
        new Timer("ServiceAliveTask", true).schedule(new ServiceAliveTask(this), 0, 24 * 60 * 60 * 1000L);
    }

    @SuppressLint("WrongConstant")
    public final boolean needsDailyNotify() {
        // The default 0 falls on a day long past, so a device that never succeeded counts as due.
        // Both calendars use the default time zone.
        final long lastSucceededTs = PrefsUtil.getLong("sp_report_daily_notify_succ_timestamp", 0, null);

        final Calendar now = Calendar.getInstance();
        final Calendar last = Calendar.getInstance();
        last.setTimeInMillis(lastSucceededTs);
        // 现在不是同一天或从没报告过
        return now.get(Calendar.DAY_OF_YEAR) != last.get(Calendar.DAY_OF_YEAR)
                || now.get(Calendar.YEAR) != last.get(Calendar.YEAR);
    }



    public static DailyNotifyChecker getInstance() {
        if (instance == null) {
            synchronized (DailyNotifyChecker.class) {
                if (instance == null) {
                    instance = new DailyNotifyChecker();
                }
            }
        }
        return instance;
    }
}
