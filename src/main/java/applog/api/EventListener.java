package applog.api;

import l.o0_2;
import l.q0_2;

import org.json.JSONObject;

/**
 * Registered with addEventListener, optionally paired with a ProfileCallback.
 */
public interface EventListener {

    void onEvent(@o0_2 String event, @o0_2 String tag, String label, long value, long extValue, String extra);

    void onEvent(@o0_2 String eventName, @q0_2 JSONObject jSONObject);

}
