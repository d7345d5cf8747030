/*
 * Tests the default AppLog instance's user profile calls, A/B config pulls and throttling,
 * duration events and session lifecycle against a CollectionServer, reading what arrived through
 * the inherited server field and the sentEventNames, sentParams and sent helpers. Asynchronous
 * results are caught by Heard, which lets a test block until the first callback arrives. Failure
 * paths stop the server, and the A/B test swaps in a server with other configs and points the SDK
 * at it through setUriConfig.
 */
package applog.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import server.CollectionServer;

/**
 * Profile, A/B configs, duration events, sessions.
 */
public class AppLogSessionTest extends AppLogTestBase {

    /**
     * Collects what a SessionCallback or UserProfileCallback hears, and counts down once.
     */
    private static class Heard implements SessionCallback, gc.UserProfileCallback {
        /**
         * A single count, so await returns after the first callback of whichever kind; later ones
         * are stored but not read.
         */
        final CountDownLatch done = new CountDownLatch(1);
        final List<Object> results = Collections.synchronizedList(new ArrayList<>());

        /**
         * Each callback stores its own kind of result: the remaining throttle time as a Long, a
         * failure code as an Integer, pulled configs as a JSONObject, or the word failed or
         * success, so a caller can tell which one fired.
         */
        @Override
        public void onThrottled(long remaining) {
            results.add(remaining);
            done.countDown();
        }

        @Override
        public void onFailed() {
            results.add("failed");
            done.countDown();
        }

        @Override
        public void onSuccess(JSONObject configs) {
            results.add(configs);
            done.countDown();
        }

        @Override
        public void onSuccess() {
            results.add("success");
            done.countDown();
        }

        @Override
        public void onFail(int code) {
            results.add(code);
            done.countDown();
        }

        /**
         * Returns only the first result; every callback adds before counting down, so the list
         * holds it once the latch opens.
         */
        Object await() throws InterruptedException {
            AppLogTestBase.await(done);
            return results.get(0);
        }
    }

    /**
     * The five profile calls are queued as events and sent by flush in call order, each under a
     * __profile_ name with its JSON as params.
     */
    @Test
    public void profileOperationsReachTheServer() throws Exception {
        AppLog.profileSet(new JSONObject().put("name", "Li"));
        AppLog.profileSetOnce(new JSONObject().put("first_seen", "2026-12-17"));
        AppLog.profileAppend(new JSONObject().put("tags", "vip"));
        AppLog.profileIncrement(new JSONObject().put("score", 5));
        AppLog.profileUnset("nickname");
        AppLog.flush();
        assertEquals(Arrays.asList("__profile_set", "__profile_set_once", "__profile_append",
                "__profile_increment", "__profile_unset"), sentEventNames());
        assertEquals(5, sentParams("__profile_increment").getInt("score"));
        assertTrue(sentParams("__profile_unset").has("nickname"));

        // userProfileSync and userProfileSetOnce instead post to the profile endpoint and answer
        // through the callback, with success here.
        Heard sync = new Heard();
        AppLog.userProfileSync(new JSONObject().put("city", "Hangzhou"), sync);
        assertEquals("success", sync.await());
        Heard setOnce = new Heard();
        AppLog.userProfileSetOnce(new JSONObject().put("gender", "f"), setOnce);
        assertEquals("success", setOnce.await());
        // Profile posts are kept in arrival order, so index 0 is the sync, tagged set, and index 1
        // the set-once.
        List<JSONObject> profiles = server.received("profile");
        assertEquals("set", profiles.get(0).getString("operation"));
        assertEquals("Hangzhou", profiles.get(0).getJSONObject("profile").getString("city"));
        assertEquals("set_once", profiles.get(1).getString("operation"));
    }

    /**
     * Here the device is unregistered, so the server refuses the sync with code 1; once the server
     * is stopped no answer arrives and the code is -1.
     */
    @Test
    public void refusedOrUnreachableProfileSyncFails() throws Exception {
        Heard refused = new Heard();
        AppLog.userProfileSync(new JSONObject().put("city", "Hangzhou"), refused);
        assertEquals("an unregistered device is refused", 1, refused.await());
        server.stop();
        Heard unreachable = new Heard();
        AppLog.userProfileSetOnce(new JSONObject().put("city", "Hangzhou"), unreachable);
        assertEquals(-1, unreachable.await());
    }

    @Test
    public void abConfigsArePulledAndReadingOneExposesItsVersion() throws Exception {
        List<String> heard = Collections.synchronizedList(new ArrayList<>());
        // Each override records a tagged string, so the final assertion checks both which
        // callbacks fired and their order.
        AppLog.addSendCallback(new SendCallbackAdapter() {
            @Override
            public void onAbConfigReceived(boolean changed, JSONObject configs) {
                heard.add("ab:" + changed + ":" + configs.has("color"));
            }

            @Override
            public void onRemoteConfigReceived(boolean changed, JSONObject remote) {
                heard.add("remote:" + remote.has("data"));
            }

            @Override
            public void onVersionsChanged(String oldValue, String newValue) {
                heard.add("versions:" + oldValue + "->" + newValue);
            }
        });
        Heard pull = new Heard();
        AppLog.pullAbTestConfigs(5000, pull);
        assertEquals("red", ((JSONObject) pull.await()).getJSONObject("color").getString("val"));
        assertTrue(AppLog.getAllAbConfigs().has("color"));
        assertEquals("red", AppLog.getAbConfig("color", "blue"));
        // Reading color exposes its vid, 101, as the ab_sdk_version, which also goes into the
        // header.
        assertEquals("101", AppLog.getAbSdkVersion());
        assertEquals("101", AppLog.getHeader().getString("ab_sdk_version"));
        // The change of version from empty to 101 is heard last, after the remote and A/B config
        // callbacks.
        assertEquals(Arrays.asList("remote:true", "ab:true:true", "versions:->101"), heard);

        server.stop();
        // The new server serves color with vid 102, so 101 is no longer among the served versions.
        server = new CollectionServer(new JSONObject("{\"color\":{\"val\":\"green\",\"vid\":\"102\"}}"));
        server.start(0);
        AppLog.setUriConfig(UriConfig.createByDomain(server.url()));
        Heard changed = new Heard();
        AppLog.pullAbTestConfigs(5000, changed);
        changed.await();
        // Straight after the pull the version is empty, and 102 appears only once the next line
        // reads color; dropping 101 is heard as a change to empty.
        assertEquals("a version no longer served is dropped", "", AppLog.getAbSdkVersion());
        assertEquals("green", AppLog.getAbConfig("color", "blue"));
        assertEquals("102", AppLog.getAbSdkVersion());
        assertTrue(heard.contains("versions:101->"));
    }

