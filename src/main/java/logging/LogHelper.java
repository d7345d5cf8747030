package logging;

import android.util.Log;

/**
 * The app's log, through android.util.Log at info level.
 */
public final class LogHelper {

    private LogHelper() {
    }

    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }
}
