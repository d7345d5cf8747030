/*
 * Deprecated one-method callback that receives a non-null JSONObject; it is installed through
 * setJsonCallback.
 */
package applog.api;

import androidx.annotation.NonNull;

import org.json.JSONObject;

@Deprecated
public interface JsonCallback {

    void onResult(@NonNull JSONObject jsonObject);
}
