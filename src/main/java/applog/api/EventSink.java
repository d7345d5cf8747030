package applog.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * Callbacks for session start, batches and end, each keyed by a long value.
 */
public interface EventSink {

    void onSessionBatch(long id, @NonNull String event, @Nullable JSONObject j);

    void onSessionStart(long i2, @NonNull String i1, @Nullable JSONObject j);

    void onSessionEnd(long i2, @NonNull String i);

}
