/*
 * Stores statistics reports in the local history database and sends the stored ones later.
 * saveStatistic inserts a row. startWorker queues run on a single background thread, which reads
 * every row of the statisticsInfo table into StatisticsReport objects, sends each over the network
 * and deletes the row once its send succeeds. Both paths go through the shared HistoryDbOperator
 * instance, and the worker is reached through getInstance.
 */
package app.filetransfer.stats;

import android.database.Cursor;
import android.util.Log;

import app.log.Logger;
import app.cache.db.HistoryDbOperator;
import app.util2.Flags;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DbStatisticsWorker implements Runnable{
    public static DbStatisticsWorker instance;

    /**
     * Read by startWorker to skip queuing while a pass is in progress.
     */
    public boolean running;

    /**
     * With one thread, passes never overlap and the blocking network sends stay off the caller's
     * thread.
     */
    public ExecutorService executor;

    public DbStatisticsWorker() {
        new CopyOnWriteArrayList<>();
        running = false;
        executor = Executors.newSingleThreadExecutor();
    }

    public static synchronized DbStatisticsWorker getInstance() {
        if (instance == null) {
            synchronized (DbStatisticsWorker.class) {
                if (instance == null) {
                    instance = new DbStatisticsWorker();
                }
            }
        }
        return instance;
    }

    /**
     * Does nothing in the service process or when the network is down. The running flag is set only inside
     * run, but the single-thread executor still runs any queued passes one after another.
     */
    public synchronized void startWorker() {
        if (Flags.isServiceProcess) {
            return;
        }
        if (running) {
            Logger.debug("DBStatistics", "work thread already started.");
        }else if (AppUtils.isNetworkAvailable()) {
            executor.execute(this);
        }
    }

    @Override
    public void run() {

        Logger.debug("DBStatistics","start work thread id", Thread.currentThread().getId());
        running = true;

        // The network is checked again because it can change between startWorker and the moment
        // the queued pass runs.
        if (AppUtils.isNetworkAvailable()) {

            // The database may have been closed since the last use, so it is opened before the
            // query.
            if (!HistoryDbOperator.getInstance().isDatabaseOpen()){
                HistoryDbOperator.getInstance().openDatabase(); //打开数据库操作类
            }
            HistoryDbOperator operator = HistoryDbOperator.getInstance();
            List<StatisticsReport> list = new ArrayList<>();
            // A Throwable while reading ends the read, but rows already added are still sent
            // below.
            try {
                if (operator.database.isOpen()) {
                    // Columns come back as type, _action, cache, ex1, ex2. Indexes 1, 0, 3 and 2
                    // map them to action, type, extra1 and the cache flag, which is true only for
                    // the value 1.
                    Cursor cursor = operator.database.query("statisticsInfo",
                            new String[]{"type", "_action", "cache", "ex1", "ex2"}, null, null, null, null, null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            do {
                                list.add(new StatisticsReport(cursor.getString(1), cursor.getString(0),
                                        cursor.getString(3), cursor.getInt(2) == 1));
                            } while (cursor.moveToNext());
                        }
                        cursor.close();
                    }
                }
            } catch (Throwable tr) {
                Log.getStackTraceString(tr);
            }
            if (!list.isEmpty()) {
                for (StatisticsReport item : list) {
                    // Failed sends stay in the table for the next pass. Deletion matches type, action
                    // and ex1, so a row with another ex1 stays. A 5 ms pause follows each delete.
                    if (item.send()) {
                        Logger.debug("DBStatistics","Send Statistics","type=" + item.type, "action=" + item.action,"ex1=" + item.extra1 );
                        if (!HistoryDbOperator.getInstance().isDatabaseOpen()){
                            HistoryDbOperator.getInstance().openDatabase(); //打开数据库操作类
                        }
                        HistoryDbOperator.getInstance().deleteStatistics(item.type,item.action,item.extra1);
                        try {
                            Thread.sleep(5L);
                        } catch (Throwable tr) {
                            Logger.log(Logger.Level.ERROR, null, Log.getStackTraceString(tr), null);
                        }
                    }
                }
            }
        }
        // Cleared after each pass so startWorker can queue a new one.
        running = false;
    }

    /**
     * Inserts one report for a later pass without starting the worker. A failed insert is logged
     * and that report is lost.
     */
    public synchronized void saveStatistic(StatisticsReport report){
        Logger.debug("DBStatistics","Statistics To DB","type=" + report.type, "action=" + report.action,"ex1=" + report.extra1 );

        try {
            HistoryDbOperator.getInstance().insertStatistics(report.type, report.action, report.cacheEnabled,report.extra1);
        } catch (Throwable tr) {
            String stackTrace = Log.getStackTraceString(tr);
            Logger.log(Logger.Level.ERROR, null, stackTrace, null);
        }
    }
}
