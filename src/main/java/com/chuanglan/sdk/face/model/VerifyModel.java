/*
 * Runs one face verification at a time: it gets a certify id, starts the DTFacadeBuilder face
 * check, reports the result to a server and passes it to the caller. Control runs from
 * checkCertifyId, either directly or through checkPrivacy and the guidance screen actions, to
 * submitCertifyIdCheck on a background executor. There ensureCertifyId reuses a cached id or
 * fetches one over the network. verify then hands off to the main handler, where doVerify starts
 * the check and handleVerifyResponse finishes it. All of these share one singleton, whose config,
 * callback and idle flag carry state between the steps, and a small set of stored values under the
 * cl_face_a keys.
 */
package com.chuanglan.sdk.face.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.chuanglan.sdk.face.FaceVerifyApplication;
import com.chuanglan.sdk.face.api.VerifyConfig;
import com.chuanglan.sdk.face.async.AsyncPool;
import com.chuanglan.sdk.face.async.MainHandler;
import com.chuanglan.sdk.face.constants.BaseConstant;
import com.chuanglan.sdk.face.constants.CodeEnumConstant;
import com.chuanglan.sdk.face.constants.RequestConstant;
import com.chuanglan.sdk.face.entity.VerifyResponse;
import com.chuanglan.sdk.face.listener.PrivacyCallback;
import com.chuanglan.sdk.face.listener.VerifyCallback;
import com.chuanglan.sdk.face.manager.CallbackManager;
import com.chuanglan.sdk.face.net.NetClient;
import com.chuanglan.sdk.face.net.NetConfig;
import com.chuanglan.sdk.face.net.NetListener;
import com.chuanglan.sdk.face.net.NetParams;
import com.chuanglan.sdk.face.tools.LogTool;
import com.chuanglan.sdk.face.tools.SpTool;
import com.chuanglan.sdk.face.utils.AppStringUtils;
import com.chuanglan.sdk.face.view.GuidanceActivity;
import com.dtf.face.api.DTFacadeBuilder;
import com.dtf.face.api.DTResponse;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class VerifyModel {

    public static volatile VerifyModel instance;
    public BroadcastReceiver receiver;
    public PrivacyCallback privacyCallback;
    /**
     * Set by checkCertifyId and read later by faceVerifyStartAction, faceVerifyBackAction and
     * checkPrivacy, which take no arguments, so checkCertifyId must run before any of them.
     */
    public VerifyConfig config;
    public VerifyCallback callback;
    /**
     * True while no face check is running. doVerify switches it to false; handleVerifyResponse and
     * the catch block in doVerify switch it back.
     */
    public AtomicBoolean idle = new AtomicBoolean(true);

    /**
     * Double-checked locking: the volatile field makes a fully built instance visible to other
     * threads, and the second null test inside the lock stops two threads from each creating one.
     */
    public static VerifyModel getInstance() {
        if (instance == null) {
            synchronized (VerifyModel.class) {
                if (instance == null) {
                    instance = new VerifyModel();
                }
            }
        }
        return instance;
    }

    /**
     * 主动更新认证的PrivacyCallback
     */
    public void setPrivacyCallBack(PrivacyCallback privacyCallback) {
        // May be replaced or set to null at any time; both guidance actions check for null before
        // calling it.
        this.privacyCallback = privacyCallback;
    }

    /**
     * 用户在引导界面同意后开始校验
     */
    public void faceVerifyStartAction() {
        // Queues the certify id check on the background executor first and only then notifies
        // onStart. Any exception is sent to the stored callback as an SDK exception.
        try {
            submitCertifyIdCheck(config, callback);
            LogTool.d("PROCESS_SDK_LOGTAG<-->", "onReceive ececuteCheckCertifyId -->", BaseConstant.FACE_VERIFY_START_ACTION);
            if (privacyCallback != null) {
                privacyCallback.onStart();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            CallbackManager.certifyIdFailed(CodeEnumConstant.SDK_EXECPTION_CODE.getCode(),
                    CodeEnumConstant.SDK_EXECPTION_CODE.getMsg(),
                    CodeEnumConstant.SDK_EXECPTION_CODE.getInnerCode(), "verify" + exception, callback);
            LogTool.d("PROCESS_SDK_LOGTAG<-->", "onReceive异常-->", exception);
        }
    }

    /**
     * 用户在引导界面返回，回调取消授权
     */
    public void faceVerifyBackAction() {
        try {
            // Cancellation is reported to the stored VerifyCallback before privacyCallback.onBack
            // is called, so the verify callback has its failure first.
            CallbackManager.certifyIdFailed(CodeEnumConstant.CANCEL_AGREEMENT_AUTHORIZATION.getCode(),
                    CodeEnumConstant.CANCEL_AGREEMENT_AUTHORIZATION.getMsg(),
                    CodeEnumConstant.CANCEL_AGREEMENT_AUTHORIZATION.getInnerCode(),
                    BaseConstant.FACE_VERIFY_BACK_ACTION + CodeEnumConstant.CANCEL_AGREEMENT_AUTHORIZATION.getMsg(),
                    callback);
            if (privacyCallback != null) {
                privacyCallback.onBack();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            CallbackManager.certifyIdFailed(CodeEnumConstant.SDK_EXECPTION_CODE.getCode(),
                    CodeEnumConstant.SDK_EXECPTION_CODE.getMsg(),
                    CodeEnumConstant.SDK_EXECPTION_CODE.getInnerCode(), "verify" + exception, callback);
            LogTool.d("PROCESS_SDK_LOGTAG<-->", "onReceive异常-->", exception);
        }
    }

    /**
     * 校验认证ID
     */
    public void checkCertifyId(VerifyConfig config, VerifyCallback callback) {
        try {
            // Config and callback are stored even when initialization has failed, so a later
            // guidance action still has something to read.
            this.config = config;
            this.callback = callback;
            Context context = FaceVerifyApplication.getContext();
            // A missing application context means the SDK was not set up; the not-initialized
            // error is reported and no other step runs.
            if (context == null) {
                CallbackManager.certifyIdFailed(CodeEnumConstant.VERIFY_NOT_VERIRY.getCode(),
                        CodeEnumConstant.VERIFY_NOT_VERIRY.getMsg(),
                        CodeEnumConstant.VERIFY_NOT_VERIRY.getInnerCode(), " not initialized", callback);
            } else {
                // With the privacy protocol enabled, the check may wait for the guidance screen;
                // without it, the check starts at once.
                if (config.isUsePrivacyProtocol()) {
                    checkPrivacy();
                } else {
                    submitCertifyIdCheck(config, callback);
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            LogTool.d("PROCESS_SDK_LOGTAG<-->", "certifyId Exception-->", exception);
            CallbackManager.certifyIdFailed(CodeEnumConstant.SDK_EXECPTION_CODE.getCode(),
                    CodeEnumConstant.SDK_EXECPTION_CODE.getMsg(),
                    CodeEnumConstant.SDK_EXECPTION_CODE.getInnerCode(), "checkCertifyId" + exception, callback);
        }
    }

    public final void submitCertifyIdCheck(final VerifyConfig config, final VerifyCallback callback) {
        // Each call creates a new single-thread executor, so reading stored values and any certify
        // id request happen off the caller's thread.
        AsyncPool.newSingleThreadExecutor("verify_thread_pool").execute(new Runnable() {
            @Override
            public void run() {
                ensureCertifyId(config, callback);
            }
        });
    }

    /**
     * 执行校验认证id
     */
    public final void ensureCertifyId(VerifyConfig config, VerifyCallback callback) {
        try {
            LogTool.d("PROCESS_SDK_LOGTAG<-->", "checkCertifyId-->", config.toString());
            // Cache hit: the stored id is reused. If callback is null, nothing further happens on
            // this path and no verification starts.
            if (isCertifyIdValid(config)) {
                LogTool.d("PROCESS_SDK_LOGTAG<-->", "certifyIdValid-->");
                if (callback != null) {
                    Context context = FaceVerifyApplication.getContext();
                    String cacheCertifyId = SpTool.getString(context, "cl_face_a2", "");
                    verify(config, cacheCertifyId, callback);
                }
            } else {
                LogTool.d("PROCESS_SDK_LOGTAG<-->", "certifyId invalid-->");
                // No valid cached id, so a new one is requested; the request's success handler
                // calls verify itself.
                getCertifyIdRequest(config, callback);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            LogTool.d("PROCESS_SDK_LOGTAG<-->", "ececuteCheckCertifyId Exception-->", exception);
            CallbackManager.certifyIdFailed(CodeEnumConstant.SDK_EXECPTION_CODE.getCode(),
                    CodeEnumConstant.SDK_EXECPTION_CODE.getMsg(),
                    CodeEnumConstant.SDK_EXECPTION_CODE.getInnerCode(), "checkCertifyId" + exception, callback);
        }
    }

    public void verify(final VerifyConfig config, final String certifyId, final VerifyCallback callback) {
        // Both the cached-id path and the network path end here, so doVerify always runs on the
        // thread behind MainHandler.
        MainHandler.post(new Runnable() {
            @Override
            public void run() {
                doVerify(config, certifyId, callback);
            }
        });
    }

    public final void doVerify(final VerifyConfig config, final String certifyId, final VerifyCallback callback) {
        try {
            LogTool.d("PROCESS_SDK_LOGTAG<-->", "verify-->");
            // getAndSet returns the old value, so only a caller that finds it true goes on. A
            // second request while a check is running gets SDK_REPEAT_CODE, and idle stays false.
            if (idle.getAndSet(false)) {
                DTFacadeBuilder.setNetworkProxy(new NetworkProxyModel(config));
                // The id is consumed here. Its stored value becomes empty and its expiry 0, so the
                // next ensureCertifyId fails isCertifyIdValid and fetches a new id.
                clearCachedCertifyId();
                // Holds at most three entries; the progress color is added only when it is
                // non-empty.
                HashMap<String, Object> extParams = new HashMap<>(3);
                extParams.put("ext_params_key_screen_orientation", config.getScreenOrientation());
                extParams.put("ext_params_key_use_video", config.isUseVideo());
                if (AppStringUtils.isNotEmpty(config.getFaceProgressColor())) {
                    extParams.put("ext_params_key_face_progress_color", config.getFaceProgressColor());
                }
                // handleVerifyResponse is the completion callback; it is what sets idle back to
                // true on the normal path.
                DTFacadeBuilder.create(FaceVerifyApplication.getContext())
                        .verify(certifyId, config.isUseMsgBox(), extParams,
                                dtResponse -> handleVerifyResponse(certifyId, config, callback, dtResponse));

            } else {
                CallbackManager.certifyIdFailed(CodeEnumConstant.SDK_REPEAT_CODE.getCode(),
                        CodeEnumConstant.SDK_REPEAT_CODE.getMsg(),
                        CodeEnumConstant.SDK_REPEAT_CODE.getInnerCode(), "verify" + CodeEnumConstant.SDK_REPEAT_CODE.getMsg(), callback);
            }

        } catch (Throwable throwable) {
            throwable.printStackTrace();
            // Resets the gate when starting the check throws, so later attempts are not rejected
            // as repeats.
            idle.set(true);
            CallbackManager.certifyIdFailed(CodeEnumConstant.SDK_EXECPTION_CODE.getCode(),
                    CodeEnumConstant.SDK_EXECPTION_CODE.getMsg(),
                    CodeEnumConstant.SDK_EXECPTION_CODE.getInnerCode(), "verify" + throwable, callback);
        }

    }

    /**
     * 处理人脸校验结果，上报并回调
     */
    public final boolean handleVerifyResponse(String certifyId, VerifyConfig config, VerifyCallback callback, DTResponse dtResponse) {
        VerifyResponse verifyResponse = new VerifyResponse();
        // The check counts as failed unless the response's code equals the inner code of
        // VERIFY_SUCCESS_CODE; a null response stays failed.
        int verifyResult = BaseConstant.LOCAL_RESULT_FAILED;
        if (dtResponse != null) {
            if (dtResponse.code == CodeEnumConstant.VERIFY_SUCCESS_CODE.getInnerCode()) {
                verifyResult = BaseConstant.LOCAL_RESULT_SUCCESS;
            }
            LogTool.d("PROCESS_SDK_LOGTAG<-->", "verifyResponse -->", dtResponse.code, dtResponse.id, dtResponse.reason, dtResponse.retMessageSub);
            // Any non-null response gets the VERIFY_SUCCESS_CODE code and message. The real
            // outcome is in innerCode, so a caller must read innerCode to tell success from
            // failure. With a null response all fields keep their defaults.
            verifyResponse.code = CodeEnumConstant.VERIFY_SUCCESS_CODE.getCode();
            verifyResponse.msg = CodeEnumConstant.VERIFY_SUCCESS_CODE.getMsg();
            verifyResponse.innerCode = dtResponse.code;
            // The raw reason is mapped through keyForValue with the application context before it
            // reaches the caller.
            verifyResponse.innerMsg = AppStringUtils.keyForValue(FaceVerifyApplication.getContext(), dtResponse.reason);
            verifyResponse.deviceToken = dtResponse.deviceToken;
            verifyResponse.certifyId = certifyId;
            verifyResponse.videoFilePath = dtResponse.videoFilePath;
            // The bitmap is passed on only when the config asks for it; otherwise the field stays
            // unset.
            if (config.isUseBitmap()) {
                verifyResponse.bitmap = dtResponse.bitmap;
            }
        }
        // The report is sent before the callback. idle becomes true only after both have been
        // issued.
        faceVerifyReport(certifyId, verifyResult, verifyResponse);
        CallbackManager.verifyResponse(verifyResponse, callback);
        idle.set(true);
        // Returns true on every path, whatever the result.
        return true;
    }

    public void getCertifyIdRequest(final VerifyConfig config, final VerifyCallback callback) {
        // Request parameters depend on the action model; the same action model is stored with the
        // id so isCertifyIdValid can match it later.
        Map<String, Object> networkParamsMap = NetParams.getInstance().getCertifyIdParams(config.getActionModel());
        NetClient netClient = new NetClient(RequestConstant.getGetCertifyidUrl());
        Map<String, Object> headMap = new HashMap<>(1);
        headMap.put("Content-Type", "application/x-www-form-urlencoded");
        NetConfig netConfig = new NetConfig();
        // The verify timeout is split evenly: a timeout of 10000 gives 5000 to connect and 5000 to
        // read (integer division drops any odd remainder).
        netConfig.setConnectTimeout(config.getVerifyTimeout() / 2);
        netConfig.setReadTimeout(config.getVerifyTimeout() / 2);
        netClient.post(networkParamsMap, headMap, netConfig, new NetListener() {
            @Override
            public void onSuccess(int code, String response) {
                try {
                    LogTool.d("PROCESS_SDK_LOGTAG<-->", "getCertifyId  success-->", code);
                    LogTool.v("NET_INFO_SDK_LOGTAG<-->", "getCertifyId response-->", response);
                    if (AppStringUtils.isNotEmpty(response)) {
                        JSONObject jsonObject = new JSONObject(response);
                        String retCode = jsonObject.optString("code");
                        // Success is decided by comparing the body's code string with the message
                        // of ID_REQUEST_SUCCESS_CODE.
                        if (CodeEnumConstant.ID_REQUEST_SUCCESS_CODE.getMsg().equals(retCode)) {
                            JSONObject dataObject = jsonObject.optJSONObject("data");
                            if (dataObject != null) {
                                String certifyId = dataObject.optString("certifyId");
                                if (AppStringUtils.isNotEmpty(certifyId)) {
                                    Context context = FaceVerifyApplication.getContext();
                                    // Stores exactly the three values isCertifyIdValid checks: the
                                    // id, the action model and an expiry 900000 ms (15 minutes)
                                    // after now. A body with "code" but no id lands in the else
                                    // branch below.
                                    SpTool.putString(context, "cl_face_a2", certifyId);
                                    SpTool.putString(context, "cl_face_a3", config.getActionModel());
                                    SpTool.putLong(context, "cl_face_a4", System.currentTimeMillis() + 900000L);
                                    // With a null callback the id is still cached, and a later
                                    // ensureCertifyId can reuse it.
                                    if (callback != null) {
                                        verify(config, certifyId, callback);
                                    }
                                } else {
                                    // The server's code is parsed as the inner code. A missing or
                                    // non-numeric code makes parseInt throw, which ends in the SDK
                                    // exception branch below.
                                    CallbackManager.certifyIdFailed(CodeEnumConstant.ID_REQUEST_FAILED_CODE.getCode(),
                                            CodeEnumConstant.ID_REQUEST_FAILED_CODE.getMsg(),
                                            Integer.parseInt(retCode), "getCertifyIdRequest" + response, callback);
                                }

                            } else {
                                CallbackManager.certifyIdFailed(CodeEnumConstant.ID_REQUEST_FAILED_CODE.getCode(),
                                        CodeEnumConstant.ID_REQUEST_FAILED_CODE.getMsg(),
                                        Integer.parseInt(retCode), "getCertifyIdRequest" + response, callback);
                            }
                        } else {
                            CallbackManager.certifyIdFailed(CodeEnumConstant.ID_REQUEST_FAILED_CODE.getCode(),
                                    CodeEnumConstant.ID_REQUEST_FAILED_CODE.getMsg(),
                                    Integer.parseInt(retCode), "getCertifyIdRequest" + response, callback);
                        }
                    } else {
                        // An empty body has no server code, so the HTTP status code is used as the
                        // inner code.
                        CallbackManager.certifyIdFailed(CodeEnumConstant.ID_REQUEST_FAILED_CODE.getCode(),
                                CodeEnumConstant.ID_REQUEST_FAILED_CODE.getMsg(),
                                code, "getCertifyIdRequest" + response, callback);
                    }
                } catch (Exception exception) {
                    CallbackManager.certifyIdFailed(CodeEnumConstant.SDK_EXECPTION_CODE.getCode(),
                            CodeEnumConstant.SDK_EXECPTION_CODE.getMsg(),
                            CodeEnumConstant.SDK_EXECPTION_CODE.getInnerCode(), "getCertifyIdRequest" + exception, callback);
                    exception.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, String response) {
                // Transport failures pass the client's code and body text to the caller as a
                // network request failure.
                CallbackManager.certifyIdFailed(CodeEnumConstant.NET_REQUEST_FAIL_CODE.getCode(),
                        CodeEnumConstant.NET_REQUEST_FAIL_CODE.getMsg(),
                        code, "getCertifyIdRequest" + response, callback);
            }
        });
    }


    /**
     * 人脸校验上报
     *
     * @param certifyId    认证ID
     * @param verifyResult 人脸校验结果
     * @param verifyResponse 校验结果数据
     */
    public void faceVerifyReport(String certifyId, int verifyResult, VerifyResponse verifyResponse) {
        try {
            LogTool.d("PROCESS_SDK_LOGTAG<-->", "faceVerifyReportResult-->" + verifyResponse);
            // Defaults used when no response object is given; handleVerifyResponse always passes a
            // non-null one.
            int code = CodeEnumConstant.VERIFY_FAILED_CODE.getCode();
            String msg = CodeEnumConstant.VERIFY_FAILED_CODE.getMsg();
            if (verifyResponse != null) {
                code = verifyResponse.code;
                msg = verifyResponse.msg;
            }
            Map<String, Object> networkParamsMap = NetParams.getInstance().getFaceVerifyReportParams(certifyId, code, msg, verifyResult);
            String url = RequestConstant.getFaceVerifyReportUrl();
            NetClient netClient = new NetClient(url);
            Map<String, Object> headMap = new HashMap<>(1);
            headMap.put("Content-Type", "application/x-www-form-urlencoded");
            NetConfig netConfig = new NetConfig();
            // Marks the report as asynchronous, so sending it is not meant to hold up the callback
            // that follows in handleVerifyResponse.
            netConfig.setAsynchronousRequest(true);
            LogTool.d("PROCESS_SDK_LOGTAG<-->", "faceVerifyReporturl-->" + url + "params-->" + networkParamsMap.toString());
            netClient.post(networkParamsMap, headMap, netConfig, new NetListener() {
                @Override
                public void onSuccess(int code, String response) {
                    try {
                        LogTool.d("PROCESS_SDK_LOGTAG<-->", "faceVerifyReport" + "Result  success-->", code);
                        LogTool.v("NET_INFO_SDK_LOGTAG<-->", "faceVerifyReport" + "Result response-->", response);
                        if (AppStringUtils.isNotEmpty(response)) {
                            JSONObject jsonObject = new JSONObject(response);
                            String retCode = jsonObject.optString("code");
                            // Only a non-success code is reported, through requestFailed with a
                            // null callback, so report problems never reach the caller's
                            // VerifyCallback.
                            if (!CodeEnumConstant.ID_REQUEST_SUCCESS_CODE.getMsg().equals(retCode)) {
                                CallbackManager.requestFailed("faceVerifyReport",
                                        CodeEnumConstant.FACE_VERIFY_REPORT_FAILED_CODE.getCode(),
                                        CodeEnumConstant.FACE_VERIFY_REPORT_FAILED_CODE.getMsg(),
                                        Integer.parseInt(retCode), "faceVerifyReport" + "Request" + response, null);
                            }
                        } else {
                            CallbackManager.requestFailed("faceVerifyReport",
                                    CodeEnumConstant.FACE_VERIFY_REPORT_FAILED_CODE.getCode(),
                                    CodeEnumConstant.FACE_VERIFY_REPORT_FAILED_CODE.getMsg(),
                                    code, "faceVerifyReport" + "Request" + response, null);
                        }
                    } catch (Exception exception) {
                        CallbackManager.requestFailed("faceVerifyReport",
                                CodeEnumConstant.SDK_EXECPTION_CODE.getCode(),
                                CodeEnumConstant.SDK_EXECPTION_CODE.getMsg(),
                                CodeEnumConstant.SDK_EXECPTION_CODE.getInnerCode(), "faceVerifyReport" + "Request" + exception, null);
                        exception.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int code, String response) {
                    // Transport failures of the report are only logged.
                    LogTool.d("PROCESS_SDK_LOGTAG<-->", "logReport" + "  onFailure-->", code);
                    LogTool.v("NET_INFO_SDK_LOGTAG<-->", "logReport" + " onFailure response-->", response);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 清除cached数据
     */
    public final void clearCachedCertifyId() {
        Context context = FaceVerifyApplication.getContext();
        // Resets the id to empty, the action model to "LIVENESS" and the expiry to 0; the empty id
        // alone is enough to make isCertifyIdValid false.
        SpTool.putString(context, "cl_face_a2", "");
        SpTool.putString(context, "cl_face_a3", "LIVENESS");
        SpTool.putLong(context, "cl_face_a4", 0L);
    }

    /**
     * 打开人脸引导界面
     */
    public final void openGuidanceActivity() {
        Context context = FaceVerifyApplication.getContext();
        Intent intent = new Intent(context, GuidanceActivity.class);
        // Needed because startActivity from a context that is not an Activity requires a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public final void checkPrivacy() {
        LogTool.d("PROCESS_SDK_LOGTAG<-->", "VerifyModel checkPrivacy-->");
        Context context = FaceVerifyApplication.getContext();
        // When the boolean cl_face_a5 is stored as true, the guidance screen is skipped and the
        // check starts directly with the stored config and callback.
        if (SpTool.getBoolean(context, "cl_face_a5", false)) {
            submitCertifyIdCheck(config, callback);
        } else {
            openGuidanceActivity();
        }
    }

    public final boolean isCertifyIdValid(VerifyConfig config) {
        Context context = FaceVerifyApplication.getContext();
        long expireTime = SpTool.getLong(context, "cl_face_a4", 0L);
        String certifyId = SpTool.getString(context, "cl_face_a2", "");
        String cachedActionModel = SpTool.getString(context, "cl_face_a3", "");
        long nowTime = System.currentTimeMillis();
        // All three must hold. The test is strict: an id stored at time T with expiry T+900000 is
        // already invalid at exactly T+900000, and a cached id from a different action model is
        // never reused.
        return AppStringUtils.isNotEmpty(certifyId)
                && nowTime < expireTime
                && config.getActionModel().equals(cachedActionModel);
    }


}