    /**
     * A fresh instance keeps its own configs and throttle clock, apart from the default instance.
     */
    @Test
    public void abConfigDefaultThrottleAndFailure() throws Exception {
        AppLogApi instance = AppLog.newInstance();
        instance.init(app, newConfig("app-ab"));
        assertEquals("blue", instance.getAbConfig("color", "blue"));
        // With a 60000 ms throttle the second pull inside the window is refused through
        // onThrottled, whose remaining time must lie above 0 and at most 60000.
        instance.setPullAbTestConfigsThrottleMills(60000L);
        Heard first = new Heard();
        instance.pullAbTestConfigs(5000, first);
        first.await();
        assertEquals("blue", instance.getAbConfig("missing", "blue"));
        Heard throttled = new Heard();
        instance.pullAbTestConfigs(5000, throttled);
        long remaining = (Long) throttled.await();
        assertTrue(remaining > 0 && remaining <= 60000);
        // null lifts the throttle, so the next pull goes out and, with the server stopped, ends in
        // onFailed.
        instance.setPullAbTestConfigsThrottleMills(null);
        server.stop();
        Heard failed = new Heard();
        instance.pullAbTestConfigs(5000, failed);
        assertEquals("failed", failed.await());
    }

    /**
     * Active time is 100 ms before the pause plus 100 ms after it; the 400 ms pause must not
     * count. The bounds of 200 to under 400 leave room for sleep overshoot while rejecting a total
     * near 600 that includes the pause.
     */
    @Test
    public void durationEventLeavesPausedTimeOut() throws Exception {
        AppLog.startDurationEvent("read");
        Thread.sleep(100);
        AppLog.pauseDurationEvent("read");
        Thread.sleep(400);
        AppLog.resumeDurationEvent("read");
        Thread.sleep(100);
        AppLog.stopDurationEvent("read", new JSONObject().put("book", "b-1"));
        // Stopping a name that was never started records nothing, and null params are accepted.
        AppLog.stopDurationEvent("never_started", null);
        AppLog.flush();
        assertEquals(Arrays.asList("read"), sentEventNames());
        JSONObject params = sentParams("read");
        assertEquals("b-1", params.getString("book"));
        long duration = params.getLong("$event_duration");
        assertTrue(String.valueOf(duration), duration >= 200 && duration < 400);
    }

    @Test
    public void sessionsStartBatchAndEnd() throws Exception {
        List<String> sink = Collections.synchronizedList(new ArrayList<>());
        EventSink eventSink = new EventSink() {
            @Override
            public void onSessionBatch(long id, String sessionId, JSONObject batch) {
                sink.add("batch:" + sessionId);
            }

            @Override
            public void onSessionStart(long id, String sessionId, JSONObject launch) {
                sink.add("start:" + sessionId);
            }

            @Override
            public void onSessionEnd(long id, String sessionId) {
                sink.add("end:" + sessionId);
            }
        };
        AppLog.addEventSink(eventSink);
        AppLog.getInstance().setLaunchFrom(2);
        assertEquals(2, AppLog.getInstance().getLaunchFrom());
        AppLog.onResume(app);
        String sessionId = AppLog.getSessionId();
        assertFalse(sessionId.isEmpty());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Resuming then pausing an activity yields a bav2b_page event keyed by the activity's
        // class name, with a duration.
        AppLog.onActivityResumed(activity, activity.hashCode());
        AppLog.onActivityPause();
        AppLog.flush();
        // onPause ends the session and clears its id; the flush after it sends a batch with an
        // empty session id, the last entry the sink gets.
        AppLog.onPause(app);
        assertEquals("", AppLog.getSessionId());
        AppLog.flush();
        AppLog.removeEventSink(eventSink);

        // The sink hears start, batch and end under one session id, and launch_from 2 reaches the
        // launch record.
        assertEquals(Arrays.asList("start:" + sessionId, "batch:" + sessionId, "end:" + sessionId, "batch:"), sink);
        assertEquals(2, sent("launch").get(0).getInt("launch_from"));
        assertEquals(sessionId, sent("launch").get(0).getString("session_id"));
        assertEquals(sessionId, sent("terminate").get(0).getString("session_id"));
        JSONObject page = sentParams("bav2b_page");
        assertEquals(Activity.class.getName(), page.getString("page_key"));
        assertTrue(page.has("duration"));
        assertEquals(sessionId, sent("event_v3").get(0).getString("session_id"));
    }
}
