/*
 * Implements the analytics API for one app id. Events pass through onEventV3 into a local SQLite
 * table, each tagged with the current session, the user and the exposed A/B versions. Later, flush
 * posts them under a header built from the config, the device ids and caller-set fields, and
 * deletes the rows only once the server answers "success". start registers the device on a single
 * worker thread before the first flush, and register and flush are both synchronized on the
 * instance. Sessions open on onResume and close on onPause, each writing a launch or terminate
 * record. init must run first, because it creates the preferences, device manager and database
 * that storage, ids and reset use.
 */
package ic;

import android.accounts.Account;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;

import applog.api.AppLogApi;
import applog.api.EventListener;
import applog.api.EventSink;
import applog.api.HeaderProvider;
import applog.api.InitConfig;
import applog.api.JsonCallback;
import applog.api.PageInfo;
import applog.api.ParamsLevel;
import applog.api.ParamsProvider;
import applog.api.ProfileCallback;
import applog.api.ResultHandler;
import applog.api.SendCallback;
import applog.api.SessionCallback;
import applog.api.UriConfig;

import com.bytedance.applog.oneid.IDBindCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One AppLog instance: it records events into its own SQLite file, keeps ids and settings in the
 * SharedPreferences file named by the config's spName (or, without one, by its app id), and talks
 * to the collection server at the addresses of its UriConfig. Requests whose answer goes to a
 * callback run on the instance's own thread; flush and clearDb run on the caller's.
 */
public class AppLogImpl implements AppLogApi {

    /**
     * Reported in every header as sdk_version.
     */
    public static final String SDK_VERSION = "1.0.0";
    /**
     * Timeout in milliseconds for every post made here, except A/B pulls given their own timeout
     * by the caller.
     */
    private static final int TIMEOUT_MILLIS = 10000;
    /**
     * The stored event types, each sent under its own key.
     */
    private static final String[] TYPES = {"event_v3", "log_data", "launch", "terminate"};

    /**
     * A single thread, so start's register-then-flush, binds, profile posts, A/B pulls and debug
     * posts run one at a time in submission order.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final fc.NetworkClient netClient = new fc.NetworkClient();
    /**
     * Copy-on-write lets register, flush and pulls iterate callbacks on the worker while callers
     * add or remove them without locking.
     */
    private final List<SendCallback> sendCallbacks = new CopyOnWriteArrayList<>();
    private final List<EventSink> eventSinks = new CopyOnWriteArrayList<>();
    /**
     * Guarded by its own monitor. Keys are listeners; values are the ProfileCallback registered
     * with each, or null when added without one. Readers take a snapshot through listeners().
     */
    private final Map<EventListener, ProfileCallback> eventListeners = new HashMap<>();
    /**
     * Fields set through setHeaderField, such as user ids, language, location and the external A/B
     * version, copied into every header. Guarded by its own monitor.
     */
    private final JSONObject headerFields = new JSONObject();
    /**
     * Caller-supplied entries nested under "custom" in the header, guarded by its own monitor.
     */
    private final Map<String, Object> customHeader = new HashMap<>();
    /**
     * Weak keys, so tracked views, dialogs and pages can still be collected. The ids become
     * element_id or page_id.
     */
    private final Map<Object, String> viewIds = new WeakHashMap<>();
    private final Map<View, JSONObject> viewProperties = new WeakHashMap<>();
    private final Set<Class<?>> ignoredPages = new LinkedHashSet<>();
    private final Set<Class<?>> ignoredClickTypes = new LinkedHashSet<>();
    /**
     * Per-view click exclusions; weak keys drop an entry together with its view.
     */
    private final Map<View, Boolean> ignoredClicks = new WeakHashMap<>();
    /**
     * Open duration events by name, guarded by its own monitor and removed when stopped.
     */
    private final Map<String, long[]> durations = new HashMap<>();
    /**
     * Version ids of configs read through getAbConfig, in first-read order, guarded by its own
     * monitor and joined into ab_sdk_version.
     */
    private final Set<String> exposedVids = new LinkedHashSet<>();

    private volatile Context context;
    private volatile InitConfig config;
    private volatile UriConfig uriConfig;
    private volatile boolean started;
    private volatile boolean privacyMode;
    private volatile boolean encryptAndCompress;
    private volatile boolean forbidPhoneDetail;
    private volatile boolean clipboardEnabled;
    private SharedPreferences sp;
    /**
     * Created in init and null until then, which is why flush, store and clearDb check it.
     */
    private EventDb db;
    private DeviceManager deviceManager;
    /**
     * Not final, so setApi can replace the poster used for every server request.
     */
    private Api api = new Api(this);
    private final ApiParamsUtil apiParamsUtil = new ApiParamsUtil(this);
    private final ac.ViewExposureManager viewExposureManager = new ac.ViewExposureManager(this);
    private volatile yb.EventHandler eventHandler;
    private volatile vb.LinkListener linkListener;
    private volatile HeaderSource headerSource;
    private volatile HeaderProvider headerProvider;
    private volatile ParamsProvider paramsProvider;
    private volatile ResultHandler resultHandler;
    private volatile JsonCallback jsonCallback;
    private volatile List<String> eventFilter;
    private volatile boolean eventFilterBlocks;
    /**
     * Replaced whole on each successful pull and never changed in place, so readers use the
     * reference without locking.
     */
    private volatile JSONObject abConfigs = new JSONObject();
    /**
     * Null means pulls are not throttled.
     */
    private volatile Long abThrottleMills;
    /**
     * Time of the last pull that was let through.
     */
    private volatile long lastAbPull;
    /**
     * Empty string means no session is open; onResume and onPause test this.
     */
    private volatile String sessionId = "";
    private volatile long sessionStart;
    private volatile int launchFrom;
    /**
     * Class name of the last resumed activity, or null if it is ignored or its stay has already
     * been recorded.
     */
    private volatile String pageName;
    private volatile long pageStart;

    // ---- init and state ----

    @Override
    public void init(Context context, InitConfig config) {
        // Keeps the application context rather than the one passed, so an Activity passed here is
        // not retained.
        this.context = context.getApplicationContext();
        this.config = config;
        this.uriConfig = config.getUriConfig();
        // Example: with no spName and aid "1234", ids and settings go to preferences
        // "applog_stats_1234".
        String spName = StringUtils.isEmpty(config.getSpName()) ? "applog_stats_" + config.getAid() : config.getSpName();
        sp = this.context.getSharedPreferences(spName, Context.MODE_PRIVATE);
        deviceManager = new DeviceManager(sp);
        // One database file per app id, so instances for different ids never share stored events.
        db = new EventDb(this.context, "applog_" + config.getAid() + ".db");
        // Makes the instance reachable by getInstance, and lets other instances' profile
        // operations reach its ProfileCallbacks.
        AppLogFactory.register(config.getAid(), this);
        // Lifecycle callbacks need an Application. If the application context is not one, pages
        // are tracked only through explicit calls.
        if (isAutoTrackEnabled() && this.context instanceof Application) {
            ((Application) this.context).registerActivityLifecycleCallbacks(new PageTracker());
        }
    }

