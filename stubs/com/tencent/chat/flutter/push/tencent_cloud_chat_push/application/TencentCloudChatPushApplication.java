package com.tencent.chat.flutter.push.tencent_cloud_chat_push.application;

import android.app.Application;

/**
 * Stand-in for the push plug-in's Application base class, which no registry here serves: a plain
 * Application.
 */
public class TencentCloudChatPushApplication extends Application {
}
