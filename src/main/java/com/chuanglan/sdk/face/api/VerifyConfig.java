/*
 * Holds the choices for one verification as a chained builder: each setter stores its value and
 * returns this. The defaults are actionModel "LIVENESS", portrait orientation, a 15000 ms timeout,
 * every boolean false and a null progress colour. NetworkProxyModel reads the timeout to set its
 * request timeouts. toString prints only actionModel, usePrivacyProtocol and verifyTimeout.
 */
package com.chuanglan.sdk.face.api;

import android.content.pm.ActivityInfo;

/**
 * What the app asks of one verification.
 */
public class VerifyConfig {

    private String actionModel = "LIVENESS";
    private boolean usePrivacyProtocol;
    /**
     * Uses an ActivityInfo orientation constant; the default keeps the screen in portrait.
     */
    private int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    private boolean useVideo;
    private boolean useMsgBox;
    private boolean useBitmap;
    private String faceProgressColor;
    /**
     * NetworkProxyModel halves this with integer division. The default 15000 gives 7500 ms each
     * for connecting and reading, and 15001 also gives 7500. A value of 1 halves to 0, which
     * HttpURLConnection treats as no timeout at all.
     */
    private int verifyTimeout = 15000;

    public String getActionModel() {
        return actionModel;
    }

    public VerifyConfig setActionModel(String actionModel) {
        this.actionModel = actionModel;
        return this;
    }

    public boolean isUsePrivacyProtocol() {
        return usePrivacyProtocol;
    }

    public VerifyConfig setUsePrivacyProtocol(boolean usePrivacyProtocol) {
        this.usePrivacyProtocol = usePrivacyProtocol;
        return this;
    }

    public int getScreenOrientation() {
        return screenOrientation;
    }

    public VerifyConfig setScreenOrientation(int screenOrientation) {
        this.screenOrientation = screenOrientation;
        return this;
    }

    public boolean isUseVideo() {
        return useVideo;
    }

    public VerifyConfig setUseVideo(boolean useVideo) {
        this.useVideo = useVideo;
        return this;
    }

    public boolean isUseMsgBox() {
        return useMsgBox;
    }

    public VerifyConfig setUseMsgBox(boolean useMsgBox) {
        this.useMsgBox = useMsgBox;
        return this;
    }

    public boolean isUseBitmap() {
        return useBitmap;
    }

    public VerifyConfig setUseBitmap(boolean useBitmap) {
        this.useBitmap = useBitmap;
        return this;
    }

    public String getFaceProgressColor() {
        return faceProgressColor;
    }

    public VerifyConfig setFaceProgressColor(String faceProgressColor) {
        this.faceProgressColor = faceProgressColor;
        return this;
    }

    /**
     * Milliseconds; the certify id request gives half to connecting and half to reading.
     */
    public int getVerifyTimeout() {
        return verifyTimeout;
    }

    /**
     * Stored as given, with no range check. A value of -2 or less halves to a negative timeout,
     * which HttpURLConnection rejects with an exception. NetClient then reports that as a failure.
     */
    public VerifyConfig setVerifyTimeout(int verifyTimeout) {
        this.verifyTimeout = verifyTimeout;
        return this;
    }

    @Override
    public String toString() {
        return "VerifyConfig{actionModel=" + actionModel + ", usePrivacyProtocol=" + usePrivacyProtocol
                + ", verifyTimeout=" + verifyTimeout + "}";
    }
}
