/*
 * Contract shared by the default instance behind AppLog and by instances obtained through
 * AppLog.newInstance or AppLogInstances.getInstanceByName. It covers init and start, event
 * reporting, profile updates, AB configs, headers and common parameters, auto-track settings and
 * callback registration. Some members have no AppLog facade method and can only be reached through
 * an AppLogApi reference: setApi, setContext, reset, isEnabled, getDeviceManager, getLinkListener,
 * getEventHandler and the launch-from pair.
 */
package applog.api;

import android.accounts.Account;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.bytedance.applog.oneid.IDBindCallback;

import ic.Api;
import ic.ApiParamsUtil;
import ic.DeviceManager;
import ic.HeaderSource;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * AppLog API interface.
 */
public interface AppLogApi {

    void removeEventListener(EventListener eventListener, ProfileCallback profileCallback);

    String getExternalAbVersion();

    @NonNull
    String getAppId();

    void setLinkListener(vb.LinkListener listener);

    void setUserAgent(@NonNull String userAgent);

    void onEventV3(@NonNull String eventName, @Nullable Bundle extras);

    /**
     * Counterpart of setEventHandler, but only the setter is exposed on AppLog.
     */
    yb.EventHandler getEventHandler();

    void setHeaderInfo(HashMap<String, Object> headerInfo);

    void setEventVerifyEnabled(boolean enable, String url);

    void setAppTrack(JSONObject appTrack);

    void removeHeaderInfo(String key);

    void profileAppend(JSONObject params);

    /**
     * Has no static equivalent on AppLog, so swapping the Api object requires an AppLogApi
     * reference.
     */
    void setApi(Api api);

    void pauseDurationEvent(String eventName);

    @NonNull
    fc.NetworkClient getNetClient();

    void setExternalAbVersion(@NonNull String version);

    /**
     * getContext appears on the facade; this setter does not.
     */
    void setContext(@NonNull Context context);

    @WorkerThread
    void clearDb();

    void trackClick(View view);

    void getSsidGroup(Map<String, String> map);

    void setClipboardEnabled(boolean enable);

    @Nullable
    ParamsProvider getParamsProvider();

    void initH5Bridge(@NonNull View view, @NonNull String interfaceName);

    void profileSetOnce(JSONObject params);

    @NonNull
    String getSsid();

    void setViewId(Object obj, String id);

    void profileUnset(String key);

    void addEventListener(EventListener eventListener);

    void pullAbTestConfigs();

    /**
     * Array form with no facade method; AppLog exposes only the single-string
     * setExternalAbVersion.
     */
    void setExternalAbVersions(String[] versions);

    void setViewId(View view, String id);

    @Deprecated
    boolean reportPhoneDetailInfo();

    void setGoogleAid(@NonNull String aid);

    boolean isAutoTrackPageIgnored(Class<?> cls);

    void addEventSink(EventSink eventSink);

    @Nullable
    HeaderSource getHeaderSource();

    void setEventFilterByClient(List<String> list, boolean block);

    @Nullable
    UriConfig getUriConfig();

    void setHeaderSource(@NonNull HeaderSource headerSource);

    void removeResultHandler(@Nullable ResultHandler resultHandler);

    @Nullable
    String getUserId();

    void startSimulator(@NonNull String cookie);

    void onResume(@NonNull Context context);

    void addSendCallback(SendCallback callback);

    yb.EventBuilder newEvent(@NonNull String eventName);

    boolean isAutoTrackClickIgnored(View view);

    void setViewProperties(View view, JSONObject properties);

    /**
     * AppLog.init guards only the default instance against a second call. Instances from
     * AppLog.newInstance get no such guard from the facade.
     */
    void init(@NonNull Context context, @NonNull InitConfig config);

    @NonNull
    String getUserUniqueId();

    void setUriConfig(UriConfig uriConfig);

    @NonNull
    JSONObject getAllAbConfigs();

    void profileIncrement(JSONObject params);

    JsonCallback getJsonCallback();

    boolean isPrivacyMode();

    @NonNull
    String getClientUdid();

    void setEncryptAndCompress(boolean enable);

    void setUserUniqueId(@Nullable String id, @Nullable String type);

    /**
     * setLaunchFrom and getLaunchFrom form an int pair with no AppLog facade methods.
     */
    void setLaunchFrom(int launchFrom);

    void onEventV3(@NonNull String eventName, @Nullable JSONObject params);

    @NonNull
    String getSdkVersion();

    void userProfileSetOnce(JSONObject profile, gc.UserProfileCallback callback);

    void onEventV3(@NonNull String eventName);

    void userProfileSync(JSONObject profile, gc.UserProfileCallback callback);

    String getAppName();

