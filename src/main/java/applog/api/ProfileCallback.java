/*
 * Passed alongside an EventListener to addEventListener and removeEventListener. Its three methods
 * each receive a nullable JSONObject, labeled current, skipped or another.
 */
package applog.api;

import androidx.annotation.Nullable;

import org.json.JSONObject;

public interface ProfileCallback {

    void onCurrent(@Nullable JSONObject current);

    void onSkipped(@Nullable JSONObject skipped);

    void onAnother(@Nullable JSONObject another);
}