    @Override
    public void init(Context context, InitConfig config, Activity activity) {
        init(context, config);
        // Treats the passed activity as already resumed, so its stay is timed from now; the
        // callbacks registered in init hear only later resumes.
        if (activity != null) {
            onActivityResumed(activity, activity.hashCode());
        }
    }

    /**
     * Registers the device with the server on the instance's thread, then sends what is stored.
     * With the clipboard enabled, a link found there is activated first.
     */
    @Override
    public void start() {
        started = true;
        // Runs on the caller's thread, before the worker begins registering.
        if (clipboardEnabled) {
            activateClipboardLink();
        }
        // Register comes before flush on the worker, so when registration succeeds the first flush
        // already carries the server's ids.
        worker.execute(() -> {
            register();
            flush();
        });
    }

    @Override
    public boolean hasStarted() {
        return started;
    }

    @Override
    public InitConfig getInitConfig() {
        return config;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public String getAppId() {
        // Empty before init, so callers get "" rather than an exception.
        return config == null ? "" : config.getAid();
    }

    @Override
    public String getAid() {
        return getAppId();
    }

    @Override
    public String getAppName() {
        return config == null ? null : config.getAppName();
    }

    @Override
    public String getSdkVersion() {
        return SDK_VERSION;
    }

    @Override
    public boolean isEnabled() {
        // Enabled means init has run.
        return config != null;
    }

    /**
     * Forgets the server's ids, the stored events, the session and the A/B configs; the next start
     * registers anew.
     */
    @Override
    public void reset() {
        // hasStarted reports false until start is called again.
        started = false;
        deviceManager.clear();
        clearDb();
        sessionId = "";
        abConfigs = new JSONObject();
        // Clearing the exposed versions leaves only any external version in ab_sdk_version;
        // SendCallbacks are not told of this change.
        synchronized (exposedVids) {
            exposedVids.clear();
        }
    }

    @Override
    public void setUriConfig(UriConfig uriConfig) {
        this.uriConfig = uriConfig;
    }

    @Override
    public UriConfig getUriConfig() {
        return uriConfig;
    }

    @Override
    public fc.NetworkClient getNetClient() {
        return netClient;
    }

    @Override
    public void setApi(Api api) {
        this.api = api;
    }

    @Override
    public ApiParamsUtil getApiParamsUtil() {
        return apiParamsUtil;
    }

    @Override
    public DeviceManager getDeviceManager() {
        return deviceManager;
    }

    // ---- events ----

    @Override
    public void onEventV3(String eventName) {
        onEventV3(eventName, (JSONObject) null, 0);
    }

    @Override
    public void onEventV3(String eventName, JSONObject params) {
        onEventV3(eventName, params, 0);
    }

    @Override
    public void onEventV3(String eventName, Bundle extras) {
        onEventV3(eventName, extras, 0);
    }

    @Override
    public void onEventV3(String eventName, Bundle extras, int flag) {
        JSONObject params = new JSONObject();
        if (extras != null) {
            // Copies each Bundle entry; null values become JSON null through put.
            for (String key : extras.keySet()) {
                put(params, key, extras.get(key));
            }
        }
        onEventV3(eventName, params, flag);
    }

    @Override
    public void onEventV3(String eventName, JSONObject params, int flag) {
        // Privacy mode and the client filter drop the event before it is stored and before any
        // listener hears it.
        if (privacyMode || filtered(eventName)) {
            return;
        }
        // Listeners and the handler get the same non-null params object that goes into the record.
        JSONObject safeParams = params == null ? new JSONObject() : params;
        JSONObject event = newRecord();
        put(event, "event", eventName);
        put(event, "params", safeParams);
        put(event, "flag", flag);
        // Stored before listeners run, so a listener that throws still leaves the event recorded.
        store("event_v3", event);
        // Iterates a snapshot, so listeners may add or remove listeners while being called.
        for (EventListener listener : listeners().keySet()) {
            listener.onEvent(eventName, safeParams);
        }
        yb.EventHandler handler = eventHandler;
        if (handler != null) {
            handler.onEvent(eventName, safeParams);
        }
    }

    @Override
    public void onMiscEvent(String eventName, JSONObject params) {
        if (privacyMode || filtered(eventName)) {
            return;
        }
        JSONObject event = newRecord();
        put(event, "log_type", eventName);
        // params is not defaulted here; a null becomes JSON null in the record.
        put(event, "params", params);
        store("log_data", event);
        for (EventListener listener : listeners().keySet()) {
            // Listeners get the params as text, "null" when absent, with "log_data" as the event
            // type.
            listener.onEvent(eventName, "log_data", String.valueOf(params), 0, 0, null);
        }
    }

    @Override
    public yb.EventBuilder newEvent(String eventName) {
        return new yb.EventBuilder(this, eventName);
    }

    @Override
    public void setEventHandler(yb.EventHandler eventHandler) {
        this.eventHandler = eventHandler;
    }

    @Override
    public yb.EventHandler getEventHandler() {
        return eventHandler;
    }

    /**
     * With block, the listed names are dropped; without, all but them.
     */
    @Override
    public void setEventFilterByClient(List<String> list, boolean block) {
        eventFilter = list == null ? null : new ArrayList<>(list);
        eventFilterBlocks = block;
    }

    private boolean filtered(String eventName) {
        List<String> filter = eventFilter;
        // True means drop. Example: with block=true and list [a], a is dropped because contains
        // gives true == true. With block=false, b is dropped (false == false) and a is kept. A
        // null filter drops nothing.
        return filter != null && filter.contains(eventName) == eventFilterBlocks;
    }

    @Override
    public void setPrivacyMode(boolean enable) {
        privacyMode = enable;
    }

    @Override
    public boolean isPrivacyMode() {
        return privacyMode;
    }

    @Override
    public void setEncryptAndCompress(boolean enable) {
        encryptAndCompress = enable;
    }

    @Override
    public boolean isEncryptAndCompress() {
        return encryptAndCompress;
    }

    /**
     * Posts the stored events with the header, and removes those the server took. Stays quiet in
     * privacy mode, and keeps the events when the server cannot be reached.
     */
    @Override
    public synchronized void flush() {
        // Skipped before init, without URIs, or in privacy mode; stored events wait for a later
        // flush.
        if (privacyMode || db == null || uriConfig == null) {
            return;
        }
        // Without a device id yet, registers first on this thread so the header carries server
        // ids. If that fails, the flush still goes ahead.
        if (StringUtils.isEmpty(getDeviceId())) {
            register();
        }
        JSONObject payload = headerBody();
        // lastId is taken before posting. Rows inserted during the post get higher ids and survive
        // deleteUpTo until the next flush.
        long lastId = db.readInto(payload);
        if (lastId < 0) {
            return;
        }
        try {
            JSONObject answer = api.post(uriConfig.getSendUri(), payload, TIMEOUT_MILLIS);
            // Any answer but message "success" leaves every row stored, to be resent.
            if (!"success".equals(answer.optString("message"))) {
                dc.DebugTools.log("flush refused: " + answer);
                return;
            }
            // Rows are deleted before sinks and the JsonCallback run, so a throwing callback lands
            // in the catch without causing a resend.
            db.deleteUpTo(lastId);
            for (EventSink sink : eventSinks) {
                sink.onSessionBatch(System.currentTimeMillis(), sessionId, payload);
            }
            JsonCallback callback = jsonCallback;
            if (callback != null) {
                callback.onResult(answer);
            }
        } catch (Exception exception) {
            // Network errors, non-JSON answers and callback exceptions all end here and are only
            // logged.
            dc.DebugTools.log("flush failed: " + exception);
        }
    }

    @Override
    public void clearDb() {
        if (db != null) {
            // Long.MAX_VALUE as the bound deletes every row.
            db.deleteUpTo(Long.MAX_VALUE);
        }
    }

    private JSONObject newRecord() {
        JSONObject record = new JSONObject();
        // Fields shared by every stored record; session_id is "" outside a session.
        put(record, "local_time_ms", System.currentTimeMillis());
        put(record, "session_id", sessionId);
        put(record, "user_unique_id", getUserUniqueId());
        // ab_sdk_version is added only once some config version has been exposed, even if an
        // external version is set.
        if (!exposedVids.isEmpty()) {
            put(record, "ab_sdk_version", getAbSdkVersion());
        }
        return record;
    }

    private void store(String type, JSONObject record) {
        // Before init there is no database, so records are dropped silently.
        if (db == null) {
            return;
        }
        dc.DebugTools.log("record " + type + " " + record);
        db.insert(type, record);
    }

    // ---- header and common params ----

    /**
     * The app's and device's details, the device's ids and everything set on the header; the
     * phone's details only while reporting them is not forbidden.
     */
    @Override
    public JSONObject getHeader() {
        if (config == null) {
            // headerBody then puts JSON null as the header.
            return null;
        }
        JSONObject header = new JSONObject();
        put(header, "aid", getAppId());
        put(header, "app_name", getAppName());
        put(header, "channel", config.getChannel());
        put(header, "package", context.getPackageName());
        put(header, "sdk_version", SDK_VERSION);
        put(header, "os", "Android");
        put(header, "os_version", Build.VERSION.RELEASE);
        // udid sits with the phone details, so forbidding them drops it too.
        if (reportPhoneDetailInfo()) {
            put(header, "device_model", Build.MODEL);
            put(header, "device_brand", Build.BRAND);
            put(header, "device_manufacturer", Build.MANUFACTURER);
            put(header, "udid", getUdid());
        }
        put(header, "device_id", getDeviceId());
        put(header, "install_id", getInstallId());
        put(header, "ssid", getSsid());
        put(header, "client_udid", getClientUdid());
        put(header, "openudid", getOpenUdid());
        put(header, "user_unique_id", getUserUniqueId());
        put(header, "ab_sdk_version", getAbSdkVersion());
        // Fields copied here, and HeaderSource entries after them, can replace any key set above.
        synchronized (headerFields) {
            for (Iterator<String> keys = headerFields.keys(); keys.hasNext(); ) {
                String key = keys.next();
                put(header, key, headerFields.opt(key));
            }
        }
        HeaderSource source = headerSource;
        // A source that returns null adds nothing.
        Map<String, Object> sourceInfo = source == null ? null : source.getHeaderInfo();
        if (sourceInfo != null) {
            for (Map.Entry<String, Object> entry : sourceInfo.entrySet()) {
                put(header, entry.getKey(), entry.getValue());
            }
        }
        synchronized (customHeader) {
            // "custom" is always present, as an object even when empty, which getHeaderValue
            // relies on.
            put(header, "custom", new JSONObject(customHeader));
        }
        return header;
    }

    @Override
    public <T> T getHeaderValue(String key, T defaultValue, Class<T> cls) {
        JSONObject header = getHeader();
        if (header == null) {
            return defaultValue;
        }
        // Top-level keys win; otherwise the key is looked up under custom. Example: after
        // setHeaderInfo("k", 5), asking for "k" as Integer returns 5, but asking for Long returns
        // the default because the value is an Integer.
        Object value = header.has(key) ? header.opt(key) : header.optJSONObject("custom").opt(key);
        return cls.isInstance(value) ? cls.cast(value) : defaultValue;
    }

    @Override
    public void setHeaderInfo(HashMap<String, Object> headerInfo) {
        synchronized (customHeader) {
            customHeader.putAll(headerInfo);
        }
    }

    @Override
    public void setHeaderInfo(String key, Object value) {
        synchronized (customHeader) {
            customHeader.put(key, value);
        }
    }

    @Override
    public void removeHeaderInfo(String key) {
        synchronized (customHeader) {
            customHeader.remove(key);
        }
    }

    /**
     * A null value takes the field out of the header.
     */
    private void setHeaderField(String key, Object value) {
        synchronized (headerFields) {
            if (value == null) {
                headerFields.remove(key);
            } else {
                put(headerFields, key, value);
            }
        }
    }

    private Object headerField(String key) {
        synchronized (headerFields) {
            return headerFields.opt(key);
        }
    }

    @Override
    public void setUserAgent(String userAgent) {
        setHeaderField("user_agent", userAgent);
    }

    @Override
    public void setAppLanguageAndRegion(String language, String region) {
        setHeaderField("app_language", language);
        setHeaderField("app_region", region);
    }

    @Override
    public void setGoogleAid(String aid) {
        setHeaderField("google_aid", aid);
    }

    @Override
    public void setTouchPoint(String touchPoint) {
        setHeaderField("touch_point", touchPoint);
    }

    @Override
    public void setAppTrack(JSONObject appTrack) {
        setHeaderField("app_track", appTrack);
    }

    @Override
    public void setTracerData(JSONObject tracerData) {
        setHeaderField("tracer_data", tracerData);
    }

    @Override
    public void setGpsLocation(float longitude, float latitude, String coordinateSystem) {
        // Goes through the float's decimal text so the double keeps its short form: 1.1f becomes
        // 1.1 rather than 1.100000023841858.
        setHeaderField("longitude", Double.valueOf(Float.toString(longitude)));
        setHeaderField("latitude", Double.valueOf(Float.toString(latitude)));
        setHeaderField("geo_coordinate_system", coordinateSystem);
    }

    @Override
    public void setAccount(Account account) {
        setHeaderField("account", account == null ? null : account.name);
    }

    @Override
    public void setExternalAbVersion(String version) {
        // Captures the joined version string before the change, so versionsChanged notifies only
        // if it differs.
        String old = getAbSdkVersion();
        setHeaderField("external_ab_version", version);
        versionsChanged(old);
    }

    @Override
    public void setExternalAbVersions(String[] versions) {
        // Example: ["a","b"] is stored as "a,b"; null removes the field.
        setExternalAbVersion(versions == null ? null : String.join(",", versions));
    }

    @Override
    public String getExternalAbVersion() {
        Object version = headerField("external_ab_version");
        return version == null ? null : version.toString();
    }

    @Override
    public void setHeaderSource(HeaderSource headerSource) {
        this.headerSource = headerSource;
    }

    @Override
    public HeaderSource getHeaderSource() {
        return headerSource;
    }

    @Override
    public void setHeaderProvider(HeaderProvider headerProvider) {
        this.headerProvider = headerProvider;
    }

    @Override
    public void setParamsProvider(ParamsProvider paramsProvider) {
        this.paramsProvider = paramsProvider;
    }

    @Override
    public ParamsProvider getParamsProvider() {
        return paramsProvider;
    }

    @Override
    public String addCommonParams(Context context, String url, boolean withCustom, ParamsLevel level) {
        return apiParamsUtil.appendParams(url, apiParamsUtil.commonParams(level, withCustom));
    }

    @Override
    public void putCommonParams(Context context, Map<String, String> map, boolean withCustom, ParamsLevel level) {
        map.putAll(apiParamsUtil.commonParams(level, withCustom));
    }

    /**
     * The HTTP headers of the SDK's requests, with the HeaderProvider's L0 headers.
     */
    @Override
    public Map<String, String> getRequestHeader() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json; charset=utf-8");
        headers.put("aid", getAppId());
        HeaderProvider provider = headerProvider;
        Map<String, String> provided = provider == null ? null : provider.getHeaders(ParamsLevel.L0);
        if (provided != null) {
            // Provider headers are added last and may replace Content-Type or aid.
            headers.putAll(provided);
        }
        return headers;
    }

