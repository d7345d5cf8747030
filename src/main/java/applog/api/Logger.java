package applog.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A Logger Interface.
 */
public interface Logger {

    /**
     * Logs a message.
     *
     * @param msg A message to log.
     * @param thr A throwable to log.
     */
    void log(@NonNull String msg, @Nullable Throwable thr);
}
