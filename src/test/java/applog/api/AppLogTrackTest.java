/*
 * Drives the default AppLog, and some extra instances, against the local server. Each test makes
 * SDK calls, uploads with flush, and then checks the recorded posts through the base class
 * helpers. Covered here are manual and automatic page, click and exposure tracking with its ignore
 * lists, JavaScript interfaces on WebViews, and links from URIs and the clipboard. It also covers
 * result, JSON, profile and debug-log hooks, switching the upload URI, and making sure removed
 * callbacks are never called. Within a test, flush must run before assertions read
 * server.received. State changed on the shared instance is reverted either here or in the base
 * class undo.
 */
package applog.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import ic.AppLogImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import server.CollectionServer;

/**
 * Pages, clicks and views, the web bridge, deep links, callbacks and debug.
 */
public class AppLogTrackTest extends AppLogTestBase {

    /**
     * An activity taken through Robolectric's setup lifecycle, used as the context for views and
     * as a page.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * A plain non-Activity class used as a page, so the ignore list can be checked for arbitrary
     * page types.
     */
    private static class IgnoredPage {
    }

    /**
     * Registered as an ignored page type, so the auto-tracking instance records no page for it
     * while it does record one for a plain Activity.
     */
    private static class IgnoredActivity extends Activity {
    }

    @Test
    public void pagesClicksAndExposuresAreRecorded() throws Exception {
        // The activity title is reported as page_title of the first page event.
        activity.setTitle("Home");
        AppLog.trackPage(activity);
        AppLog.trackPage(activity, new JSONObject().put("tab", "1"));
        // The title and path of this PageInfo show up as page_title and page_path, and the JSON
        // passed with it adds ref.
        PageInfo detail = new PageInfo() {
            @Override
            public String title() {
                return "Detail";
            }

            @Override
            public JSONObject properties() {
                return new JSONObject();
            }

            @Override
            public String path() {
                return "/detail";
            }
        };
        AppLog.trackPage(detail, new JSONObject().put("ref", "home"));
        // A dialog can be tracked as a page, and the view id set on it is reported as page_id.
        Dialog dialog = new Dialog(activity);
        AppLog.setViewId(dialog, "coupon_dialog");
        AppLog.trackPage(dialog);
        Button buy = new Button(activity);
        buy.setText("Buy");
        AppLog.setViewId(buy, "buy_button");
        // Properties attached to the view are merged into each of its clicks, so both clicks carry
        // price 5 and the second also carries extra.
        AppLog.setViewProperties(buy, new JSONObject().put("price", 5));
        assertEquals(5, AppLog.getViewProperties(buy).getInt("price"));
        AppLog.trackClick(buy);
        AppLog.trackClick(buy, new JSONObject().put("extra", "x"));
        TextView banner = new TextView(activity);
        banner.setText("Sale");
        // The banner is attached to the activity, and the main looper is idled so pending work
        // runs before exposure observation starts.
        activity.setContentView(banner);
        shadowOf(Looper.getMainLooper()).idle();
        AppLog.getViewExposureManager().observeViewExposure(banner);
        // After this flush the server holds one post whose event_v3 list has seven events in call
        // order.
        AppLog.flush();

        // The two activity pages, the PageInfo and the dialog produce four page events. Index 4 is
        // the plain click and index 5 is the click with extra data.
        assertEquals(Arrays.asList("bav2b_page", "bav2b_page", "bav2b_page", "bav2b_page", "bav2b_click",
                "bav2b_click", "bav2b_exposure"), sentEventNames());
        List<JSONObject> events = sent("event_v3");
        assertEquals("Home", events.get(0).getJSONObject("params").getString("page_title"));
        assertEquals("1", events.get(1).getJSONObject("params").getString("tab"));
        JSONObject page = events.get(2).getJSONObject("params");
        assertEquals("Detail", page.getString("page_title"));
        assertEquals("/detail", page.getString("page_path"));
        assertEquals("home", page.getString("ref"));
        assertEquals("coupon_dialog", events.get(3).getJSONObject("params").getString("page_id"));
        JSONObject click = events.get(5).getJSONObject("params");
        assertEquals("buy_button", click.getString("element_id"));
        assertEquals("Buy", click.getString("element_text"));
        assertEquals(5, click.getInt("price"));
        assertEquals("x", click.getString("extra"));
        assertEquals("Sale", events.get(6).getJSONObject("params").getString("element_text"));

        // Auto-tracking is off for the default instance. A second instance is initialised with it
        // on, to compare the two.
        assertFalse(AppLog.isAutoTrackEnabled());
        InitConfig autoConfig = newConfig("app-auto");
        autoConfig.setAutoTrackEnabled(true);
        AppLogApi auto = AppLog.newInstance();
        auto.init(app, autoConfig);
        assertTrue(auto.isAutoTrackEnabled());
        auto.ignoreAutoTrackPage(IgnoredActivity.class);
        // Both activities go through setup and pause, but only the plain Activity should yield an
        // auto-tracked page.
        Robolectric.buildActivity(IgnoredActivity.class).setup().pause();
        Robolectric.buildActivity(Activity.class).setup().pause();
        AppLog.flush();
        auto.flush();
        // There are two posts: the earlier flush and the auto instance's flush. The default
        // instance's second flush adds no post because its auto-tracking is off.
        List<JSONObject> posts = server.received("app_log");
        assertEquals("auto-track off records no page", 2, posts.size());
        JSONArray autoPages = posts.get(1).getJSONArray("event_v3");
        assertEquals(1, autoPages.length());
        // page_key holds the fully qualified class name of the activity.
        assertEquals(Activity.class.getName(), autoPages.getJSONObject(0).getJSONObject("params").getString("page_key"));
    }

