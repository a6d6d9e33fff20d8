package com.galdetor.core.adid;

import com.galdetor.core.util.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Static methods run tasks on a shared pool. Each instance also owns one worker thread, so the
 * tasks it schedules run one at a time, in order.
 */
public class TaskScheduler {
    private static final ThreadFactory DAEMON = new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "sphere-worker");
            thread.setDaemon(true);
            return thread;
        }
    };
    private static final ExecutorService sPool = Executors.newCachedThreadPool(DAEMON);
    private static final TaskScheduler sInstance = new TaskScheduler();

    private final ScheduledThreadPoolExecutor mSerial;

    public TaskScheduler() {
        mSerial = new ScheduledThreadPoolExecutor(1, DAEMON);
        mSerial.setKeepAliveTime(10, TimeUnit.SECONDS);
        mSerial.allowCoreThreadTimeOut(true);
    }

    /**
     * The shared instance, for work that must run in order off the caller's thread.
     */
    public static TaskScheduler getInstance() {
        return sInstance;
    }

    public static void execute(SafeRunnable task) {
        sPool.execute(task);
    }

    public static void runAsync(SafeRunnable task) {
        execute(task);
    }

    public static Future<?> submit(SafeRunnable task) {
        return sPool.submit(task);
    }

    /**
     * Waits for the task at most timeoutMillis; after that it keeps running on its own.
     */
    public static void executeWithTimeout(SafeRunnable task, long timeoutMillis) {
        Future<?> future = sPool.submit(task);
        try {
            future.get(timeoutMillis, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void post(SafeRunnable task) {
        postDelayed(task, 0);
    }

    public void postDelayed(SafeRunnable task, long delayMillis) {
        mSerial.schedule(task, delayMillis, TimeUnit.MILLISECONDS);
    }

    public void schedule(TimedTask task) {
        schedule(task, 0);
    }

    public void schedule(final TimedTask task, long delayMillis) {
        mSerial.schedule(new SafeRunnable() {
            @Override
            public void runSafely() {
                task.run(System.currentTimeMillis());
            }
        }, delayMillis, TimeUnit.MILLISECONDS);
    }
}
