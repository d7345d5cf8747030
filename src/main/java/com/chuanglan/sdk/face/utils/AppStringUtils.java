package com.chuanglan.sdk.face.utils;

import android.content.Context;

public final class AppStringUtils {

    private AppStringUtils() {
    }

    public static boolean isNotEmpty(String value) {
        return value != null && !value.isEmpty();
    }

    /**
     * The app's string resource named by value, or value itself when the app has none.
     */
    public static String keyForValue(Context context, String value) {
        if (context == null || !isNotEmpty(value)) {
            return value;
        }
        int id = context.getResources().getIdentifier(value, "string", context.getPackageName());
        return id == 0 ? value : context.getString(id);
    }
}