    @Test
    public void ignoredPagesAndClicksRecordNothing() throws Exception {
        AppLog.ignoreAutoTrackPage(IgnoredPage.class);
        assertTrue(AppLog.isAutoTrackPageIgnored(IgnoredPage.class));
        assertFalse(AppLog.isAutoTrackPageIgnored(Activity.class));
        Button ignored = new Button(activity);
        AppLog.ignoreAutoTrackClick(ignored);
        // Ignoring by view type covers every CheckBox, including one created after registration.
        AppLog.ignoreAutoTrackClickByViewType(CheckBox.class);
        CheckBox checkBox = new CheckBox(activity);
        assertTrue(AppLog.isAutoTrackClickIgnored(ignored));
        assertTrue(AppLog.isAutoTrackClickIgnored(checkBox));
        // Manual tracking honours the ignore lists as well, so of these four calls only the click
        // on the tracked button reaches the server.
        AppLog.trackPage(new IgnoredPage());
        AppLog.trackClick(ignored);
        AppLog.trackClick(checkBox);
        Button tracked = new Button(activity);
        AppLog.setViewId(tracked, "tracked");
        AppLog.trackClick(tracked);
        AppLog.flush();
        assertEquals(Arrays.asList("bav2b_click"), sentEventNames());
        assertEquals("tracked", sentParams("bav2b_click").getString("element_id"));
    }

    @Test
    public void pageScriptRecordsEventsThroughTheBridge() throws Exception {
        // While the H5 switches are off, initH5Bridge registers no AppLogBridge interface.
        WebView disabled = new WebView(activity);
        AppLog.initH5Bridge(disabled, null);
        assertNull(shadowOf(disabled).getJavascriptInterface("AppLogBridge"));
        // The switches are changed on the config object after init, and the getters reflect the
        // new values.
        config.setH5BridgeEnabled(true);
        config.setH5CollectEnabled(true);
        assertTrue(AppLog.isH5BridgeEnabled());
        assertTrue(AppLog.isH5CollectEnabled());
        WebView webView = new WebView(activity);
        AppLog.initH5Bridge(webView, null);
        WebView other = new WebView(activity);
        // initWebViewBridge registers its bridge under a name the caller chooses instead of
        // AppLogBridge.
        AppLog.initWebViewBridge(other, "ShopBridge");
        ((AppLogImpl.WebBridge) shadowOf(webView).getJavascriptInterface("AppLogBridge"))
                .onEventV3("h5_view", "{\"sku\":\"a1\"}");
        ((AppLogImpl.WebBridge) shadowOf(other).getJavascriptInterface("ShopBridge")).onEventV3("h5_buy", "");
        AppLog.flush();
        // Events from both WebViews arrive in call order, and h5_buy is recorded even though its
        // params string was empty.
        assertEquals(Arrays.asList("h5_view", "h5_buy"), sentEventNames());
        assertEquals("a1", sentParams("h5_view").getString("sku"));
    }

