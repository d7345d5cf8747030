/*
 * Static accessors for one private SharedPreferences file named by SP_NAME. Each call fetches the
 * file from the given Context, so any Context of the app reaches the same data.
 */
package com.chuanglan.sdk.face.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own preferences file.
 */
public final class SpTool {

    public static final String SP_NAME = "cl_face_sp";

    private SpTool() {
    }

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return sp(context).getString(key, defaultValue);
    }

    public static void putString(Context context, String key, String value) {
        // apply updates the in-memory copy at once, so a read right after sees the new value. The
        // disk write happens in the background and reports no error.
        sp(context).edit().putString(key, value).apply();
    }

    public static long getLong(Context context, String key, long defaultValue) {
        return sp(context).getLong(key, defaultValue);
    }

    public static void putLong(Context context, String key, long value) {
        sp(context).edit().putLong(key, value).apply();
    }

    /**
     * Reads only; nothing in this class writes a boolean.
     */
    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return sp(context).getBoolean(key, defaultValue);
    }
}
