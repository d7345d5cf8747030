/*
 * Registered through addSendCallback and removed one at a time or all together with
 * removeAllSendCallbacks. Its methods report loaded ids, changed versions, and received remote and
 * AB configs, and each change method carries a changed flag. onIdsChanged may throw JSONException,
 * so implementations can build org.json objects without catching.
 */
package applog.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public interface SendCallback {

    void onIdsLoaded(@NonNull String deviceId, @NonNull String installId, @NonNull String ssid);

    void onVersionsChanged(@NonNull String oldValue, @NonNull String newValue);

    void onRemoteConfigReceived(boolean changed, @NonNull JSONObject config);

    /**
     * Only the old device id is nullable; the old and new install id and ssid are all declared
     * non-null.
     */
    void onIdsChanged(boolean changed, @Nullable String oldDeviceId, @NonNull String newDeviceId, @NonNull String oldInstallId, @NonNull String newInstallId, @NonNull String oldSsid, @NonNull String newSsid) throws JSONException;

    void onAbConfigReceived(boolean changed, @Nullable JSONObject config);
}