    @Test
    public void linksReachTheLinkListener() throws Exception {
        List<JSONObject> links = Collections.synchronizedList(new ArrayList<>());
        // Collects each link payload the SDK hands to the listener.
        vb.LinkListener listener = links::add;
        AppLog.setLinkListener(listener);
        assertSame(listener, AppLog.getInstance().getLinkListener());
        // The query parameters become fields of the payload, and the whole link is kept under uri,
        // so campaign=spring&id=7 yields campaign, id and uri.
        AppLog.activateLink(Uri.parse("demo://open?campaign=spring&id=7"));
        assertEquals("spring", links.get(0).getString("campaign"));
        assertEquals("7", links.get(0).getString("id"));
        assertEquals("demo://open?campaign=spring&id=7", links.get(0).getString("uri"));

        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("link", "demo://open?campaign=clip"));
        // With clipboard reading off, start ignores the link on the clipboard and the list stays
        // at one entry. Once reading is on, start adds that link as a second entry.
        AppLog.setClipboardEnabled(false);
        AppLog.start();
        assertEquals(1, links.size());
        AppLog.setClipboardEnabled(true);
        AppLog.start();
        assertEquals("clip", links.get(1).getString("campaign"));
        // The clipboard switch and the link listener are reset here because the base class undo
        // does not revert them.
        AppLog.setClipboardEnabled(false);
        AppLog.setLinkListener(null);
    }

    @Test
    public void callbacksHearWhatTheSdkDoes() throws Exception {
        List<String> results = Collections.synchronizedList(new ArrayList<>());
        // A count of two matches the two debug requests below: the simulator start and enabling
        // event verification.
        CountDownLatch debugAnswers = new CountDownLatch(2);
        ResultHandler handler = result -> {
            results.add(result.value);
            debugAnswers.countDown();
        };
        AppLog.setResultHandler(handler);
        AppLog.startSimulator("cookie-1");
        AppLog.setEventVerifyEnabled(true, "verify-session");
        await(debugAnswers);
        AppLog.removeResultHandler(handler);
        assertTrue(results.get(0).contains("success"));
        // The server records the debug requests in order: the simulator cookie first, then the
        // verify session under url.
        assertEquals("cookie-1", server.received("debug").get(0).getString("cookie"));
        assertEquals("verify-session", server.received("debug").get(1).getString("url"));

        List<JSONObject> json = new ArrayList<>();
        // The JSON callback receives the upload response, whose message field the server sets to
        // success.
        JsonCallback jsonCallback = json::add;
        AppLog.setJsonCallback(jsonCallback);
        assertSame(jsonCallback, AppLog.getJsonCallback());
        AppLog.onEventV3("answered");
        AppLog.flush();
        AppLog.setJsonCallback(null);
        assertEquals("success", json.get(0).getString("message"));

        List<String> profiles = new ArrayList<>();
        ProfileCallback profileCallback = new ProfileCallback() {
            @Override
            public void onCurrent(JSONObject current) {
                profiles.add("current");
            }

            @Override
            public void onSkipped(JSONObject skipped) {
                profiles.add("skipped");
            }

            @Override
            public void onAnother(JSONObject another) {
                profiles.add("another");
            }
        };
        EventListener listener = new EventListener() {
            @Override
            public void onEvent(String event, String tag, String label, long value, long extValue, String extra) {
            }

            @Override
            public void onEvent(String eventName, JSONObject params) {
            }
        };
        // The profile callback reports a set on this instance as current, a set made in privacy
        // mode as skipped, and a set from another instance as another. After removal the fourth
        // set is not heard, which leaves exactly three entries.
        AppLog.addEventListener(listener, profileCallback);
        AppLog.profileSet(new JSONObject().put("a", 1));
        AppLog.setPrivacyMode(true);
        AppLog.profileSet(new JSONObject().put("a", 2));
        AppLog.setPrivacyMode(false);
        AppLogApi other = AppLog.newInstance();
        other.init(app, newConfig("app-other"));
        other.profileSet(new JSONObject().put("a", 3));
        AppLog.removeEventListener(listener, profileCallback);
        AppLog.profileSet(new JSONObject().put("a", 4));
        assertEquals(Arrays.asList("current", "skipped", "another"), profiles);

        // Events are written under the AppLog log tag only while debug tools are on, so debugged
        // is logged and quiet is not.
        AppLog.setDebugToolsEnabled(true);
        AppLog.onEventV3("debugged");
        AppLog.setDebugToolsEnabled(false);
        AppLog.onEventV3("quiet");
        assertTrue(ShadowLog.getLogsForTag("AppLog").stream().anyMatch(item -> item.msg.contains("debugged")));
        assertFalse(ShadowLog.getLogsForTag("AppLog").stream().anyMatch(item -> item.msg.contains("quiet")));

        // After setUriConfig, the events queued since the last flush go to the second server. Each
        // server therefore ends up holding exactly one app_log post.
        CollectionServer moved = new CollectionServer(new JSONObject());
        moved.start(0);
        UriConfig uriConfig = UriConfig.createByDomain(moved.url());
        AppLog.setUriConfig(uriConfig);
        assertSame(uriConfig, AppLog.getUriConfig());
        AppLog.flush();
        moved.stop();
        assertEquals(1, server.received("app_log").size());
        assertEquals(1, moved.received("app_log").size());
    }

    @Test
    public void removedCallbacksHearNothing() throws Exception {
        List<String> heard = Collections.synchronizedList(new ArrayList<>());
        SendCallback sendCallback = new SendCallbackAdapter() {
            @Override
            public void onAbConfigReceived(boolean changed, JSONObject configs) {
                heard.add("send");
            }
        };
        EventSink sink = new EventSink() {
            @Override
            public void onSessionBatch(long id, String sessionId, JSONObject batch) {
                heard.add("batch");
            }

            @Override
            public void onSessionStart(long id, String sessionId, JSONObject launch) {
                heard.add("start");
            }

            @Override
            public void onSessionEnd(long id, String sessionId) {
                heard.add("end");
            }
        };
        EventListener listener = new EventListener() {
            @Override
            public void onEvent(String event, String tag, String label, long value, long extValue, String extra) {
                heard.add("misc");
            }

            @Override
            public void onEvent(String eventName, JSONObject params) {
                heard.add("event");
            }
        };
        // Each hook is removed straight after it is added. Every later step would otherwise have
        // invoked at least one of them.
        AppLog.addSendCallback(sendCallback);
        AppLog.removeSendCallback(sendCallback);
        AppLog.addEventSink(sink);
        AppLog.removeEventSink(sink);
        AppLog.addEventListener(listener);
        AppLog.removeEventListener(listener);
        ResultHandler handler = result -> heard.add("result");
        AppLog.setResultHandler(handler);
        AppLog.removeResultHandler(handler);

        CountDownLatch pulled = new CountDownLatch(1);
        // Waiting for a successful pull makes sure an A/B config answer arrived, which would have
        // reached the removed SendCallback.
        AppLog.pullAbTestConfigs(5000, new SessionCallback() {
            @Override
            public void onThrottled(long remaining) {
            }

            @Override
            public void onFailed() {
            }

            @Override
            public void onSuccess(JSONObject configs) {
                pulled.countDown();
            }
        });
        await(pulled);
        // Resume, a v3 event, a misc event, flush and pause would otherwise have reached the sink
        // and the listener.
        AppLog.onResume(app);
        AppLog.onEventV3("event");
        AppLog.onMiscEvent("misc", null);
        AppLog.flush();
        AppLog.onPause(app);
        AppLog.startSimulator("cookie");
        // Polls for up to 10 seconds until the simulator's debug request arrives, then waits
        // briefly so that a late result-handler call would land before heard is checked to be
        // empty.
        long deadline = System.currentTimeMillis() + 10000;
        while (server.received("debug").isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        Thread.sleep(100);
        assertEquals(Collections.emptyList(), heard);
    }
}
