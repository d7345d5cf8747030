package com.chuanglan.sdk.face;

import android.content.Context;

/**
 * Holds what the app gave when it initialised the SDK. Until then getContext() is null, and a
 * verification ends with VERIFY_NOT_VERIRY.
 */
public final class FaceVerifyApplication {

    private static volatile Context context;
    private static volatile String appId;

    private FaceVerifyApplication() {
    }

    public static void init(Context context, String appId) {
        FaceVerifyApplication.appId = appId;
        FaceVerifyApplication.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static String getAppId() {
        return appId;
    }
}
