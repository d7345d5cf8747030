/*
 * Two-method callback that receives either a nullable JSONObject response or a nullable String
 * message.
 */
package applog.api;

import androidx.annotation.Nullable;

import org.json.JSONObject;

public interface ResponseCallback {

    void onResponse(@Nullable JSONObject response);

    void onMessage(@Nullable String message);
}
