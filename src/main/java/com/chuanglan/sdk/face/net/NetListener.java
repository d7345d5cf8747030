package com.chuanglan.sdk.face.net;

/**
 * onSuccess for an HTTP 200 answer; onFailure with the HTTP code, or -1 when no answer came.
 */
public interface NetListener {

    void onSuccess(int code, String response);

    void onFailure(int code, String response);
}
