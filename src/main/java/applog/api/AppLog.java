/*
 * Static facade over one AppLogApi that is built when the class loads. Nearly every method passes
 * its arguments unchanged to that instance and returns its result, so all behavior lives in the
 * implementation. The two init overloads are the only methods with logic of their own: they share
 * the AppLog.class lock and the initialized flag, so the facade calls init on the default instance
 * at most once, after filling in a default sp name. Instances from newInstance are separate and
 * are never reached by these static methods. setDebugToolsEnabled is the one call that does not go
 * through the instance.
 */
package applog.api;

import android.accounts.Account;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.bytedance.applog.oneid.IDBindCallback;

import ic.HeaderSource;
import ic.StringUtils;
import ic.AppLogImpl;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static facade that forwards every call to the default {@link AppLogApi} instance.
 */
public final class AppLog {

    /**
     * Assigned once, through newInstance, while the class initializes, and never reassigned.
     * Because it is public and final, callers can hold it directly and still get the same object
     * that every forwarding method uses.
     */
    public static final AppLogApi instance = newInstance();
    /**
     * Written only inside the AppLog.class lock by either init overload, and never cleared by this
     * class. volatile lets a read made outside the lock see the write.
     */
    public static volatile boolean initialized = false;

    /**
     * Returns the default instance of {@link AppLogApi}
     *
     * @return the default instance
     */
    public static AppLogApi getInstance() {
        // Returns the same object on every call, even before init. It is never null, because the
        // field is filled with a new AppLogImpl at class load.
        return instance;
    }

    public static void removeSendCallback(SendCallback callback) {
        // Forwards without a null or identity check. To remove a callback, pass the same object
        // that was given to addSendCallback.
        instance.removeSendCallback(callback);
    }

    public static void userProfileSync(JSONObject profile, gc.UserProfileCallback callback) {
        instance.userProfileSync(profile, callback);
    }

    @NonNull
    public static fc.NetworkClient getNetClient() {
        // The @NonNull here is a promise copied from AppLogApi; the facade adds no null check of
        // its own.
        return instance.getNetClient();
    }

    public static void removeEventListener(EventListener listener) {
        instance.removeEventListener(listener);
    }

    @NonNull
    public static String getOpenUdid() {
        return instance.getOpenUdid();
    }

    public static void removeEventListener(EventListener listener, ProfileCallback profileCallback) {
        // Two-argument removal that mirrors the two-argument addEventListener; pass the same
        // listener and profile callback pair that was registered.
        instance.removeEventListener(listener, profileCallback);
    }

    public static Map<String, String> getRequestHeader() {
        return instance.getRequestHeader();
    }

    public static void removeHeaderInfo(String key) {
        instance.removeHeaderInfo(key);
    }

    @NonNull
    public static String getSdkVersion() {
        return instance.getSdkVersion();
    }

    public static void removeResultHandler(@Nullable ResultHandler resultHandler) {
        instance.removeResultHandler(resultHandler);
    }

    @NonNull
    public static String getSessionId() {
        return instance.getSessionId();
    }

    public static void removeEventSink(EventSink eventSink) {
        instance.removeEventSink(eventSink);
    }

    @NonNull
    public static String getSsid() {
        return instance.getSsid();
    }

    @Deprecated
    public static boolean reportPhoneDetailInfo() {
        // Deprecated but still forwarded, as is its partner setForbidReportPhoneDetailInfo.
        return instance.reportPhoneDetailInfo();
    }

    public static void getSsidGroup(Map<String, String> map) {
        instance.getSsidGroup(map);
    }

    public static void resumeDurationEvent(String eventName) {
        instance.resumeDurationEvent(eventName);
    }

    @NonNull
    public static String getUdid() {
        return instance.getUdid();
    }

    public static void setLinkListener(vb.LinkListener listener) {
        instance.setLinkListener(listener);
    }

