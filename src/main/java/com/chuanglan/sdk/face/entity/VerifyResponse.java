/*
 * A mutable result holder with public fields; CallbackManager fills it and hands it to the
 * VerifyCallback.
 */
package com.chuanglan.sdk.face.entity;

import android.graphics.Bitmap;

/**
 * The outcome of one verification, as the VerifyCallback receives it.
 */
public class VerifyResponse {

    public int code;
    public String msg;
    public int innerCode;
    public String innerMsg;
    public String deviceToken;
    public String certifyId;
    public String videoFilePath;
    public Bitmap bitmap;

    /**
     * Leaves out deviceToken, videoFilePath and bitmap.
     */
    @Override
    public String toString() {
        return "VerifyResponse{code=" + code + ", msg=" + msg + ", innerCode=" + innerCode + ", innerMsg="
                + innerMsg + ", certifyId=" + certifyId + "}";
    }
}
