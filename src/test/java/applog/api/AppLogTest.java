/*
 * Tests the static AppLog entry points against a CollectionServer: init and device registration,
 * separate named instances, the ways of recording an event and who hears them, client-side
 * filtering, privacy mode, clearing the store, keeping events across a failed flush, header fields
 * and common params, and identity ids with binding. Posts are read back through the inherited
 * server field and the sentEventNames, sentParams and sent helpers. The header test puts its
 * providers, header source and phone-detail setting back at its end, and the identity test swaps
 * in a plain Api, so later tests do not inherit them.
 */
package applog.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.app.Activity;
import android.os.Bundle;

import com.bytedance.applog.oneid.IDBindCallback;

import ic.Api;
import ic.AppLogImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/**
 * Init and start, named instances, events, header and common params, identity.
 */
public class AppLogTest extends AppLogTestBase {

    /**
     * A second init with another config is ignored: the first config stays, and its sp name, app
     * id and app name are read back.
     */
    @Test
    public void initOnceThenStartRegistersTheDevice() throws Exception {
        AppLog.init(app, newConfig("app-other"), new Activity());
        assertSame(config, AppLog.getInitConfig());
        assertTrue(ShadowLog.getLogsForTag("AppLog").stream()
                .anyMatch(item -> item.msg.startsWith("Default AppLog is initialized")));
        assertEquals("applog_stats", config.getSpName());
        assertEquals("app-1", AppLog.getAppId());
        assertEquals("app-1", AppLog.getAid());
        assertEquals("demo", AppLog.getInstance().getAppName());
        assertSame(app, AppLog.getContext());
        assertTrue(AppLog.getInstance().isEnabled());
        assertEquals(AppLogImpl.SDK_VERSION, AppLog.getSdkVersion());

        // The latch opens on onIdsLoaded, which the test expects once registration is answered.
        CountDownLatch ids = new CountDownLatch(1);
        AppLog.addSendCallback(new SendCallbackAdapter() {
            @Override
            public void onIdsLoaded(String deviceId, String installId, String ssid) {
                ids.countDown();
            }
        });
        AppLog.start();
        assertTrue(AppLog.hasStarted());
        await(ids);
        // One device_register post yields a device id, and the device counts as a new user.
        assertEquals(1, server.received("device_register").size());
        assertFalse(AppLog.getDeviceId().isEmpty());
        assertTrue(AppLog.isNewUser());

        String deviceId = AppLog.getDeviceId();
        // reset clears the started flag and the device id; after the next flush the same device id
        // is back, and the device no longer counts as new.
        AppLog.getInstance().reset();
        assertFalse(AppLog.hasStarted());
        assertEquals("", AppLog.getDeviceId());
        AppLog.flush();
        assertEquals(deviceId, AppLog.getDeviceId());
        assertFalse(AppLog.isNewUser());
    }

    /**
     * Each named instance is found by its app id and keeps its own events and device ids; the
     * empty name and an unknown one give null.
     */
    @Test
    public void namedInstancesKeepTheirOwnEvents() throws Exception {
        AppLogApi second = AppLog.newInstance();
        second.init(app, newConfig("app-2"));
        assertSame(second, AppLogInstances.getInstanceByName("app-2"));
        assertSame(AppLog.getInstance(), AppLogInstances.getInstanceByName("app-1"));
        assertNull(AppLogInstances.getInstanceByName(""));
        assertNull(AppLogInstances.getInstanceByName("unknown"));

        second.onEventV3("only_second");
        AppLog.onEventV3("only_default");
        AppLog.flush();
        second.flush();
        // Posts arrive in flush order, so index 0 is the default instance's.
        List<JSONObject> posts = server.received("app_log");
        assertEquals(2, posts.size());
        assertEquals("app-1", posts.get(0).getJSONObject("header").getString("aid"));
        assertNotEquals("ids of its own", posts.get(0).getJSONObject("header").getString("device_id"),
                posts.get(1).getJSONObject("header").getString("device_id"));
        assertEquals("only_default", posts.get(0).getJSONArray("event_v3").getJSONObject(0).getString("event"));
        assertEquals(1, posts.get(1).getJSONArray("event_v3").length());
        assertEquals("only_second", posts.get(1).getJSONArray("event_v3").getJSONObject(0).getString("event"));
    }

