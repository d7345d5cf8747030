package com.chuanglan.sdk.face.constants;

/**
 * The face server's addresses, under the base URL that the app sets; no host is built in.
 */
public final class RequestConstant {

    private static volatile String baseUrl = "";

    private RequestConstant() {
    }

    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    public static String getBaseUrl() {
        return baseUrl;
    }

    public static String getGetCertifyidUrl() {
        return baseUrl + "/face/certifyId";
    }

    public static String getFaceVerifyReportUrl() {
        return baseUrl + "/face/report";
    }
}
