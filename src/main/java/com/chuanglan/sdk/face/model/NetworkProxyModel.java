/*
 * Implements IDTNetworkProxy by sending each API call as a synchronous form POST through
 * NetClient. The address is the base URL from RequestConstant, then "/", then api. The timeouts
 * come from the VerifyConfig given at construction. The answer body is returned directly to the
 * caller.
 */
package com.chuanglan.sdk.face.model;

import com.chuanglan.sdk.face.api.VerifyConfig;
import com.chuanglan.sdk.face.constants.RequestConstant;
import com.chuanglan.sdk.face.net.NetClient;
import com.chuanglan.sdk.face.net.NetConfig;
import com.chuanglan.sdk.face.net.NetListener;
import com.dtf.face.api.IDTNetworkProxy;

import java.util.HashMap;
import java.util.Map;

/**
 * Carries the face check's own requests to the face server, with the verification's timeouts.
 */
public class NetworkProxyModel implements IDTNetworkProxy {

    private final VerifyConfig config;

    public NetworkProxyModel(VerifyConfig config) {
        this.config = config;
    }

    /**
     * Posts synchronously; returns the answer's body, or null when the server gave none.
     */
    @Override
    public String request(String api, Map<String, Object> params) {
        NetConfig netConfig = new NetConfig();
        // Splits verifyTimeout evenly between connecting and reading; the default 15000 gives 7500
        // ms each.
        netConfig.setConnectTimeout(config.getVerifyTimeout() / 2);
        netConfig.setReadTimeout(config.getVerifyTimeout() / 2);
        Map<String, Object> headMap = new HashMap<>(1);
        headMap.put("Content-Type", "application/x-www-form-urlencoded");
        // The one-element array lets the anonymous listener hand back the body. This works because
        // NetConfig's asynchronousRequest defaults to false, so post returns only after the
        // listener has run.
        final String[] answer = new String[1];
        // While the base URL is still empty, the address is just "/" plus api. new URL rejects
        // that, so the call ends in onFailure and returns null.
        new NetClient(RequestConstant.getBaseUrl() + "/" + api).post(params, headMap, netConfig, new NetListener() {
            @Override
            public void onSuccess(int code, String response) {
                answer[0] = response;
            }

            // A failure or a non-200 answer leaves answer[0] null, so the caller gets null with no
            // code or message.
            @Override
            public void onFailure(int code, String response) {
            }
        });
        return answer[0];
    }
}