    @Nullable
    public static UriConfig getUriConfig() {
        return instance.getUriConfig();
    }

    public static void setAccount(Account account) {
        instance.setAccount(account);
    }

    @Nullable
    public static String getUserId() {
        return instance.getUserId();
    }

    public static void setParamsProvider(ParamsProvider paramsProvider) {
        instance.setParamsProvider(paramsProvider);
    }

    @NonNull
    public static String getUserUniqueId() {
        return instance.getUserUniqueId();
    }

    public static void setHeaderSource(@NonNull HeaderSource headerSource) {
        instance.setHeaderSource(headerSource);
    }

    public static ac.ViewExposureManager getViewExposureManager() {
        return instance.getViewExposureManager();
    }

    public static void setAppLanguageAndRegion(@NonNull String language, @NonNull String region) {
        instance.setAppLanguageAndRegion(language, region);
    }

    public static JSONObject getViewProperties(View view) {
        return instance.getViewProperties(view);
    }

    public static void setAppTrack(JSONObject appTrack) {
        instance.setAppTrack(appTrack);
    }

    public static boolean hasStarted() {
        return instance.hasStarted();
    }

    public static void setClipboardEnabled(boolean enable) {
        instance.setClipboardEnabled(enable);
    }

    public static void ignoreAutoTrackClick(View view) {
        instance.ignoreAutoTrackClick(view);
    }

    public static void setDebugToolsEnabled(boolean enable) {
        // Unlike the methods around it, this calls a static method instead of instance, so it does
        // not go through the default instance at all.
        dc.DebugTools.setEnabled(enable);
    }

    public static void ignoreAutoTrackPage(Class<?>... classes) {
        instance.ignoreAutoTrackPage(classes);
    }

    public static void setEncryptAndCompress(boolean enable) {
        instance.setEncryptAndCompress(enable);
    }

    public static void ignoreAutoTrackClickByViewType(Class<?>... classes) {
        instance.ignoreAutoTrackClickByViewType(classes);
    }

    public static void setEventFilterByClient(List<String> list, boolean block) {
        instance.setEventFilterByClient(list, block);
    }

    /**
     * Initialize AppLog with config.
     *
     * @param context Context
     * @param config  config object
     */
    public static void init(@NonNull Context context, @NonNull InitConfig config) {
        synchronized (AppLog.class) {
            // The check happens inside the lock, so concurrent init calls cannot both get past it.
            // Once the flag is set, a later call returns here whenever StringUtils.warnIf yields
            // true, and the instance keeps its first configuration.
            if (StringUtils.warnIf(initialized, "Default AppLog is initialized, please create another instance by `AppLog.newInstance()`")) {
                return;
            }
            // The flag is set before instance.init runs. If that call throws, the flag stays true
            // and every later init through the facade is refused.
            initialized = true;
            // TextUtils.isEmpty is true for both null and "", so a config with no sp name gets
            // "applog_stats". The value is written into the caller's own config object before the
            // instance receives it.
            if (TextUtils.isEmpty(config.getSpName())) {
                config.setSpName("applog_stats");
            }
            instance.init(context, config);
        }
    }

    public static void setEventHandler(yb.EventHandler eventHandler) {
        instance.setEventHandler(eventHandler);
    }

    /**
     * Initialize AppLog with config.
     *
     * @param context  Context
     * @param config   config object
     * @param activity the current activity
     */
    public static void init(@NonNull Context context, @NonNull InitConfig config, Activity activity) {
        synchronized (AppLog.class) {
            // Same guard as the two-argument init. Both overloads share one flag and one lock, so
            // calling either overload after the other is also refused.
            if (StringUtils.warnIf(initialized, "Default AppLog is initialized, please create another instance by `new AppLogInstance()`")) {
                return;
            }
            initialized = true;
            if (TextUtils.isEmpty(config.getSpName())) {
                config.setSpName("applog_stats");
            }
            // The activity is passed through as given, with no null check here.
            instance.init(context, config, activity);
        }
    }