    @Override
    public void setForbidReportPhoneDetailInfo(boolean forbid) {
        forbidPhoneDetail = forbid;
    }

    @Override
    public boolean reportPhoneDetailInfo() {
        return !forbidPhoneDetail;
    }

    // ---- identity ----

    @Override
    public void setUserUniqueId(String id) {
        setUserUniqueId(id, null);
    }

    @Override
    public void setUserUniqueId(String id, String type) {
        setHeaderField("user_unique_id", id);
        // A null type removes user_unique_id_type, so setUserUniqueId(id) clears any earlier type.
        setHeaderField("user_unique_id_type", type);
    }

    @Override
    public String getUserUniqueId() {
        Object id = headerField("user_unique_id");
        // Never null: "" when unset.
        return id == null ? "" : id.toString();
    }

    @Override
    public void setUserId(long id) {
        // Stored as text, which is the form getUserId returns.
        setHeaderField("user_id", String.valueOf(id));
    }

    @Override
    public String getUserId() {
        return (String) headerField("user_id");
    }

    @Override
    public String getDeviceId() {
        // Each id getter returns "" before init.
        return deviceManager == null ? "" : deviceManager.getDeviceId();
    }

    @Override
    public String getInstallId() {
        return deviceManager == null ? "" : deviceManager.getInstallId();
    }

