package com.umeng.commonsdk;

import android.content.Context;

/**
 * Stand-in for the analytics service's SDK entry, which no registry here serves: it keeps what it
 * was given and sends nothing.
 */
public final class UMConfigure {

    public static boolean logEnabled;
    public static String appKey;
    public static String channel;

    private UMConfigure() {
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void preInit(Context context, String key, String channelName) {
        appKey = key;
        channel = channelName;
    }
}
