package com.chuanglan.sdk.face.listener;

/**
 * Hears the user's choice on the privacy guidance screen.
 */
public interface PrivacyCallback {

    void onStart();

    void onBack();
}