    public static void setExternalAbVersion(@NonNull String version) {
        instance.setExternalAbVersion(version);
    }

    public static void initH5Bridge(@NonNull View view, @NonNull String interfaceName) {
        instance.initH5Bridge(view, interfaceName);
    }

    public static void setHeaderProvider(HeaderProvider headerProvider) {
        instance.setHeaderProvider(headerProvider);
    }

    public static void initWebViewBridge(@NonNull View view, @NonNull String interfaceName) {
        instance.initWebViewBridge(view, interfaceName);
    }

    @Deprecated
    public static void setForbidReportPhoneDetailInfo(boolean forbid) {
        // Deprecated setter; the deprecated reportPhoneDetailInfo is its read side on this facade.
        instance.setForbidReportPhoneDetailInfo(forbid);
    }

    public static boolean isAutoTrackClickIgnored(View view) {
        return instance.isAutoTrackClickIgnored(view);
    }

    /**
     * Longitude comes before latitude, as in AppLogApi.
     */
    public static void setGpsLocation(float longitude, float latitude, String coordinateSystem) {
        instance.setGpsLocation(longitude, latitude, coordinateSystem);
    }

    public static boolean isAutoTrackPageIgnored(Class<?> cls) {
        return instance.isAutoTrackPageIgnored(cls);
    }

    public static void setGoogleAid(@NonNull String aid) {
        instance.setGoogleAid(aid);
    }

    public static boolean isAutoTrackEnabled() {
        return instance.isAutoTrackEnabled();
    }

    public static void setHeaderInfo(String key, Object value) {
        instance.setHeaderInfo(key, value);
    }

    public static boolean isH5BridgeEnabled() {
        return instance.isH5BridgeEnabled();
    }

    /**
     * Takes a whole HashMap in one call. setHeaderInfo(String, Object) sets a single key, and
     * removeHeaderInfo drops one.
     */
    public static void setHeaderInfo(HashMap<String, Object> headerInfo) {
        instance.setHeaderInfo(headerInfo);
    }

    public static void activateLink(Uri uri) throws IllegalAccessException, InstantiationException, NoSuchMethodException,
            InvocationTargetException, JSONException {
        // The checked reflection and JSON exceptions come from the instance unchanged, so callers
        // must catch or declare all five.
        instance.activateLink(uri);
    }

    public static boolean isH5CollectEnabled() {
        return instance.isH5CollectEnabled();
    }

    @AnyThread
    public static void setResultHandler(@Nullable ResultHandler resultHandler) {
        instance.setResultHandler(resultHandler);
    }

    public static void addSendCallback(SendCallback callback) {
        instance.addSendCallback(callback);
    }

    public static boolean isNewUser() {
        return instance.isNewUser();
    }

    public static void setPrivacyMode(boolean enable) {
        instance.setPrivacyMode(enable);
    }

    public static void addEventListener(EventListener eventListener) {
        instance.addEventListener(eventListener);
    }

    public static boolean isPrivacyMode() {
        return instance.isPrivacyMode();
    }

    public static void setPullAbTestConfigsThrottleMills(Long mills) {
        instance.setPullAbTestConfigsThrottleMills(mills);
    }

    public static void addEventListener(EventListener eventListener, ProfileCallback profileCallback) {
        instance.addEventListener(eventListener, profileCallback);
    }

    public static yb.EventBuilder newEvent(@NonNull String eventName) {
        return instance.newEvent(eventName);
    }

    public static void setEventVerifyEnabled(boolean enable, String url) {
        instance.setEventVerifyEnabled(enable, url);
    }

    public static String addCommonParams(Context context, String url, boolean withCustom, ParamsLevel level) {
        return instance.addCommonParams(context, url, withCustom, level);
    }

    public static AppLogApi newInstance() {
        // Builds a fresh AppLogImpl on each call. These objects are not the default instance, so
        // the initialized flag and the static methods of this class never apply to them.
        return new AppLogImpl();
    }