    @Override
    public String getSsid() {
        return deviceManager == null ? "" : deviceManager.getSsid();
    }

    @Override
    public String getClientUdid() {
        return deviceManager == null ? "" : deviceManager.getClientUdid();
    }

    @Override
    public String getOpenUdid() {
        return deviceManager == null ? "" : deviceManager.getOpenUdid();
    }

    @Override
    public String getUdid() {
        return deviceManager == null ? "" : deviceManager.getUdid();
    }

    @Override
    public boolean isNewUser() {
        return deviceManager != null && deviceManager.isNewUser();
    }

    @Override
    public void getSsidGroup(Map<String, String> map) {
        map.put("device_id", getDeviceId());
        map.put("install_id", getInstallId());
        map.put("ssid", getSsid());
    }

    /**
     * Registers the device and keeps the ids that the server issues; SendCallbacks hear them.
     */
    private synchronized void register() {
        // Runs on the worker from start, or on the caller's thread from flush; synchronized keeps
        // the two from registering at once.
        if (uriConfig == null || privacyMode) {
            return;
        }
        String oldDid = getDeviceId();
        String oldIid = getInstallId();
        String oldSsid = getSsid();
        try {
            deviceManager.update(api.post(uriConfig.getRegisterUri(), headerBody(), TIMEOUT_MILLIS));
            String did = getDeviceId();
            String iid = getInstallId();
            String ssid = getSsid();
            // True if any one of the three ids differs. Example: same device id with a new install
            // id gives true.
            boolean changed = !oldDid.equals(did) || !oldIid.equals(iid) || !oldSsid.equals(ssid);
            // After every post that returns without error, each callback hears the loaded ids and
            // the change flag, even when nothing changed.
            for (SendCallback callback : sendCallbacks) {
                callback.onIdsLoaded(did, iid, ssid);
                callback.onIdsChanged(changed, oldDid, did, oldIid, iid, oldSsid, ssid);
            }
        } catch (Exception exception) {
            dc.DebugTools.log("register failed: " + exception);
        }
    }

    @Override
    public void bind(final Map<String, String> ids, final IDBindCallback callback) {
        // On the worker. The callback hears success only for code 0, with the answer's data
        // object, which may be null.
        worker.execute(() -> {
            JSONObject body = headerBody();
            put(body, "ids", new JSONObject(ids));
            try {
                JSONObject answer = api.post(uriConfig.getBindUri(), body, TIMEOUT_MILLIS);
                if (answer.optInt("code", -1) == 0) {
                    callback.onSuccess(answer.optJSONObject("data"));
                } else {
                    // A missing code is reported as -1.
                    callback.onFail(answer.optInt("code", -1), answer.optString("message"));
                }
            } catch (Exception exception) {
                // Transport and parse errors also reach onFail, with -1 and the exception text.
                callback.onFail(-1, String.valueOf(exception));
            }
        });
    }

