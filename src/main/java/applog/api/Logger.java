package applog.api;

import l.o0_2;
import l.q0_2;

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
    void log(@o0_2 String msg, @q0_2 Throwable thr);
}
