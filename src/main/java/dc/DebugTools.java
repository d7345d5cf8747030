/*
 * A global switch for debug logging under the tag "AppLog". The flag is volatile, so a change made
 * on one thread reaches log calls on others.
 */
package dc;

import android.util.Log;

/**
 * The SDK's debug log, off until enabled.
 */
public final class DebugTools {

    private static volatile boolean enabled;

    private DebugTools() {
    }

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static void log(String message) {
        if (enabled) {
            Log.d("AppLog", message);
        }
    }
}