    // ---- profile ----

    @Override
    public void profileSet(JSONObject params) {
        recordProfile("__profile_set", params);
    }

    @Override
    public void profileSetOnce(JSONObject params) {
        recordProfile("__profile_set_once", params);
    }

    @Override
    public void profileAppend(JSONObject params) {
        recordProfile("__profile_append", params);
    }

    @Override
    public void profileIncrement(JSONObject params) {
        recordProfile("__profile_increment", params);
    }

    @Override
    public void profileUnset(String key) {
        JSONObject params = new JSONObject();
        // The key to unset travels with an empty-string value.
        put(params, key, "");
        recordProfile("__profile_unset", params);
    }

    /**
     * A profile operation is an event of its own name. The ProfileCallbacks of this instance hear
     * it as current, or as skipped in privacy mode; those of the other instances as another's.
     */
    private void recordProfile(String operation, JSONObject params) {
        // Only listeners registered with a ProfileCallback take part; null values are skipped.
        for (ProfileCallback callback : listeners().values()) {
            if (callback != null) {
                if (privacyMode) {
                    callback.onSkipped(params);
                } else {
                    callback.onCurrent(params);
                }
            }
        }
        // Walks every registered instance and skips this one by identity. Every registered
        // instance must be an AppLogImpl for the cast.
        for (AppLogApi other : AppLogFactory.all()) {
            // In privacy mode other instances hear nothing.
            if (other != this && !privacyMode) {
                for (ProfileCallback callback : ((AppLogImpl) other).listeners().values()) {
                    if (callback != null) {
                        callback.onAnother(params);
                    }
                }
            }
        }
        // Recorded as an ordinary event, so privacy mode and the client filter apply only after
        // the callbacks have already run.
        onEventV3(operation, params);
    }

    @Override
    public void userProfileSync(JSONObject profile, gc.UserProfileCallback callback) {
        postProfile("set", profile, callback);
    }

    @Override
    public void userProfileSetOnce(JSONObject profile, gc.UserProfileCallback callback) {
        postProfile("set_once", profile, callback);
    }

    private void postProfile(final String operation, final JSONObject profile, final gc.UserProfileCallback callback) {
        // On the worker. onSuccess fires only on code 0; a missing code or any exception gives
        // onFail(-1).
        worker.execute(() -> {
            JSONObject body = headerBody();
            put(body, "operation", operation);
            put(body, "profile", profile);
            try {
                JSONObject answer = api.post(uriConfig.getProfileUri(), body, TIMEOUT_MILLIS);
                if (answer.optInt("code", -1) == 0) {
                    callback.onSuccess();
                } else {
                    callback.onFail(answer.optInt("code", -1));
                }
            } catch (Exception exception) {
                callback.onFail(-1);
            }
        });
    }

    // ---- A/B configs ----

    @Override
    public void pullAbTestConfigs() {
        pullAbTestConfigs(TIMEOUT_MILLIS, null);
    }

    /**
     * Fetches the server's configs on the instance's thread, unless the last pull was within the
     * throttle, which the callback hears with the time left.
     */
    @Override
    public void pullAbTestConfigs(final int timeout, final SessionCallback callback) {
        long now = System.currentTimeMillis();
        Long throttle = abThrottleMills;
        // Example: throttle 60000, last pull at 100000, call at 130000. Since 30000 < 60000, the
        // callback hears 30000 left and no request is made.
        if (throttle != null && now - lastAbPull < throttle) {
            if (callback != null) {
                callback.onThrottled(throttle - (now - lastAbPull));
            }
            return;
        }
        // Set before the request, so a pull that fails still starts the throttle window.
        lastAbPull = now;
        worker.execute(() -> {
            JSONObject body = headerBody();
            try {
                JSONObject answer = api.post(uriConfig.getAbUri(), body, timeout);
                JSONObject data = answer.optJSONObject("data");
                if (data == null) {
                    // A missing data object counts as a failure and goes to the catch, leaving the
                    // old configs in place.
                    throw new JSONException("no data: " + answer);
                }
                // Change is found by comparing serialized text with the previous configs.
                boolean changed = !data.toString().equals(abConfigs.toString());
                abConfigs = data;
                // Runs after the configs are replaced, so versions no longer served leave
                // ab_sdk_version and SendCallbacks hear the new string.
                dropUnservedVersions(data);
                // Both callbacks get the same change flag; the remote one gets the whole answer,
                // the A/B one only its data.
                for (SendCallback sendCallback : sendCallbacks) {
                    sendCallback.onRemoteConfigReceived(changed, answer);
                    sendCallback.onAbConfigReceived(changed, data);
                }
                if (callback != null) {
                    callback.onSuccess(data);
                }
            } catch (Exception exception) {
                dc.DebugTools.log("pull A/B configs failed: " + exception);
                if (callback != null) {
                    callback.onFailed();
                }
            }
        });
    }

    @Override
    public void setPullAbTestConfigsThrottleMills(Long mills) {
        abThrottleMills = mills;
    }

    @Override
    public JSONObject getAllAbConfigs() {
        try {
            // Round-trips through text to hand out a deep copy, so callers cannot change the held
            // configs.
            return new JSONObject(abConfigs.toString());
        } catch (JSONException exception) {
            return new JSONObject();
        }
    }

    /**
     * A config is {"val": value, "vid": version}; reading it exposes its version.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T> T getAbConfig(String key, T defaultValue) {
        JSONObject item = abConfigs.optJSONObject(key);
        // A key that is missing, not an object, or lacks val gives the default, and no version is
        // exposed.
        if (item == null || !item.has("val")) {
            return defaultValue;
        }
        String vid = item.optString("vid");
        // Configs without a vid are returned without exposing anything.
        if (!StringUtils.isEmpty(vid)) {
            String old = getAbSdkVersion();
            synchronized (exposedVids) {
                // Set semantics: reading the same config twice exposes its vid once and notifies
                // once.
                exposedVids.add(vid);
            }
            versionsChanged(old);
        }
        // The cast is unchecked; the value comes back with whatever JSON type it has.
        return (T) item.opt("val");
    }

    /**
     * Forgets the exposed versions that the newly pulled configs no longer hold.
     */
    private void dropUnservedVersions(JSONObject configs) {
        Set<String> served = new LinkedHashSet<>();
        for (Iterator<String> keys = configs.keys(); keys.hasNext(); ) {
            JSONObject item = configs.optJSONObject(keys.next());
            if (item != null) {
                // Configs without a vid add "" to served. That matches no exposed vid, because
                // empty vids are never added.
                served.add(item.optString("vid"));
            }
        }
        String old = getAbSdkVersion();
        synchronized (exposedVids) {
            // Example: with exposed [v1, v2] and new configs holding v2 and v3, exposed becomes
            // [v2]; v3 is added only when read.
            exposedVids.retainAll(served);
        }
        versionsChanged(old);
    }

