/*
 * Holds a Handler on the main looper and a shared thread pool. The pool is created lazily by the
 * first execute call under the class lock, and each later call submits to that same pool.
 */
package app.util3;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 名称：ThreadUtil.java
 * 描述：线程管理类
 */

public class ThreadUtil {

    public static Looper      mainLooper  = Looper.getMainLooper();
    public static Handler mainHandler = new Handler(mainLooper);
    public static ExecutorService executor;

    public static final int cpuCount = Runtime.getRuntime().availableProcessors();
    /**
     * Clamps cpuCount - 1 to the range 2 to 4. For example, 8 CPUs give 4, and 2 CPUs give 1,
     * which is raised to 2. With 8 CPUs, maxPoolSize is 17.
     */
    public static final int corePoolSize = Math.max(2, Math.min(cpuCount - 1, 4));
    // Sets the maximum thread pool size to twice the CPU count plus one
    public static final int maxPoolSize = cpuCount*2 + 1;
    // Sets the Time Unit to seconds
    private static final int keepAliveTime = 30;
    private static final TimeUnit unit = TimeUnit.SECONDS;

    public static final ThreadFactory threadFactory = new ThreadFactory(){
        public final AtomicInteger counter = new AtomicInteger(1);
        @Override
        public Thread newThread(Runnable r) {
            // Threads are named "ThreadUtil #1", "#2" and so on in creation order, using one
            // counter for the whole pool.
            return new Thread(r, new StringBuilder().append("ThreadUtil #").append(counter.getAndIncrement()).toString());
        }
    };

    @SuppressLint("NewApi")
    public static synchronized void  execute(Runnable runnable){
        if(null == executor){
            // Threads above the core size start only once the 128-slot queue is full, and they end
            // after 30 idle seconds. When the queue is full and maxPoolSize threads are running,
            // the default policy makes execute throw RejectedExecutionException.
            executor = new ThreadPoolExecutor(
                    corePoolSize,
                    maxPoolSize,
                    keepAliveTime,
                    unit,
                    new LinkedBlockingDeque<Runnable>(128),
                    threadFactory);
        }

        executor.execute(runnable);
    }
    
}
