package applog.api;

import l.o0_2;
import l.q0_2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Added and removed with addSendCallback and removeSendCallback on an instance.
 */
public interface SendCallback {

    void onIdsLoaded(@o0_2 String first, @o0_2 String second, @o0_2 String third);

    void onVersionsChanged(@o0_2 String oldValue, @o0_2 String newValue);

    void onRemoteConfigReceived(boolean changed, @o0_2 JSONObject config);

    /**
     * Declares JSONException, so an implementation may throw it back to its caller.
     */
    void onIdsChanged(boolean changed, @q0_2 String oldFirst, @o0_2 String newFirst, @o0_2 String oldSecond, @o0_2 String newSecond, @o0_2 String oldThird, @o0_2 String newThird) throws JSONException;

    void onAbConfigReceived(boolean changed, @q0_2 JSONObject config);
}
