package com.chuanglan.sdk.face.listener;

import com.chuanglan.sdk.face.entity.VerifyResponse;

/**
 * Receives the result of checkCertifyId, success or failure alike.
 */
public interface VerifyCallback {

    void onVerifyResult(VerifyResponse response);
}
