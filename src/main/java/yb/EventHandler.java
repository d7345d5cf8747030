package yb;

import org.json.JSONObject;

/**
 * Hears each event that the SDK records.
 */
public interface EventHandler {

    void onEvent(String eventName, JSONObject params);
}
