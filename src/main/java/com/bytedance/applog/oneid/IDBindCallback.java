package com.bytedance.applog.oneid;

import org.json.JSONObject;

/**
 * Hears the server's answer to binding ids to this device.
 */
public interface IDBindCallback {

    void onSuccess(JSONObject result);

    /**
     * @param code the server's code, or -1 when it could not be reached
     */
    void onFail(int code, String message);
}
