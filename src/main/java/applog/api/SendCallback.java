package applog.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Added and removed with addSendCallback and removeSendCallback on an instance.
 */
public interface SendCallback {

    void onIdsLoaded(@NonNull String first, @NonNull String second, @NonNull String third);

    void onVersionsChanged(@NonNull String oldValue, @NonNull String newValue);

    void onRemoteConfigReceived(boolean changed, @NonNull JSONObject config);

    /**
     * Declares JSONException, so an implementation may throw it back to its caller.
     */
    void onIdsChanged(boolean changed, @Nullable String oldFirst, @NonNull String newFirst, @NonNull String oldSecond, @NonNull String newSecond, @NonNull String oldThird, @NonNull String newThird) throws JSONException;

    void onAbConfigReceived(boolean changed, @Nullable JSONObject config);
}