    @Test
    public void eventsArriveAtTheServerWithTheirParams() throws Exception {
        List<String> heard = Collections.synchronizedList(new ArrayList<>());
        // Both overloads are overridden: the params form hears the v3 events, and the tagged form
        // hears the misc event under tag log_data.
        EventListener listener = new EventListener() {
            @Override
            public void onEvent(String event, String tag, String label, long value, long extValue, String extra) {
                heard.add(tag + ":" + event);
            }

            @Override
            public void onEvent(String eventName, JSONObject params) {
                heard.add(eventName);
            }
        };
        AppLog.addEventListener(listener);
        List<String> handled = new ArrayList<>();
        // The handler hears only the v3 events, so handled equals names without misc.
        AppLog.setEventHandler((name, params) -> handled.add(name));
        Bundle bundle = new Bundle();
        bundle.putString("from", "bundle");

        AppLog.onEventV3("plain");
        AppLog.onEventV3("json", new JSONObject().put("a", 1));
        // The int argument does not change what is sent: the params arrive as given, here and for
        // bundle_flag.
        AppLog.onEventV3("json_flag", new JSONObject().put("b", 2), 1);
        AppLog.onEventV3("bundle", bundle);
        AppLog.onEventV3("bundle_flag", bundle, 2);
        AppLog.newEvent("built").addParam("c", 3).track();
        AppLog.onMiscEvent("misc", new JSONObject().put("d", 4));
        // The listener is removed before flush yet has heard every event, so listeners are called
        // when an event is recorded, not when it is sent.
        AppLog.removeEventListener(listener);
        assertTrue(AppLog.getInstance().getEventHandler() != null);
        AppLog.flush();

        List<String> names = Arrays.asList("plain", "json", "json_flag", "bundle", "bundle_flag", "built");
        assertEquals(names, sentEventNames());
        assertEquals(1, sentParams("json").getInt("a"));
        assertEquals(2, sentParams("json_flag").getInt("b"));
        assertEquals("bundle", sentParams("bundle_flag").getString("from"));
        assertEquals(3, sentParams("built").getInt("c"));
        // The misc event is not among the event_v3 names; it goes out as log_data with its params.
        assertEquals(4, sent("log_data").get(0).getJSONObject("params").getInt("d"));
        assertEquals(names, handled);
        List<String> expectedHeard = new ArrayList<>(names);
        expectedHeard.add("log_data:misc");
        assertEquals(expectedHeard, heard);

        // With nothing queued, the second flush makes no new post.
        AppLog.flush();
        assertEquals("nothing left to send", 1, server.received("app_log").size());
        // With encryption and compression on, the next event still reads back as zipped, after the
        // six earlier names.
        AppLog.setEncryptAndCompress(true);
        assertTrue(AppLog.isEncryptAndCompress());
        AppLog.onEventV3("zipped");
        AppLog.flush();
        assertEquals("zipped", sentEventNames().get(names.size()));
    }

    /**
     * true makes the list a block list and false an allow list; each call replaces the last, so
     * blocked and other are dropped while kept and allowed are sent.
     */
    @Test
    public void eventFilterDropsListedNamesOrAllButThem() throws Exception {
        AppLog.setEventFilterByClient(Arrays.asList("blocked"), true);
        AppLog.onEventV3("blocked");
        AppLog.onEventV3("kept");
        AppLog.setEventFilterByClient(Arrays.asList("allowed"), false);
        AppLog.onEventV3("allowed");
        AppLog.onEventV3("other");
        AppLog.flush();
        assertEquals(Arrays.asList("kept", "allowed"), sentEventNames());
    }

