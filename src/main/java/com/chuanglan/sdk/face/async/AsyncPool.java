package com.chuanglan.sdk.face.async;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Background executors for the SDK's blocking work.
 */
public final class AsyncPool {

    private AsyncPool() {
    }

    /**
     * At most one thread, named after the pool, running tasks in order; it ends after 30 s idle.
     */
    public static ExecutorService newSingleThreadExecutor(final String name) {
        return new ThreadPoolExecutor(0, 1, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), runnable -> {
            Thread thread = new Thread(runnable, name);
            thread.setDaemon(true);
            return thread;
        });
    }
}
