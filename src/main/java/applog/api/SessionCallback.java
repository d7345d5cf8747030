/*
 * Passed to pullAbTestConfigs(timeout, callback), with one method each for throttled (with the
 * remaining millis), failed, and success (with nullable configs).
 */
package applog.api;

import androidx.annotation.Nullable;

import org.json.JSONObject;

public interface SessionCallback {

    void onThrottled(long remainingMillis);

    void onFailed();

    void onSuccess(@Nullable JSONObject configs);
}