    /**
     * The exposed versions and the external ones, comma-separated.
     */
    @Override
    public String getAbSdkVersion() {
        List<String> versions;
        synchronized (exposedVids) {
            versions = new ArrayList<>(exposedVids);
        }
        String external = getExternalAbVersion();
        if (!StringUtils.isEmpty(external)) {
            // The external version comes last. Example: exposed v1, v2 and external "e1,e2" give
            // "v1,v2,e1,e2"; with nothing set the result is "".
            versions.add(external);
        }
        return String.join(",", versions);
    }

    private void versionsChanged(String old) {
        String now = getAbSdkVersion();
        // Callbacks hear only real changes, compared against the string the caller captured.
        if (!now.equals(old)) {
            for (SendCallback callback : sendCallbacks) {
                callback.onVersionsChanged(old, now);
            }
        }
    }

    // ---- duration events ----

    /**
     * Per name: start time, paused total, and the time of the pause in progress (0 if none).
     */
    @Override
    public void startDurationEvent(String eventName) {
        synchronized (durations) {
            durations.put(eventName, new long[]{System.currentTimeMillis(), 0, 0});
        }
    }

    @Override
    public void pauseDurationEvent(String eventName) {
        synchronized (durations) {
            long[] duration = durations.get(eventName);
            // Ignored if the event was not started or is already paused, so a second pause does
            // not move the pause start.
            if (duration != null && duration[2] == 0) {
                duration[2] = System.currentTimeMillis();
            }
        }
    }

    @Override
    public void resumeDurationEvent(String eventName) {
        synchronized (durations) {
            long[] duration = durations.get(eventName);
            if (duration != null && duration[2] != 0) {
                // Adds the pause length to the total. Example: paused at 5000 and resumed at 8000
                // adds 3000.
                duration[1] += System.currentTimeMillis() - duration[2];
                duration[2] = 0;
            }
        }
    }

    /**
     * Records the event with its duration in "$event_duration", paused time left out.
     */
    @Override
    public void stopDurationEvent(String eventName, JSONObject params) {
        long[] duration;
        synchronized (durations) {
            // Removed under the lock, so two racing stops record the event only once.
            duration = durations.remove(eventName);
        }
        if (duration == null) {
            return;
        }
        // Stopping while paused ends at the pause start. Example: start 1000, paused total 2000,
        // pause began at 9000 gives 9000 − 1000 − 2000 = 6000.
        long end = duration[2] != 0 ? duration[2] : System.currentTimeMillis();
        // Copies params so the caller's object does not gain the duration key.
        JSONObject withDuration = copy(params);
        put(withDuration, "$event_duration", end - duration[0] - duration[1]);
        // Goes through onEventV3, so privacy mode and the filter apply.
        onEventV3(eventName, withDuration);
    }

    // ---- sessions and pages ----

    /**
     * Starts a session when none is running: a launch record, and EventSinks hear it.
     */
    @Override
    public void onResume(Context context) {
        // A resume while a session is open does nothing, so one session spans activities until
        // onPause.
        if (!StringUtils.isEmpty(sessionId)) {
            return;
        }
        // A fresh random id per session; records created from now on carry it.
        sessionId = UUID.randomUUID().toString();
        sessionStart = System.currentTimeMillis();
        // Built after the id is set, so the launch record carries the new session.
        JSONObject launch = newRecord();
        put(launch, "launch_from", launchFrom);
        // In privacy mode the session still opens and sinks still hear it; only the launch row is
        // not stored.
        if (!privacyMode) {
            store("launch", launch);
        }
        for (EventSink sink : eventSinks) {
            sink.onSessionStart(sessionStart, sessionId, launch);
        }
    }

    @Override
    public void onPause(Context context) {
        String ended = sessionId;
        if (StringUtils.isEmpty(ended)) {
            return;
        }
        // Built before the id is cleared, so the terminate record carries the ending session's id.
        JSONObject terminate = newRecord();
        // Session length in ms since the onResume that opened it.
        put(terminate, "duration", System.currentTimeMillis() - sessionStart);
        if (!privacyMode) {
            store("terminate", terminate);
        }
        // Cleared so the next onResume opens a new session.
        sessionId = "";
        for (EventSink sink : eventSinks) {
            sink.onSessionEnd(System.currentTimeMillis(), ended);
        }
    }

    @Override
    public String getSessionId() {
        return sessionId;
    }

    @Override
    public void setLaunchFrom(int launchFrom) {
        this.launchFrom = launchFrom;
    }

    @Override
    public int getLaunchFrom() {
        return launchFrom;
    }

    @Override
    public void onActivityResumed(Activity activity, int hashCode) {
        // Replaces any page not yet recorded without a record. An ignored activity sets no page,
        // so its pause records nothing.
        pageName = isAutoTrackPageIgnored(activity.getClass()) ? null : activity.getClass().getName();
        pageStart = System.currentTimeMillis();
    }

