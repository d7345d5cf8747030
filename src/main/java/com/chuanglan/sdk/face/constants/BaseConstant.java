package com.chuanglan.sdk.face.constants;

public final class BaseConstant {

    public static final String FACE_VERIFY_START_ACTION = "face_verify_start_action";
    public static final String FACE_VERIFY_BACK_ACTION = "face_verify_back_action";

    /**
     * The face check's outcome, as the report tells it to the server.
     */
    public static final int LOCAL_RESULT_SUCCESS = 1;
    public static final int LOCAL_RESULT_FAILED = 0;

    private BaseConstant() {
    }
}
