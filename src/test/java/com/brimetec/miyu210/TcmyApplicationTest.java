/*
 * Checks how the tcmyApplication that Robolectric builds from the manifest picks its analytics
 * channel and tracks activities. Channel tests write a zip file whose zip comment holds JSON
 * channel data and point the application's sourceDir at it. They then call preInitUmeng and
 * compare the last log line under the tag umeng with what the UMConfigure stub recorded. The
 * default-channel test calls nothing itself, so it reads the log written while the application was
 * created.
 */
package com.brimetec.miyu210;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import com.umeng.commonsdk.UMConfigure;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TcmyApplicationTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The cast only succeeds when the manifest names tcmyApplication as the application, so every
     * test fails at construction otherwise.
     */
    private final tcmyApplication app = (tcmyApplication) RuntimeEnvironment.getApplication();

    private String lastUmengLog() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("umeng");
        // Throws IndexOutOfBoundsException when nothing was logged under umeng, so a pre-init that
        // stops logging fails loudly here instead of returning stale text.
        return logs.get(logs.size() - 1).msg;
    }

    /**
     * Installs a package file whose zip comment is the given channel data, then pre-initialises.
     */
    private String preInitWithComment(String comment) throws Exception {
        // TemporaryFolder.newFile throws when app.apk already exists, so this helper can run at
        // most once per test.
        File apk = folder.newFile("app.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.closeEntry();
            // The comment may be set at any point before the stream closes, because
            // ZipOutputStream writes it into the end-of-archive record when it finishes.
            zip.setComment(comment);
        }
        app.getApplicationInfo().sourceDir = apk.getPath();
        app.preInitUmeng(app);
        return lastUmengLog();
    }

    @Test
    public void startWithoutChannelDataUsesTheDefault() {
        // Also shows that startup pre-initialises with logging on before any test code runs.
        assertEquals("预初始化umeng:channel:官方", lastUmengLog());
        assertEquals("官方", UMConfigure.channel);
        assertTrue(UMConfigure.logEnabled);
    }

    @Test
    public void umengExtraWinsOverTheChannel() throws Exception {
        // With both keys present, the umeng value promo is used and store is ignored.
        assertEquals("预初始化umeng:channel:promo", preInitWithComment("{\"channel\":\"store\",\"umeng\":\"promo\"}"));
        assertEquals("promo", UMConfigure.channel);
    }

    @Test
    public void channelIsUsedWithoutAnUmengExtra() throws Exception {
        assertEquals("预初始化umeng:channel:store", preInitWithComment("{\"channel\":\"store\"}"));
    }

    @Test
    public void unreadableChannelDataKeepsTheDefault() throws Exception {
        assertEquals("预初始化umeng:channel:官方", preInitWithComment("not json"));
        // A path to a file that does not exist must fall back to the default just as malformed
        // JSON does.
        app.getApplicationInfo().sourceDir = new File(folder.getRoot(), "missing.apk").getPath();
        app.preInitUmeng(app);
        assertEquals("预初始化umeng:channel:官方", lastUmengLog());
    }

    @Test
    public void currentActivityIsTheLastResumedUntilItIsDestroyed() {
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        // setup runs create, start and resume, so second is the last resumed activity.
        assertSame(second.get(), tcmyApplication.currentActivity);
        first.pause().stop().destroy();
        // Destroying an activity that is not the current one leaves the static field unchanged.
        assertSame(second.get(), tcmyApplication.currentActivity);
        second.pause().stop().destroy();
        assertNull(tcmyApplication.currentActivity);
    }

    @Test
    public void appInfoIsTheRunningPackageWithItsMetaData() throws Exception {
        Bundle metaData = new Bundle();
        metaData.putString("UMENG_CHANNEL", "store");
        // The metadata is put into the shadow package manager's record, so getAppInfo can only see
        // it by asking the package manager.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData = metaData;
        ApplicationInfo info = app.getAppInfo(app);
        assertEquals("store", info.metaData.getString("UMENG_CHANNEL"));
        assertEquals("com.brimetec.miyu210", info.packageName);
        assertEquals(tcmyApplication.class.getName(), info.className);
    }
}
