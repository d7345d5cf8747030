/*
 * Collects params for one named event into a JSONObject through chained addParam calls, then track
 * hands the name and params to the instance's onEventV3.
 */
package yb;

import applog.api.AppLogApi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds one event's params, then records it.
 */
public class EventBuilder {

    private final AppLogApi appLog;
    private final String eventName;
    private final JSONObject params = new JSONObject();

    public EventBuilder(AppLogApi appLog, String eventName) {
        this.appLog = appLog;
        this.eventName = eventName;
    }

    /**
     * A repeated key replaces the earlier value.
     */
    public EventBuilder addParam(String key, Object value) throws JSONException {
        params.put(key, value);
        return this;
    }

    public void track() {
        appLog.onEventV3(eventName, params);
    }
}
