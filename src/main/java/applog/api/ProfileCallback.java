package applog.api;

import l.q0_2;

import org.json.JSONObject;

/**
 * Passed with an EventListener to addEventListener and removeEventListener.
 */
public interface ProfileCallback {

    void onCurrent(@q0_2 JSONObject current);

    void onSkipped(@q0_2 JSONObject not);

    void onAnother(@q0_2 JSONObject another);
}
