/*
 * Queues Runnables on the main thread through one shared Handler bound to the main looper; post
 * returns without waiting.
 */
package com.chuanglan.sdk.face.async;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main thread.
 */
public final class MainHandler {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private MainHandler() {
    }

    public static void post(Runnable runnable) {
        HANDLER.post(runnable);
    }
}