    /**
     * before is queued ahead of privacy mode and sent once it ends, while during is not kept.
     * While the mode is on, bind fails with -1 and nothing reaches the server, not even device
     * registration.
     */
    @Test
    public void privacyModeRecordsAndSendsNothing() throws Exception {
        AppLog.onEventV3("before");
        AppLog.setPrivacyMode(true);
        assertTrue(AppLog.isPrivacyMode());
        AppLog.onEventV3("during");
        AppLog.flush();
        int[] bindCode = new int[1];
        CountDownLatch bind = new CountDownLatch(1);
        AppLog.bind(Collections.singletonMap("phone", "13800000000"), new IDBindCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                bind.countDown();
            }

            @Override
            public void onFail(int code, String message) {
                bindCode[0] = code;
                bind.countDown();
            }
        });
        await(bind);
        assertEquals(-1, bindCode[0]);
        assertTrue(server.received("id_bind").isEmpty());
        assertTrue(server.received("app_log").isEmpty());
        assertTrue(server.received("device_register").isEmpty());
        AppLog.setPrivacyMode(false);
        AppLog.flush();
        assertEquals(Arrays.asList("before"), sentEventNames());
    }

    /**
     * clearDb drops what is already queued; events recorded after it are still sent.
     */
    @Test
    public void clearDbDropsWhatIsStored() throws Exception {
        AppLog.onEventV3("dropped");
        AppLog.clearDb();
        AppLog.onEventV3("kept");
        AppLog.flush();
        assertEquals(Arrays.asList("kept"), sentEventNames());
    }

    /**
     * The failed flush keeps the event queued; once the SDK is pointed at the restarted server
     * with setUriConfig, the next flush sends the event once.
     */
    @Test
    public void eventsStayForTheNextFlushWhenTheServerIsDown() throws Exception {
        AppLog.onEventV3("waiting");
        server.stop();
        AppLog.flush();
        server.start(0);
        AppLog.setUriConfig(UriConfig.createByDomain(server.url()));
        AppLog.flush();
        assertEquals(Arrays.asList("waiting"), sentEventNames());
    }

    @Test
    public void headerFieldsAndCommonParams() throws Exception {
        HashMap<String, Object> info = new HashMap<>();
        info.put("vip", true);
        // Both forms of setHeaderInfo merge into the header's custom object, and removeHeaderInfo
        // takes gone back out.
        AppLog.setHeaderInfo(info);
        AppLog.setHeaderInfo("level", 7);
        AppLog.setHeaderInfo("gone", "x");
        AppLog.removeHeaderInfo("gone");
        AppLog.setUserAgent("agent/1");
        AppLog.setAppLanguageAndRegion("zh", "CN");
        AppLog.setGoogleAid("gaid-1");
        AppLog.setTouchPoint("push");
        AppLog.setAppTrack(new JSONObject().put("campaign", "spring"));
        AppLog.setTracerData(new JSONObject().put("trace", "t1"));
        // Longitude comes first, then latitude, as the header fields checked below show.
        AppLog.setGpsLocation(13.4f, 52.52f, "wgs84");
        AppLog.setAccount(new Account("me@example.com", "com.example"));
        // Array versions are joined with commas; setExternalAbVersion then replaces the joined
        // value.
        AppLog.getInstance().setExternalAbVersions(new String[]{"x1", "x2"});
        assertEquals("x1,x2", AppLog.getExternalAbVersion());
        AppLog.setExternalAbVersion("ext-9");
        // HeaderSource fields land at the header's top level, not under custom.
        AppLog.setHeaderSource(() -> Collections.singletonMap("source_key", "from_source"));
        assertTrue(AppLog.reportPhoneDetailInfo());
        AppLog.onEventV3("with_header");
        AppLog.flush();

        JSONObject header = server.received("app_log").get(0).getJSONObject("header");
        assertTrue(header.getJSONObject("custom").getBoolean("vip"));
        assertEquals(7, header.getJSONObject("custom").getInt("level"));
        assertFalse(header.getJSONObject("custom").has("gone"));
        assertEquals("agent/1", header.getString("user_agent"));
        assertEquals("zh", header.getString("app_language"));
        assertEquals("CN", header.getString("app_region"));
        assertEquals("gaid-1", header.getString("google_aid"));
        assertEquals("push", header.getString("touch_point"));
        assertEquals("spring", header.getJSONObject("app_track").getString("campaign"));
        assertEquals("t1", header.getJSONObject("tracer_data").getString("trace"));
        assertEquals(13.4, header.getDouble("longitude"), 0);
        assertEquals(52.52, header.getDouble("latitude"), 0);
        assertEquals("wgs84", header.getString("geo_coordinate_system"));
        assertEquals("me@example.com", header.getString("account"));
        assertEquals("ext-9", header.getString("external_ab_version"));
        assertEquals("from_source", header.getString("source_key"));
        assertTrue(header.has("device_model"));
        // getHeaderValue finds custom fields as well as top-level ones, and returns the default
        // for an absent key.
        assertEquals(Integer.valueOf(7), AppLog.getHeaderValue("level", 0, Integer.class));
        assertEquals("agent/1", AppLog.getHeaderValue("user_agent", "", String.class));
        assertEquals("none", AppLog.getHeaderValue("absent", "none", String.class));

        // The provider receives the ParamsLevel; getRequestHeader is expected to pass L0.
        AppLog.setHeaderProvider(level -> new HashMap<>(Collections.singletonMap("X-Token", level.name())));
        assertEquals("L0", AppLog.getRequestHeader().get("X-Token"));
        AppLog.setParamsProvider(() -> Collections.singletonMap("from", "provider"));
        // The URL already has a query, so params follow an ampersand; this call adds aid and the
        // provider's params but no channel.
        String url = AppLog.addCommonParams(app, "https://example.com/page?x=1", true, ParamsLevel.L0);
        assertTrue(url, url.startsWith("https://example.com/page?x=1&") && url.contains("aid=app-1")
                && url.contains("from=provider") && !url.contains("channel="));
        Map<String, String> params = new HashMap<>();
        // The app name is cleared on the shared config, so this call puts no app_name; it puts
        // channel and leaves out the provider's params.
        config.setAppName(null);
        AppLog.putCommonParams(app, params, false, ParamsLevel.L1);
        assertEquals("test", params.get("channel"));
        assertFalse(params.containsKey("from"));
        assertFalse("no name, no param", params.containsKey("app_name"));

        // Forbidding phone details drops device_model from the header.
        AppLog.setForbidReportPhoneDetailInfo(true);
        assertFalse(AppLog.reportPhoneDetailInfo());
        assertFalse(AppLog.getHeader().has("device_model"));
        AppLog.setForbidReportPhoneDetailInfo(false);
        AppLog.setHeaderProvider(null);
        AppLog.setParamsProvider(null);
        AppLog.setHeaderSource(null);
        AppLog.setExternalAbVersion(null);
    }

    @Test
    public void identityIdsAndBinding() throws Exception {
        AppLog.setUserUniqueId("user-1");
        assertEquals("user-1", AppLog.getUserUniqueId());
        // The two-argument form also sets the id type; both reach the registration header.
        AppLog.setUserUniqueId("user-2", "phone");
        AppLog.setUserId(42);
        assertEquals("42", AppLog.getUserId());
        // DeviceManager makes each udid once on first read and keeps it, so client_udid repeats
        // while openudid is a separate random value.
        String clientUdid = AppLog.getClientUdid();
        assertEquals(clientUdid, AppLog.getClientUdid());
        assertNotEquals(clientUdid, AppLog.getOpenUdid());
        assertFalse(AppLog.getUdid().isEmpty());

        AppLogImpl impl = (AppLogImpl) AppLog.getInstance();
        List<String> posted = Collections.synchronizedList(new ArrayList<>());
        // The Api subclass records each posted uri and forwards to the real post, letting the test
        // check that bind went to the bind URI.
        impl.setApi(new Api(impl) {
            @Override
            public JSONObject post(String uri, JSONObject body, int timeoutMillis) throws java.io.IOException,
                    org.json.JSONException {
                posted.add(uri);
                return super.post(uri, body, timeoutMillis);
            }
        });
        String[] changed = new String[2];
        CountDownLatch ids = new CountDownLatch(1);
        AppLog.addSendCallback(new SendCallbackAdapter() {
            @Override
            public void onIdsChanged(boolean isChanged, String oldDid, String newDid, String oldIid, String newIid,
                                     String oldSsid, String newSsid) {
                changed[0] = oldDid;
                changed[1] = newDid;
                ids.countDown();
            }
        });
        AppLog.start();
        await(ids);
        // The first registration changes the device id from empty to the new one.
        assertEquals("", changed[0]);
        assertEquals(AppLog.getDeviceId(), changed[1]);
        assertEquals(AppLog.getDeviceId(), impl.getDeviceManager().getDeviceId());
        JSONObject registered = server.received("device_register").get(0).getJSONObject("header");
        assertEquals(clientUdid, registered.getString("client_udid"));
        assertEquals("user-2", registered.getString("user_unique_id"));
        assertEquals("phone", registered.getString("user_unique_id_type"));
        assertEquals("42", registered.getString("user_id"));
        Map<String, String> group = new HashMap<>();
        // getSsidGroup fills the map with the install id and ssid.
        AppLog.getSsidGroup(group);
        assertEquals(AppLog.getInstallId(), group.get("install_id"));
        assertEquals(AppLog.getSsid(), group.get("ssid"));

        JSONObject[] bound = new JSONObject[1];
        CountDownLatch bind = new CountDownLatch(1);
        // Once the device is registered, bind succeeds and the result echoes the bound phone
        // value.
        AppLog.bind(Collections.singletonMap("phone", "13800000000"), new IDBindCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                bound[0] = result;
                bind.countDown();
            }

            @Override
            public void onFail(int code, String message) {
                bind.countDown();
            }
        });
        await(bind);
        assertEquals("13800000000", bound[0].getString("phone"));
        assertTrue(posted.contains(config.getUriConfig().getBindUri()));
        // Swaps the recording Api for a plain one.
        impl.setApi(new Api(impl));
    }
}