    public static void setTouchPoint(@NonNull String touchPoint) {
        instance.setTouchPoint(touchPoint);
    }

    public static void addEventSink(EventSink eventSink) {
        instance.addEventSink(eventSink);
    }

    public static void onActivityPause() {
        instance.onActivityPause();
    }

    public static void setTracerData(JSONObject tracerData) {
        instance.setTracerData(tracerData);
    }

    public static void bind(Map<String, String> ids, IDBindCallback callback) {
        instance.bind(ids, callback);
    }

    /**
     * The caller supplies hashCode separately; the facade does not derive it from the activity.
     */
    public static void onActivityResumed(@NonNull Activity activity, int hashCode) {
        instance.onActivityResumed(activity, hashCode);
    }

    public static void setUriConfig(UriConfig uriConfig) {
        instance.setUriConfig(uriConfig);
    }

    @WorkerThread
    public static void clearDb() {
        instance.clearDb();
    }

    public static void onEventV3(@NonNull String eventName) {
        instance.onEventV3(eventName);
    }

    public static void setUserAgent(@NonNull String userAgent) {
        instance.setUserAgent(userAgent);
    }

    @WorkerThread
    public static void flush() {
        // Same worker-thread rule as clearDb, also with no thread switch in the facade.
        instance.flush();
    }

    public static void onEventV3(@NonNull String eventName, @Nullable Bundle extras) {
        instance.onEventV3(eventName, extras);
    }

    public static void setUserId(long id) {
        instance.setUserId(id);
    }

    /**
     * T is fixed by the type of defaultValue at the call site; the facade does no cast or type
     * check itself.
     */
    @Nullable
    public static <T> T getAbConfig(String key, T defaultValue) {
        return instance.getAbConfig(key, defaultValue);
    }

    public static void onEventV3(@NonNull String eventName, @Nullable Bundle extras, int flag) {
        // The int flag is forwarded unchanged; the facade gives it no meaning.
        instance.onEventV3(eventName, extras, flag);
    }

    /**
     * Both setUserUniqueId overloads accept null and pass it through rather than rejecting it.
     */
    public static void setUserUniqueId(@Nullable String id) {
        instance.setUserUniqueId(id);
    }

    @NonNull
    public static String getAbSdkVersion() {
        return instance.getAbSdkVersion();
    }

    public static void onEventV3(@NonNull String eventName, @Nullable JSONObject params) {
        instance.onEventV3(eventName, params);
    }

    public static void setUserUniqueId(@Nullable String id, @Nullable String type) {
        instance.setUserUniqueId(id, type);
    }

    @Nullable
    public static ParamsProvider getParamsProvider() {
        return instance.getParamsProvider();
    }

    public static void onEventV3(@NonNull String eventName, @Nullable JSONObject params, int flag) {
        instance.onEventV3(eventName, params, flag);
    }

    public static void setViewId(Dialog dialog, String id) {
        instance.setViewId(dialog, id);
    }

    @Deprecated
    public static String getAid() {
        // Deprecated; getAppId is the non-deprecated getter, and it also forwards to the instance.
        return instance.getAid();
    }

    public static void onMiscEvent(@NonNull String eventName, @Nullable JSONObject params) {
        instance.onMiscEvent(eventName, params);
    }

    public static void setViewId(View view, String id) {
        instance.setViewId(view, id);
    }

    @NonNull
    public static JSONObject getAllAbConfigs() {
        return instance.getAllAbConfigs();
    }

    public static void onPause(@NonNull Context context) {
        instance.onPause(context);
    }

    public static void setViewId(Object obj, String id) {
        instance.setViewId(obj, id);
    }

    @Nullable
    public static HeaderSource getHeaderSource() {
        return instance.getHeaderSource();
    }

    public static void onResume(@NonNull Context context) {
        instance.onResume(context);
    }

