/*
 * Before each test this base class starts a local CollectionServer that answers with a fixed JSON
 * config, then re-initialises the shared default AppLog with an InitConfig aimed at that server.
 * After each test it reverts the global switches that tests change and stops the server.
 * Subclasses check what was uploaded through sent, sentEventNames and sentParams, which read the
 * app_log posts the server recorded. They wait for asynchronous callbacks with await.
 */
package applog.api;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.CollectionServer;

/**
 * Starts the collection server stand-in and initialises the default AppLog against it, as an app
 * does; the default instance lives on between tests, so what a test changes on it is undone.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppLogTestBase {

    protected final Application app = RuntimeEnvironment.getApplication();
    protected CollectionServer server;
    protected InitConfig config;

    @Before
    public void initAppLog() throws Exception {
        // Seeds the server with a JSON object holding one color entry.
        server = new CollectionServer(new JSONObject("{\"color\":{\"val\":\"red\",\"vid\":\"101\"}}"));
        // The server has to start before newConfig is called, because newConfig reads
        // server.url().
        server.start(0);
        config = newConfig("app-1");
        // The static flag is cleared before init so that each test initialises the shared default
        // instance again with its own config and server.
        AppLog.initialized = false;
        AppLog.init(app, config);
    }

    /**
     * Every config made here, including those for extra instances that tests create, targets this
     * test's server through a domain-based UriConfig.
     */
    protected InitConfig newConfig(String appId) {
        InitConfig initConfig = new InitConfig(appId, "test");
        initConfig.setAppName("demo");
        initConfig.setUriConfig(UriConfig.createByDomain(server.url()));
        return initConfig;
    }

    @After
    public void undo() {
        // Turns back the settings that tests toggle on the shared instance and resets it, so the
        // next test starts from defaults. The server is stopped last.
        AppLog.removeAllSendCallbacks();
        AppLog.setPrivacyMode(false);
        AppLog.setEncryptAndCompress(false);
        AppLog.setEventFilterByClient(null, false);
        AppLog.setPullAbTestConfigsThrottleMills(null);
        AppLog.setEventHandler(null);
        AppLog.getInstance().reset();
        server.stop();
    }

    /**
     * Every record of a type that the server received, in order.
     */
    protected List<JSONObject> sent(String type) throws JSONException {
        // Flattens the array under the given key from each recorded app_log post, keeping post
        // order. For example, two posts with 2 and 1 event_v3 entries give a list of 3. A post
        // without that key makes getJSONArray throw JSONException.
        List<JSONObject> records = new ArrayList<>();
        for (JSONObject post : server.received("app_log")) {
            JSONArray array = post.getJSONArray(type);
            for (int i = 0; i < array.length(); i++) {
                records.add(array.getJSONObject(i));
            }
        }
        return records;
    }

    protected List<String> sentEventNames() throws JSONException {
        List<String> names = new ArrayList<>();
        for (JSONObject event : sent("event_v3")) {
            names.add(event.getString("event"));
        }
        return names;
    }

    protected JSONObject sentParams(String eventName) throws JSONException {
        // Returns the params of the first matching event only, so a repeated event gives its
        // earliest params. A name that was never sent fails the test.
        for (JSONObject event : sent("event_v3")) {
            if (event.getString("event").equals(eventName)) {
                return event.getJSONObject("params");
            }
        }
        throw new AssertionError(eventName + " not sent");
    }

    protected static void await(CountDownLatch latch) throws InterruptedException {
        // Fails with "timed out" if the latch has not reached zero within 10 seconds, rather than
        // blocking forever.
        assertTrue("timed out", latch.await(10, TimeUnit.SECONDS));
    }

    /**
     * A SendCallback that hears nothing unless a test overrides it.
     */
    protected static class SendCallbackAdapter implements SendCallback {
        @Override
        public void onIdsLoaded(String first, String second, String third) {
        }

        @Override
        public void onVersionsChanged(String oldValue, String newValue) {
        }

        @Override
        public void onRemoteConfigReceived(boolean changed, JSONObject config) {
        }

        @Override
        public void onIdsChanged(boolean changed, String oldFirst, String newFirst, String oldSecond,
                                 String newSecond, String oldThird, String newThird) {
        }

        @Override
        public void onAbConfigReceived(boolean changed, JSONObject config) {
        }
    }
}
