package com.dtf.face.api;

import java.util.Map;

/**
 * Stand-in for the camera liveness SDK (a device, not rebuilt here): the way its requests reach
 * the face server.
 */
public interface IDTNetworkProxy {

    /**
     * @return the server's answer, or null when none came
     */
    String request(String api, Map<String, Object> params);
}
