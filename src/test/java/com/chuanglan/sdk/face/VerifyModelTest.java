/*
 * Drives VerifyModel end to end against a local FaceServer that issues certify ids, answers face
 * checks and stores reports. Before each test the singleton is cleared, a server whose liveness
 * check passes is started, its URL becomes the request base URL, and the SDK is initialised with
 * app-1. The verify and await helpers start a verification and then pump the main looper until a
 * callback or report arrives. The tests cover the cached certify id, a repeated start, server and
 * network failures, and the privacy guidance screen.
 */
package com.chuanglan.sdk.face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.chuanglan.sdk.face.api.VerifyConfig;
import com.chuanglan.sdk.face.constants.CodeEnumConstant;
import com.chuanglan.sdk.face.constants.RequestConstant;
import com.chuanglan.sdk.face.entity.VerifyResponse;
import com.chuanglan.sdk.face.listener.PrivacyCallback;
import com.chuanglan.sdk.face.listener.VerifyCallback;
import com.chuanglan.sdk.face.model.VerifyModel;
import com.chuanglan.sdk.face.tools.SpTool;
import com.chuanglan.sdk.face.view.GuidanceActivity;
import com.dtf.face.api.DTResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import server.FaceServer;

@RunWith(RobolectricTestRunner.class)
public class VerifyModelTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Synchronised so that responses appended by callbacks on any thread are seen by the polling
     * test thread.
     */
    private final List<VerifyResponse> results = Collections.synchronizedList(new ArrayList<>());
    private final VerifyCallback callback = results::add;
    private final List<String> privacyEvents = Collections.synchronizedList(new ArrayList<>());
    private FaceServer server;

    @Before
    public void setUp() throws Exception {
        // Clearing the static instance makes getInstance build a new model, so the idle flag and
        // privacy callback do not leak between tests.
        VerifyModel.instance = null;
        server = startServer(true);
        FaceVerifyApplication.init(app, "app-1");
    }

    @After
    public void tearDown() {
        // Stops whichever server is current, including the replacement started in the first test.
        server.stop();
    }

    private FaceServer startServer(boolean livenessPasses) throws Exception {
        FaceServer faceServer = new FaceServer("app-1", livenessPasses);
        // Port 0 takes any free port; url() then reads the port that was actually bound.
        faceServer.start(0);
        RequestConstant.setBaseUrl(faceServer.url());
        return faceServer;
    }

    /**
     * Runs the main looper until the condition holds.
     */
    private void await(BooleanSupplier condition) throws InterruptedException {
        // The 10 second deadline turns a callback that never comes into a failed assertion rather
        // than a hung test.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // Idling runs tasks posted to the main looper, and the short sleep gives background
            // request threads time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    private VerifyResponse verify(VerifyConfig config) throws InterruptedException {
        // Recording the size first lets the helper return the first response added by this call,
        // even when earlier tests or calls already filled the list.
        int before = results.size();
        VerifyModel.getInstance().checkCertifyId(config, callback);
        await(() -> results.size() > before);
        return results.get(before);
    }

    @Test
    public void verificationEndsWithTheFaceCheckResultAndIsReported() throws Exception {
        VerifyResponse passed = verify(new VerifyConfig());
        assertEquals(CodeEnumConstant.VERIFY_SUCCESS_CODE.getCode(), passed.code);
        assertEquals(DTResponse.SUCCESS, passed.innerCode);
        // The report is sent after the callback fires, so the test waits for it separately.
        await(() -> server.reports().size() == 1);
        Map<String, String> report = server.reports().get(0);
        assertEquals(passed.certifyId, report.get("certifyId"));
        // verifyResult is 1 for a passed face check and 0 for a failed one, as the second half
        // shows.
        assertEquals("1", report.get("verifyResult"));

        server.stop();
        // The new server has a new port, no issued ids and no reports, so startServer also resets
        // the base URL and the report count starts again at zero.
        server = startServer(false);
        VerifyResponse failed = verify(new VerifyConfig());
        assertEquals(DTResponse.FAILED, failed.innerCode);
        assertEquals("face_not_passed", failed.innerMsg);
        await(() -> server.reports().size() == 1);
        assertEquals("0", server.reports().get(0).get("verifyResult"));
    }

    @Test
    public void notInitialisedFailsAtOnce() throws Exception {
        // Clearing the private static context through reflection makes the SDK look uninitialised.
        java.lang.reflect.Field context = FaceVerifyApplication.class.getDeclaredField("context");
        context.setAccessible(true);
        context.set(null, null);
        VerifyModel.getInstance().checkCertifyId(new VerifyConfig(), callback);
        // Read without await: the not-initialised failure is delivered synchronously inside
        // checkCertifyId.
        assertEquals(CodeEnumConstant.VERIFY_NOT_VERIRY.getCode(), results.get(0).code);
    }

    @Test
    public void cachedCertifyIdIsReusedOnlyForItsActionModel() throws Exception {
        // Seeds the cache with an id, its action model and an expiry one minute ahead. A default
        // VerifyConfig reuses it, so the default action model must match the stored LIVENESS.
        SpTool.putString(app, "cl_face_a2", "cached-id");
        SpTool.putString(app, "cl_face_a3", "LIVENESS");
        SpTool.putLong(app, "cl_face_a4", System.currentTimeMillis() + 60000);
        VerifyResponse cached = verify(new VerifyConfig());
        assertEquals("cached-id", cached.certifyId);
        // the server never issued it: the face check fails, and its report is refused
        assertEquals("certify_id_refused", cached.innerMsg);
        // A refused face check clears the cached id to an empty string.
        assertEquals("", SpTool.getString(app, "cl_face_a2", null));
        // FaceServer also refuses the report for an id it never issued (400002), so the test waits
        // until the SDK logs the report failure code.
        await(() -> ShadowLog.getLogsForTag("PROCESS_SDK_LOGTAG<-->").stream()
                .anyMatch(item -> item.msg.startsWith("faceVerifyReport failed--> "
                        + CodeEnumConstant.FACE_VERIFY_REPORT_FAILED_CODE.getCode())));

        SpTool.putString(app, "cl_face_a2", "cached-id");
        SpTool.putLong(app, "cl_face_a4", System.currentTimeMillis() + 60000);
        // The id and expiry are seeded again, but the OTHER action model does not match the stored
        // one. A fresh id is therefore fetched and the check passes.
        VerifyResponse other = verify(new VerifyConfig().setActionModel("OTHER"));
        assertNotEquals("cached-id", other.certifyId);
        assertEquals(DTResponse.SUCCESS, other.innerCode);
    }

    @Test
    public void aSecondVerificationWhileOneRunsIsRefused() throws Exception {
        VerifyModel model = VerifyModel.getInstance();
        // Calling doVerify directly with a given id skips fetching a certify id.
        model.doVerify(new VerifyConfig(), "first", callback);
        model.doVerify(new VerifyConfig(), "second", callback);
        // The second call is rejected synchronously while the first is still running, so its
        // refusal is the first entry in the list.
        assertEquals(CodeEnumConstant.SDK_REPEAT_CODE.getCode(), results.get(0).code);
        await(() -> results.size() == 2);
        // The first verification finishes later with its own id, and the model is idle again
        // afterwards.
        assertEquals("first", results.get(1).certifyId);
        assertTrue(model.idle.get());
    }

    @Test
    public void serverRefusalGivesItsError() throws Exception {
        // The server rejects unknown-app with code 400001, which the SDK passes on as innerCode
        // next to its own request-failed code.
        FaceVerifyApplication.init(app, "unknown-app");
        VerifyResponse refused = verify(new VerifyConfig());
        assertEquals(CodeEnumConstant.ID_REQUEST_FAILED_CODE.getCode(), refused.code);
        assertEquals(400001, refused.innerCode);
        RequestConstant.setBaseUrl("http://127.0.0.1:1");
        assertEquals(CodeEnumConstant.NET_REQUEST_FAIL_CODE.getCode(), verify(new VerifyConfig()).code);
    }

    private GuidanceActivity openGuidance() {
        VerifyModel.getInstance().setPrivacyCallBack(new PrivacyCallback() {
            @Override
            public void onStart() {
                privacyEvents.add("start");
            }

            @Override
            public void onBack() {
                privacyEvents.add("back");
            }
        });
        // With the privacy protocol on and the guidance flag unset, checkCertifyId starts
        // GuidanceActivity instead of verifying.
        VerifyModel.getInstance().checkCertifyId(new VerifyConfig().setUsePrivacyProtocol(true), callback);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(GuidanceActivity.class.getName(), started.getComponent().getClassName());
        // Building the activity from the started intent hands it the extras the SDK put there.
        ActivityController<GuidanceActivity> controller = Robolectric.buildActivity(GuidanceActivity.class, started);
        return controller.setup().get();
    }

    @Test
    public void guidanceAgreeStartsTheVerification() throws Exception {
        GuidanceActivity activity = openGuidance();
        // The screen is one layout under the content view whose first child is the agreement text
        // and whose second is the agree button.
        ViewGroup layout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(((TextView) layout.getChildAt(0)).getText().length() > 0);
        Button agree = (Button) layout.getChildAt(1);
        assertEquals("同意并继续", agree.getText().toString());
        agree.performClick();
        assertEquals(List.of("start"), privacyEvents);
        // Agreeing finishes the screen, fires onStart and then runs the verification.
        assertTrue(activity.isFinishing());
        await(() -> results.size() == 1);
        assertEquals(DTResponse.SUCCESS, results.get(0).innerCode);
    }

    @Test
    public void guidanceBackCancelsTheAgreement() {
        GuidanceActivity activity = openGuidance();
        activity.onBackPressed();
        // Back cancels at once with the cancel-authorisation code and fires onBack only.
        assertEquals(CodeEnumConstant.CANCEL_AGREEMENT_AUTHORIZATION.getCode(), results.get(0).code);
        assertEquals(List.of("back"), privacyEvents);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void guidanceFlagSkipsTheScreen() throws Exception {
        // commit writes the flag synchronously to SpTool's preferences file, so it is stored
        // before verify reads it.
        app.getSharedPreferences(SpTool.SP_NAME, 0).edit().putBoolean("cl_face_a5", true).commit();
        VerifyResponse response = verify(new VerifyConfig().setUsePrivacyProtocol(true));
        // No activity was started, so the flag skips the guidance screen and the verification runs
        // directly.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(DTResponse.SUCCESS, response.innerCode);
    }
}
