package ic;

import android.util.Log;

public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    /**
     * Logs the warning when the condition holds, and returns the condition.
     */
    public static boolean warnIf(boolean condition, String warning) {
        if (condition) {
            Log.w("AppLog", warning);
        }
        return condition;
    }
}