    ApiParamsUtil getApiParamsUtil();

    boolean isH5CollectEnabled();

    @NonNull
    String getDeviceId();

    void setUserUniqueId(@Nullable String id);

    void setAppLanguageAndRegion(@NonNull String language, @NonNull String region);

    void trackPage(Object page, JSONObject properties);

    @NonNull
    String getAbSdkVersion();

    @Nullable
    JSONObject getHeader();

    void initWebViewBridge(@NonNull View view, @NonNull String interfaceName);

    void resumeDurationEvent(String eventName);

    @NonNull
    String getUdid();

    void setAccount(Account account);

    @WorkerThread
    void flush();

    void removeAllSendCallbacks();

    void setHeaderProvider(HeaderProvider headerProvider);

    void setPrivacyMode(boolean enable);

    Context getContext();

    @NonNull
    String getSessionId();

    void setTouchPoint(@NonNull String touchPoint);

    void trackPage(Object page);

    void ignoreAutoTrackClick(View view);

    void setEventHandler(yb.EventHandler eventHandler);

    void ignoreAutoTrackClickByViewType(Class<?>... classes);

    void onPause(@NonNull Context context);

    void setPullAbTestConfigsThrottleMills(Long mills);

    void profileSet(JSONObject params);

    void addEventListener(EventListener eventListener, ProfileCallback profileCallback);

    void stopDurationEvent(String eventName, JSONObject params);

    boolean isNewUser();

    @NonNull
    String getOpenUdid();

    /**
     * Longitude comes before latitude. Both are floats, so swapping them still compiles but passes
     * the wrong coordinates.
     */
    void setGpsLocation(float longitude, float latitude, String coordinateSystem);

    void onEventV3(@NonNull String eventName, @Nullable Bundle extras, int flag);

    @NonNull
    String getInstallId();

    Map<String, String> getRequestHeader();

    @Nullable
    <T> T getAbConfig(String key, T defaultValue);

    ac.ViewExposureManager getViewExposureManager();

    @Nullable
    DeviceManager getDeviceManager();

    int getLaunchFrom();

    void pullAbTestConfigs(int timeout, SessionCallback callback);

    @Deprecated
    void setForbidReportPhoneDetailInfo(boolean forbid);

    void ignoreAutoTrackPage(Class<?>... classes);

    String addCommonParams(Context context, String url, boolean withCustom, ParamsLevel level);

    void onActivityResumed(@NonNull Activity activity, int hashCode);

    <T> T getHeaderValue(String key, T defaultValue, Class<T> cls);

    JSONObject getViewProperties(View view);

    vb.LinkListener getLinkListener();

    void putCommonParams(Context context, Map<String, String> map, boolean withCustom, ParamsLevel level);

    void onActivityPause();

    /**
     * No facade method; it can only be read through an AppLogApi reference.
     */
    boolean isEnabled();

    void setJsonCallback(JsonCallback jsonCallback);

    void setUserId(long id);

    void setParamsProvider(ParamsProvider paramsProvider);

    void startDurationEvent(String eventName);

    void setHeaderInfo(String key, Object value);

    void start();

    @Nullable
    InitConfig getInitConfig();

    boolean hasStarted();

    boolean isAutoTrackEnabled();

    /**
     * Declares checked reflection and JSON exceptions, which AppLog.activateLink passes on to its
     * own callers.
     */
    void activateLink(Uri uri) throws IllegalAccessException, InstantiationException, NoSuchMethodException,
            InvocationTargetException, JSONException;

    void trackPage(Activity activity, JSONObject properties);

    boolean isEncryptAndCompress();

    void onMiscEvent(@NonNull String eventName, @Nullable JSONObject params);

    boolean isH5BridgeEnabled();

    void removeEventListener(EventListener eventListener);

    /**
     * No facade method. AppLog never clears its initialized flag, so AppLog.init still refuses a
     * second call after the default instance is reset.
     */
    void reset();

    void trackPage(Activity activity);

    @Deprecated
    String getAid();

    /**
     * Activity overload of init. AppLog's version of it shares the same once-only guard as the
     * two-argument form.
     */
    void init(@NonNull Context context, @NonNull InitConfig config, Activity activity);

    void onEventV3(@NonNull String eventName, @Nullable JSONObject params, int flag);

    void trackClick(View view, JSONObject properties);

    void removeEventSink(EventSink eventSink);

    void bind(Map<String, String> ids, IDBindCallback callback);

    void removeSendCallback(SendCallback callback);

    void setTracerData(JSONObject tracerData);

    @AnyThread
    void setResultHandler(@Nullable ResultHandler resultHandler);

    void setViewId(Dialog dialog, String id);
}