    public static void setViewProperties(View view, JSONObject properties) {
        instance.setViewProperties(view, properties);
    }

    @NonNull
    public static String getAppId() {
        return instance.getAppId();
    }

    public static void pauseDurationEvent(String eventName) {
        instance.pauseDurationEvent(eventName);
    }

    public static void start() {
        // There is no check that init has run, so the order of init and start is left entirely to
        // the instance.
        instance.start();
    }

    @NonNull
    public static String getClientUdid() {
        return instance.getClientUdid();
    }

    public static void profileAppend(JSONObject params) {
        instance.profileAppend(params);
    }

    public static void startDurationEvent(String eventName) {
        instance.startDurationEvent(eventName);
    }

    public static Context getContext() {
        return instance.getContext();
    }

    public static void profileIncrement(JSONObject params) {
        instance.profileIncrement(params);
    }

    public static void startSimulator(@NonNull String cookie) {
        instance.startSimulator(cookie);
    }

    @NonNull
    public static String getDeviceId() {
        return instance.getDeviceId();
    }

    public static void profileSet(JSONObject params) {
        instance.profileSet(params);
    }

    public static void stopDurationEvent(String eventName, JSONObject params) {
        instance.stopDurationEvent(eventName, params);
    }

    public static boolean isEncryptAndCompress() {
        return instance.isEncryptAndCompress();
    }

    public static void profileSetOnce(JSONObject params) {
        instance.profileSetOnce(params);
    }

    public static void trackClick(View view) {
        instance.trackClick(view);
    }

    @Nullable
    public static String getExternalAbVersion() {
        return instance.getExternalAbVersion();
    }

    public static void profileUnset(String key) {
        instance.profileUnset(key);
    }

    public static void trackClick(View view, JSONObject properties) {
        instance.trackClick(view, properties);
    }

    @Nullable
    public static JSONObject getHeader() {
        return instance.getHeader();
    }

    public static void pullAbTestConfigs() {
        instance.pullAbTestConfigs();
    }

    public static void trackPage(Activity activity) {
        instance.trackPage(activity);
    }

    public static JsonCallback getJsonCallback() {
        return instance.getJsonCallback();
    }

    public static void pullAbTestConfigs(int timeout, SessionCallback callback) {
        // Sends the timeout and SessionCallback unchanged. The no-argument pullAbTestConfigs has
        // no way to report a result back.
        instance.pullAbTestConfigs(timeout, callback);
    }

    public static void trackPage(Activity activity, JSONObject properties) {
        instance.trackPage(activity, properties);
    }

    public static <T> T getHeaderValue(String key, T defaultValue, Class<T> cls) {
        // The Class argument and defaultValue together fix T; the facade passes all three through
        // unchanged.
        return instance.getHeaderValue(key, defaultValue, cls);
    }

    public static void putCommonParams(Context context, Map<String, String> map, boolean withCustom, ParamsLevel level) {
        // Fills the caller's map instead of returning one, unlike addCommonParams, which takes a
        // url and returns a String.
        instance.putCommonParams(context, map, withCustom, level);
    }

    public static void trackPage(Object page) {
        instance.trackPage(page);
    }

    @NonNull
    public static String getInstallId() {
        return instance.getInstallId();
    }

    public static void setJsonCallback(JsonCallback jsonCallback) {
        instance.setJsonCallback(jsonCallback);
    }

    public static void trackPage(Object page, JSONObject properties) {
        instance.trackPage(page, properties);
    }

    @Nullable
    public static InitConfig getInitConfig() {
        return instance.getInitConfig();
    }

    public static void removeAllSendCallbacks() {
        // Drops every registered send callback at once; removeSendCallback removes them one at a
        // time.
        instance.removeAllSendCallbacks();
    }

    public static void userProfileSetOnce(JSONObject profile, gc.UserProfileCallback callback) {
        instance.userProfileSetOnce(profile, callback);
    }
}
