package com.dtf.face.api;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Stand-in for the camera liveness SDK (a device, not rebuilt here). No camera is opened: the
 * result is what the face server says about the certify id, asked through the network proxy that
 * the caller set.
 */
public class DTFacadeBuilder {

    private static volatile IDTNetworkProxy networkProxy;

    public static void setNetworkProxy(IDTNetworkProxy proxy) {
        networkProxy = proxy;
    }

    public static DTFacadeBuilder create(Context context) {
        return new DTFacadeBuilder();
    }

    public void verify(final String certifyId, boolean useMsgBox, HashMap<String, Object> extParams,
                       final IDTCallback callback) {
        new Thread(() -> {
            DTResponse response = new DTResponse();
            response.id = certifyId;
            response.code = DTResponse.FAILED;
            Map<String, Object> params = new HashMap<>();
            params.put("certifyId", certifyId);
            String answer = networkProxy == null ? null : networkProxy.request("face/check", params);
            try {
                JSONObject json = new JSONObject(answer);
                JSONObject data = json.optJSONObject("data");
                boolean passed = data != null && data.optBoolean("passed");
                response.code = passed ? DTResponse.SUCCESS : DTResponse.FAILED;
                response.reason = passed ? "face_passed" : data != null ? "face_not_passed" : "certify_id_refused";
                response.retMessageSub = json.optString("code");
            } catch (Exception exception) {
                response.reason = "no_answer";
            }
            callback.onResult(response);
        }, "dt_face_verify").start();
    }
}
