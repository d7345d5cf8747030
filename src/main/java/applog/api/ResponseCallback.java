package applog.api;

import l.q0_2;

import org.json.JSONObject;

/**
 * Has separate callbacks for a JSON response and a plain message string.
 */
public interface ResponseCallback {

    void onResponse(@q0_2 JSONObject response);

    void onMessage(@q0_2 String message);
}
