package com.dtf.face.api;

import android.graphics.Bitmap;

/**
 * Stand-in for the camera liveness SDK (a device, not rebuilt here): a face check's result.
 * code is SUCCESS when the face server passed the certify id.
 */
public class DTResponse {

    public static final int SUCCESS = 1000;
    public static final int FAILED = 1001;

    public int code;
    public String id;
    public String reason;
    public String retMessageSub;
    public String deviceToken;
    public String videoFilePath;
    public Bitmap bitmap;
}
