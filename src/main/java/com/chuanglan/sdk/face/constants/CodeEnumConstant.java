package com.chuanglan.sdk.face.constants;

/**
 * Result codes handed to the VerifyCallback: code and msg for the app, innerCode for the step
 * that produced it. ID_REQUEST_SUCCESS_CODE's msg is the face server's success code.
 */
public enum CodeEnumConstant {

    VERIFY_SUCCESS_CODE(1000, "verify finished", 1000),
    VERIFY_FAILED_CODE(1001, "verify failed", 1001),
    VERIFY_NOT_VERIRY(1002, "sdk not initialized", 1002),
    SDK_REPEAT_CODE(1003, "verification already running", 1003),
    SDK_EXECPTION_CODE(1004, "sdk exception", 1004),
    CANCEL_AGREEMENT_AUTHORIZATION(1005, "privacy agreement not accepted", 1005),
    ID_REQUEST_SUCCESS_CODE(2000, "200000", 200000),
    ID_REQUEST_FAILED_CODE(2001, "certify id request failed", 2001),
    NET_REQUEST_FAIL_CODE(2002, "network request failed", 2002),
    FACE_VERIFY_REPORT_FAILED_CODE(2003, "face verify report failed", 2003);

    private final int code;
    private final String msg;
    private final int innerCode;

    CodeEnumConstant(int code, String msg, int innerCode) {
        this.code = code;
        this.msg = msg;
        this.innerCode = innerCode;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public int getInnerCode() {
        return innerCode;
    }
}
