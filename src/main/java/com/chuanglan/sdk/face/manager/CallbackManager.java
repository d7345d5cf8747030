/*
 * Turns result codes into VerifyResponse objects and hands them to a VerifyCallback on the calling
 * thread, logging each one first. certifyIdFailed fills only code, msg, innerCode and innerMsg and
 * leaves the other fields null. requestFailed always logs but forwards only when a callback is
 * given.
 */
package com.chuanglan.sdk.face.manager;

import com.chuanglan.sdk.face.entity.VerifyResponse;
import com.chuanglan.sdk.face.listener.VerifyCallback;
import com.chuanglan.sdk.face.tools.LogTool;

/**
 * Delivers results to the app's VerifyCallback.
 */
public final class CallbackManager {

    private CallbackManager() {
    }

    public static void certifyIdFailed(int code, String msg, int innerCode, String innerMsg, VerifyCallback callback) {
        VerifyResponse response = new VerifyResponse();
        response.code = code;
        response.msg = msg;
        response.innerCode = innerCode;
        response.innerMsg = innerMsg;
        verifyResponse(response, callback);
    }

    /**
     * Logs before the null check, so a result with no listener still appears in the log. The
     * callback runs directly on the caller's thread; nothing here posts it to the main thread.
     */
    public static void verifyResponse(VerifyResponse response, VerifyCallback callback) {
        LogTool.d("PROCESS_SDK_LOGTAG<-->", "verifyResponse-->", response);
        if (callback != null) {
            callback.onVerifyResult(response);
        }
    }

    /**
     * A request that has no verification waiting on it (callback null) is only logged.
     */
    public static void requestFailed(String request, int code, String msg, int innerCode, String innerMsg,
                                     VerifyCallback callback) {
        LogTool.d("PROCESS_SDK_LOGTAG<-->", request + " failed-->", code, msg, innerCode, innerMsg);
        if (callback != null) {
            certifyIdFailed(code, msg, innerCode, innerMsg, callback);
        }
    }
}
