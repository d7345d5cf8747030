package com.dtf.face.api;

/**
 * Stand-in for the camera liveness SDK (a device, not rebuilt here): receives the face check's
 * result.
 */
public interface IDTCallback {

    void onResult(DTResponse response);
}
