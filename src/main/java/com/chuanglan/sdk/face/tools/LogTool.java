/*
 * A thin wrapper over android.util.Log at debug and verbose levels.
 */
package com.chuanglan.sdk.face.tools;

import android.util.Log;

/**
 * The SDK's log: each call joins its parts into one line.
 */
public final class LogTool {

    private LogTool() {
    }

    public static void d(String tag, Object... parts) {
        Log.d(tag, join(parts));
    }

    public static void v(String tag, Object... parts) {
        Log.v(tag, join(parts));
    }

    /**
     * Appends each part and a space, then trims; ("a", 1, null) becomes "a 1 null".
     */
    private static String join(Object... parts) {
        StringBuilder line = new StringBuilder();
        for (Object part : parts) {
            line.append(part).append(' ');
        }
        return line.toString().trim();
    }
}
