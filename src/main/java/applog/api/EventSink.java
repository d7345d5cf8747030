package applog.api;

import l.o0_2;
import l.q0_2;

import org.json.JSONObject;

/**
 * Callbacks for session start, batches and end, each keyed by a long value.
 */
public interface EventSink {

    void onSessionBatch(long id, @o0_2 String event, @q0_2 JSONObject j);

    void onSessionStart(long i2, @o0_2 String i1, @q0_2 JSONObject j);

    void onSessionEnd(long i2, @o0_2 String i);

}
