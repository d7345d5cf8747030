/*
 * Listener registered through addEventListener, with two onEvent overloads: one takes separate
 * tag, label and numeric value fields, the other takes a name with nullable JSON params.
 */
package applog.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

public interface EventListener {

    void onEvent(@NonNull String event, @NonNull String tag, String label, long value, long extValue, String extra);

    void onEvent(@NonNull String eventName, @Nullable JSONObject params);

}
