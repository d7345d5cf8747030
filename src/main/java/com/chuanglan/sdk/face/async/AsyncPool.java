package com.chuanglan.sdk.face.async;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Background executors for the SDK's blocking work.
 */
public final class AsyncPool {

    private AsyncPool() {
    }

    /**
     * One thread, named after the pool, that ends when it has been idle.
     */
    public static ExecutorService newSingleThreadExecutor(final String name) {
        return Executors.newSingleThreadExecutor(runnable -> {
            Thread thread = new Thread(runnable, name);
            thread.setDaemon(true);
            return thread;
        });
    }
}
