/*
 * A singleton that builds a fresh mutable map of form fields for each of the two face server
 * calls. Each map starts from appId and the current time in milliseconds, and callers may add to
 * it.
 */
package com.chuanglan.sdk.face.net;

import com.chuanglan.sdk.face.FaceVerifyApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the form fields of each face server request.
 */
public final class NetParams {

    private static final NetParams INSTANCE = new NetParams();

    public static NetParams getInstance() {
        return INSTANCE;
    }

    public Map<String, Object> getCertifyIdParams(String actionModel) {
        Map<String, Object> params = baseParams();
        params.put("actionModel", actionModel);
        return params;
    }

    public Map<String, Object> getFaceVerifyReportParams(String certifyId, int code, String msg, int verifyResult) {
        Map<String, Object> params = baseParams();
        params.put("certifyId", certifyId);
        params.put("code", code);
        params.put("msg", msg);
        params.put("verifyResult", verifyResult);
        return params;
    }

    private Map<String, Object> baseParams() {
        Map<String, Object> params = new HashMap<>();
        // appId stays null until FaceVerifyApplication.init runs; NetClient's form encoding then
        // sends the text "null".
        params.put("appId", FaceVerifyApplication.getAppId());
        // The time is taken when the map is built, so a map built early and sent later carries the
        // earlier time.
        params.put("timestamp", System.currentTimeMillis());
        return params;
    }
}