    /**
     * With auto-track enabled, hears each activity's resume and pause and records its page.
     */
    private final class PageTracker implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            AppLogImpl.this.onActivityResumed(activity, activity.hashCode());
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // Records the stay of the page set at resume.
            onActivityPause();
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }

    /**
     * Records the stay on the page that was last resumed.
     */
    @Override
    public void onActivityPause() {
        String page = pageName;
        if (page == null) {
            return;
        }
        // Cleared first, so a second pause without a resume records nothing.
        pageName = null;
        JSONObject params = new JSONObject();
        put(params, "page_key", page);
        // Stay in ms since the matching resume.
        put(params, "duration", System.currentTimeMillis() - pageStart);
        onEventV3("bav2b_page", params);
    }

    @Override
    public void trackPage(Activity activity) {
        trackPage((Object) activity, null);
    }

    @Override
    public void trackPage(Activity activity, JSONObject properties) {
        trackPage((Object) activity, properties);
    }

    @Override
    public void trackPage(Object page) {
        trackPage(page, null);
    }

    /**
     * A page event: a PageInfo gives its title, path and properties; an Activity its title.
     */
    @Override
    public void trackPage(Object page, JSONObject properties) {
        // Ignored classes are matched by exact class, not by subclass.
        if (page == null || isAutoTrackPageIgnored(page.getClass())) {
            return;
        }
        JSONObject params = copy(properties);
        put(params, "page_key", page.getClass().getName());
        if (page instanceof PageInfo) {
            PageInfo info = (PageInfo) page;
            put(params, "page_title", info.title());
            put(params, "page_path", info.path());
            // PageInfo properties are merged after the fields above, so same-named keys,
            // page_title and page_path included, are overwritten.
            merge(params, info.properties());
        } else if (page instanceof Activity) {
            put(params, "page_title", String.valueOf(((Activity) page).getTitle()));
        }
        synchronized (viewIds) {
            // page_id is JSON null when no id was set for this object.
            put(params, "page_id", viewIds.get(page));
        }
        onEventV3("bav2b_page", params);
    }

    @Override
    public void trackClick(View view) {
        trackClick(view, null);
    }

    @Override
    public void trackClick(View view, JSONObject properties) {
        if (view == null || isAutoTrackClickIgnored(view)) {
            return;
        }
        onEventV3("bav2b_click", viewParams(view, properties));
    }

    /**
     * The params of a view's event: its type, id from setViewId, text, and its properties.
     */
    public JSONObject viewParams(View view, JSONObject properties) {
        JSONObject params = copy(properties);
        put(params, "element_type", view.getClass().getName());
        synchronized (viewIds) {
            // element_id is JSON null when setViewId was not called for this view.
            put(params, "element_id", viewIds.get(view));
        }
        if (view instanceof TextView) {
            put(params, "element_text", String.valueOf(((TextView) view).getText()));
        }
        // View properties go last and can overwrite any field above.
        merge(params, getViewProperties(view));
        return params;
    }

    @Override
    public void ignoreAutoTrackPage(Class<?>... classes) {
        synchronized (ignoredPages) {
            ignoredPages.addAll(Arrays.asList(classes));
        }
    }

    @Override
    public boolean isAutoTrackPageIgnored(Class<?> cls) {
        synchronized (ignoredPages) {
            return ignoredPages.contains(cls);
        }
    }

    @Override
    public void ignoreAutoTrackClick(View view) {
        synchronized (ignoredClicks) {
            ignoredClicks.put(view, Boolean.TRUE);
        }
    }

    @Override
    public void ignoreAutoTrackClickByViewType(Class<?>... classes) {
        synchronized (ignoredClickTypes) {
            ignoredClickTypes.addAll(Arrays.asList(classes));
        }
    }

    @Override
    public boolean isAutoTrackClickIgnored(View view) {
        synchronized (ignoredClickTypes) {
            // Type exclusions match subclasses too, unlike page exclusions.
            for (Class<?> type : ignoredClickTypes) {
                if (type.isInstance(view)) {
                    return true;
                }
            }
        }
        synchronized (ignoredClicks) {
            return ignoredClicks.containsKey(view);
        }
    }

    @Override
    public boolean isAutoTrackEnabled() {
        return config != null && config.isAutoTrackEnabled();
    }

    @Override
    public void setViewId(View view, String id) {
        setViewId((Object) view, id);
    }

    @Override
    public void setViewId(Dialog dialog, String id) {
        setViewId((Object) dialog, id);
    }

    @Override
    public void setViewId(Object obj, String id) {
        synchronized (viewIds) {
            // A later id for the same object replaces the earlier one.
            viewIds.put(obj, id);
        }
    }

    @Override
    public void setViewProperties(View view, JSONObject properties) {
        synchronized (viewProperties) {
            viewProperties.put(view, properties);
        }
    }

    @Override
    public JSONObject getViewProperties(View view) {
        synchronized (viewProperties) {
            return viewProperties.get(view);
        }
    }

    @Override
    public ac.ViewExposureManager getViewExposureManager() {
        return viewExposureManager;
    }

    // ---- web bridge ----

    /**
     * Gives a WebView the interface, named interfaceName or "AppLogBridge", when the config
     * enables it.
     */
    @Override
    public void initH5Bridge(View view, String interfaceName) {
        if (isH5BridgeEnabled()) {
            initWebViewBridge(view, interfaceName);
        }
    }

    @Override
    public void initWebViewBridge(View view, String interfaceName) {
        // Views that are not WebViews are ignored.
        if (view instanceof WebView) {
            ((WebView) view).addJavascriptInterface(new WebBridge(), StringUtils.isEmpty(interfaceName) ? "AppLogBridge" : interfaceName);
        }
    }

    @Override
    public boolean isH5BridgeEnabled() {
        return config != null && config.isH5BridgeEnabled();
    }

    @Override
    public boolean isH5CollectEnabled() {
        return config != null && config.isH5CollectEnabled();
    }

    /**
     * What page script calls: onEventV3(name, paramsJson).
     */
    public class WebBridge {

        @JavascriptInterface
        public void onEventV3(String eventName, String params) throws JSONException {
            // Empty or missing params become null, which onEventV3 turns into an empty object;
            // malformed JSON throws JSONException before anything is recorded.
            AppLogImpl.this.onEventV3(eventName, StringUtils.isEmpty(params) ? null : new JSONObject(params));
        }
    }

    // ---- deep links ----

    /**
     * Hands the link's query parameters, and the link itself under "uri", to the LinkListener.
     */
    @Override
    public void activateLink(Uri uri) throws JSONException {
        vb.LinkListener listener = linkListener;
        if (uri == null || listener == null) {
            return;
        }
        JSONObject data = new JSONObject();
        // Each parameter gives its first value; a parameter named uri is overwritten by the full
        // link.
        for (String name : uri.getQueryParameterNames()) {
            data.put(name, uri.getQueryParameter(name));
        }
        data.put("uri", uri.toString());
        listener.onLinkData(data);
    }

    private void activateClipboardLink() {
        try {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = clipboard == null ? null : clipboard.getPrimaryClip();
            // Only the first clip item is read, and only text that parses into a link with a
            // scheme is activated.
            if (clip != null && clip.getItemCount() > 0 && clip.getItemAt(0).getText() != null) {
                Uri uri = Uri.parse(clip.getItemAt(0).getText().toString());
                if (uri.getScheme() != null) {
                    activateLink(uri);
                }
            }
        } catch (Exception exception) {
            // Any failure is only logged, so start carries on.
            dc.DebugTools.log("clipboard link failed: " + exception);
        }
    }

    @Override
    public void setLinkListener(vb.LinkListener listener) {
        this.linkListener = listener;
    }

    @Override
    public vb.LinkListener getLinkListener() {
        return linkListener;
    }

    @Override
    public void setClipboardEnabled(boolean enable) {
        clipboardEnabled = enable;
    }

    // ---- callbacks and debug ----

    @Override
    public void addSendCallback(SendCallback callback) {
        sendCallbacks.add(callback);
    }

    @Override
    public void removeSendCallback(SendCallback callback) {
        sendCallbacks.remove(callback);
    }

    @Override
    public void removeAllSendCallbacks() {
        sendCallbacks.clear();
    }

    @Override
    public void addEventSink(EventSink eventSink) {
        eventSinks.add(eventSink);
    }

    @Override
    public void removeEventSink(EventSink eventSink) {
        eventSinks.remove(eventSink);
    }

    @Override
    public void addEventListener(EventListener eventListener) {
        addEventListener(eventListener, null);
    }

    @Override
    public void addEventListener(EventListener eventListener, ProfileCallback profileCallback) {
        synchronized (eventListeners) {
            // Adding the same listener again replaces its ProfileCallback.
            eventListeners.put(eventListener, profileCallback);
        }
    }

    @Override
    public void removeEventListener(EventListener eventListener) {
        synchronized (eventListeners) {
            eventListeners.remove(eventListener);
        }
    }

    @Override
    public void removeEventListener(EventListener eventListener, ProfileCallback profileCallback) {
        synchronized (eventListeners) {
            // Removes the listener only if it is mapped to this exact callback.
            eventListeners.remove(eventListener, profileCallback);
        }
    }

    private Map<EventListener, ProfileCallback> listeners() {
        synchronized (eventListeners) {
            // A copy, so callers iterate without holding the lock and callbacks may add or remove
            // listeners.
            return new HashMap<>(eventListeners);
        }
    }

    @Override
    public void setResultHandler(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    @Override
    public void removeResultHandler(ResultHandler resultHandler) {
        // Clears only when the given handler is the current one, so removing a stale handler
        // leaves a newer one in place.
        if (this.resultHandler == resultHandler) {
            this.resultHandler = null;
        }
    }

    @Override
    public void setJsonCallback(JsonCallback jsonCallback) {
        this.jsonCallback = jsonCallback;
    }

    @Override
    public JsonCallback getJsonCallback() {
        return jsonCallback;
    }

    /**
     * Asks the server to mirror this device's events to the simulator session named by cookie.
     */
    @Override
    public void startSimulator(String cookie) {
        JSONObject body = new JSONObject();
        put(body, "type", "simulator");
        put(body, "cookie", cookie);
        postDebug(body);
    }

    @Override
    public void setEventVerifyEnabled(boolean enable, String url) {
        JSONObject body = new JSONObject();
        put(body, "type", "event_verify");
        put(body, "enable", enable);
        put(body, "url", url);
        postDebug(body);
    }

    /**
     * Posts a debug request on the instance's thread; the ResultHandler hears the server's answer.
     */
    private void postDebug(final JSONObject body) {
        worker.execute(() -> {
            // Device id taken on the worker, after earlier queued work such as start's
            // registration has run.
            put(body, "device_id", getDeviceId());
            String result;
            try {
                result = api.post(uriConfig.getDebugUri(), body, TIMEOUT_MILLIS).toString();
            } catch (Exception exception) {
                // Errors reach the handler as the exception text rather than being thrown.
                result = String.valueOf(exception);
            }
            ResultHandler handler = resultHandler;
            // With no handler set, the answer is dropped.
            if (handler != null) {
                handler.onResult(new ResultHandler.Result(result));
            }
        });
    }

    // ---- helpers ----

    /**
     * A request body that starts with the header.
     */
    private JSONObject headerBody() {
        JSONObject body = new JSONObject();
        put(body, "header", getHeader());
        return body;
    }

    private static void put(JSONObject json, String key, Object value) {
        try {
            // null becomes JSONObject.NULL, so the key is kept with a JSON null instead of being
            // removed, as JSONObject.put does with null.
            json.put(key, value == null ? JSONObject.NULL : value);
        } catch (JSONException exception) {
            // Rethrown unchecked so callers need no try; JSONObject.put raises it for a null key
            // or a non-finite number.
            throw new IllegalArgumentException(exception);
        }
    }

    private static JSONObject copy(JSONObject json) {
        // Shallow: nested objects and arrays are shared with the source. A null source gives an
        // empty object.
        JSONObject copy = new JSONObject();
        merge(copy, json);
        return copy;
    }

    private static void merge(JSONObject into, JSONObject from) {
        if (from != null) {
            for (Iterator<String> keys = from.keys(); keys.hasNext(); ) {
                String key = keys.next();
                put(into, key, from.opt(key));
            }
        }
    }

    /**
     * The instance's stored events, one row a record.
     */
    private static final class EventDb extends SQLiteOpenHelper {

        EventDb(Context context, String name) {
            // Schema version 1; onUpgrade does nothing, so the table comes only from onCreate.
            super(context, name, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT NOT NULL, body TEXT NOT NULL)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        synchronized void insert(String type, JSONObject record) {
            ContentValues values = new ContentValues();
            values.put("type", type);
            // Stored as JSON text and parsed back by readInto.
            values.put("body", record.toString());
            getWritableDatabase().insert("events", null, values);
        }

        /**
         * Puts the stored records into payload under their types.
         *
         * @return the last row id read, or -1 when nothing is stored
         */
        synchronized long readInto(JSONObject payload) {
            long lastId = -1;
            Map<String, JSONArray> byType = new HashMap<>();
            for (String type : TYPES) {
                // Every type gets an array, so the payload always carries all four keys, empty
                // ones included.
                byType.put(type, new JSONArray());
            }
            try (Cursor cursor = getReadableDatabase().query("events", new String[]{"_id", "type", "body"},
                    null, null, null, null, "_id")) {
                // Rows come in _id order, so lastId ends as the highest id read.
                while (cursor.moveToNext()) {
                    lastId = cursor.getLong(0);
                    // The type column holds only names from TYPES, because store's callers use
                    // just those four.
                    byType.get(cursor.getString(1)).put(new JSONObject(cursor.getString(2)));
                }
            } catch (JSONException exception) {
                throw new IllegalStateException(exception);
            }
            for (Map.Entry<String, JSONArray> entry : byType.entrySet()) {
                put(payload, entry.getKey(), entry.getValue());
            }
            // -1 when the table was empty, and flush then posts nothing.
            return lastId;
        }

        synchronized void deleteUpTo(long lastId) {
            // Deletes each row with _id up to lastId inclusive; AUTOINCREMENT keeps newer rows
            // above that bound.
            getWritableDatabase().delete("events", "_id <= ?", new String[]{String.valueOf(lastId)});
        }
    }
}
