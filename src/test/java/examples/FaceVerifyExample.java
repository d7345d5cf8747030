/*
 * Runs one face verification against a local FaceServer whose liveness check passes and prints the
 * callback's response and the report the server stored. The base URL is set before init. The main
 * looper is pumped until both the callback and the report arrive.
 */
package examples;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.chuanglan.sdk.face.FaceVerifyApplication;
import com.chuanglan.sdk.face.api.VerifyConfig;
import com.chuanglan.sdk.face.constants.RequestConstant;
import com.chuanglan.sdk.face.entity.VerifyResponse;
import com.chuanglan.sdk.face.model.VerifyModel;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.FaceServer;

/**
 * README example: one verification against the face server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class FaceVerifyExample {

    @Test
    public void run() throws Exception {
        // The app id must match the one passed to init, or the server refuses to issue a certify
        // id.
        FaceServer server = new FaceServer("face-app", true);
        server.start(0);
        RequestConstant.setBaseUrl(server.url());
        FaceVerifyApplication.init(RuntimeEnvironment.getApplication(), "face-app");
        AtomicReference<VerifyResponse> result = new AtomicReference<>();
        // result::set captures the single response the callback delivers.
        VerifyModel.getInstance().checkCertifyId(new VerifyConfig(), result::set);
        // There is no timeout: the report is posted after the callback, so the loop waits for
        // both, and it spins forever if either never comes.
        while (result.get() == null || server.reports().isEmpty()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        System.out.println("VerifyCallback: " + result.get());
        System.out.println("server report: " + server.reports().get(0));
        server.stop();
    }
}
