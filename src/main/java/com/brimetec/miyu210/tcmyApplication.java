/*
 * An Application subclass that, on creation, does two things. It registers lifecycle callbacks
 * that keep a static reference to the Activity most recently resumed. It then pre-initializes
 * Umeng analytics under a channel label read from ChannelHelper data. The "umeng" extra is
 * preferred, then the channel name, and otherwise a built-in default label. The super.onCreate
 * call runs before both, so the parent push application finishes its own setup first.
 */
package com.brimetec.miyu210;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.chat.flutter.push.tencent_cloud_chat_push.application.TencentCloudChatPushApplication;
import com.umeng.commonsdk.UMConfigure;

import java.util.Map;

import channel.ChannelData;
import channel.ChannelHelper;

import logging.LogHelper;

public class tcmyApplication extends TencentCloudChatPushApplication {

    /**
     * 当前前台 Activity
     */
    public static Activity currentActivity;

    /**
     * 获取App信息
     * @throws PackageManager.NameNotFoundException
     */
    public final ApplicationInfo getAppInfo(Context context) throws PackageManager.NameNotFoundException {
        // Returns this package's ApplicationInfo with meta-data included via GET_META_DATA;
        // PackageManager throws NameNotFoundException if the package name is not installed.
        PackageManager packageManager = context.getPackageManager();
        return packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
    }

    /**
     * 初始化 umeng 移动统计
     */
    public final void initUmeng() {
        // Passes the application itself as the context, so the channel lookup and Umeng pre-init
        // use the application context.
        preInitUmeng(this);
    }

    public final void preInitUmeng(Context context){
        // Kept when there is no channel data, when both candidate values are null or empty, or
        // when reading throws.
        String channel = "官方";
        // Any Throwable from reading the channel is swallowed, so a failed lookup still
        // pre-initializes Umeng with the default label.
        try {
            // 渠道优先取附加信息中的 umeng 字段，否则取渠道名
            ChannelData channelData = ChannelHelper.read(context);
            if (null != channelData) {
                Map<String, String> map = channelData.getExtras();
                // The "umeng" extra wins only when present and non-empty. For example, extras
                // {"umeng":"a"} with channel "b" give "a". An empty "umeng" value falls through to
                // "b".
                if(map != null && map.get("umeng") != null && !map.get("umeng").isEmpty()){
                    channel = map.get("umeng");
                }else {
                    String channelName = channelData.getChannel();
                    if(channelName != null && !channelName.isEmpty())
                        channel = channelName;
                }
            }
        } catch (Throwable e) {
        }
        UMConfigure.setLogEnabled(true);
        // Pre-init only registers the key and channel, with logging enabled by the line above; the
        // label chosen here is the one Umeng records.
        UMConfigure.preInit(context,"YOUR_UMENG_APP_KEY",channel);
        LogHelper.log("umeng","预初始化umeng:channel:" + channel);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // 注册 Activity 生命周期监听，追踪当前前台 Activity
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity activity, Bundle bundle) {}
            @Override public void onActivityStarted(Activity activity) {}
            // Each resume overwrites the reference, so it tracks whichever Activity reached the
            // foreground last.
            @Override public void onActivityResumed(Activity activity) { currentActivity = activity; }
            @Override public void onActivityPaused(Activity activity) {}
            @Override public void onActivityStopped(Activity activity) {}
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}
            @Override public void onActivityDestroyed(Activity activity) {
                // Cleared only when the destroyed Activity is the stored one. A different Activity
                // may already have resumed, and clearing unconditionally would drop that newer
                // reference.
                if (currentActivity == activity) currentActivity = null;
            }
        });

        // 友盟统计预初始化
        initUmeng();
    }
}
