/*
 * Runs runnables either on the main thread, through a Handler bound to the main looper, or on a
 * cached thread pool. with() hands out one lazily built instance, so every caller shares the same
 * handler and pool.
 */
package com.cylanex.sdk.core.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * post and postDelayed run on the main thread; run runs on a worker thread.
 */
public final class TaskControllerImpl {
    /**
     * volatile, so the double-checked locking in with() cannot hand another thread a half-built
     * instance.
     */
    private static volatile TaskControllerImpl instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A cached pool reuses idle threads and makes new ones when all are busy; daemon threads do
     * not keep the JVM alive.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "ycsdk-task");
            thread.setDaemon(true);
            return thread;
        }
    });

    private TaskControllerImpl() {
    }

    public static TaskControllerImpl with() {
        if (instance == null) {
            synchronized (TaskControllerImpl.class) {
                if (instance == null) {
                    instance = new TaskControllerImpl();
                }
            }
        }
        return instance;
    }

    public void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public void postDelayed(Runnable runnable, long delayMillis) {
        mainHandler.postDelayed(runnable, delayMillis);
    }

    public void run(Runnable runnable) {
        executor.execute(runnable);
    }
}
