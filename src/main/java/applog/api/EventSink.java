/*
 * Receiver registered with addEventSink. Each session start, batch and end call carries a numeric
 * id and a non-null session id, while the launch and batch payloads may be null.
 */
package applog.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

public interface EventSink {

    void onSessionBatch(long id, @NonNull String sessionId, @Nullable JSONObject batch);

    void onSessionStart(long id, @NonNull String sessionId, @Nullable JSONObject launch);

    void onSessionEnd(long id, @NonNull String sessionId);

}
