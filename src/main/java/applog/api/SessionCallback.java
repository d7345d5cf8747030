package applog.api;

import l.q0_2;

import org.json.JSONObject;

/**
 * Passed to pullAbTestConfigs(int, SessionCallback), with throttled, failed and success callbacks.
 */
public interface SessionCallback {

    void onThrottled(long i2);

    void onFailed();

    void onSuccess(@q0_2 JSONObject pulseEnable);
}
