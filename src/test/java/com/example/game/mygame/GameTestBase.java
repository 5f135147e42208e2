package com.example.game.mygame;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.webkit.WebView;

import com.talvavia.rhsdk.ShBSDK;
import com.talvavia.rhsdk.real.ConfigFileReader;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import sdkserver.SdkServerStub;

/**
 * Starts the game as the app does (its manifest, Application and MainActivity) with a fresh SDK,
 * and plays the page's part through the bridges MainActivity registers.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
    protected Application app;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    protected WebView webview;
    protected String pageUrl;

    @Before
    public void freshSdk() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The SDK is a process-wide singleton; each test is a new launch of the game.
        Field instance = ShBSDK.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    protected static void startServer(Application app) throws Exception {
        SdkServerStub.start(ConfigFileReader.readProperties(app, "shbsdk_config.properties").get("server_url"));
    }

    protected void launch(boolean grantPhoneState) {
        if (grantPhoneState) {
            shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        }
        controller = Robolectric.buildActivity(MainActivity.class).create();
        activity = controller.get();
        webview = activity.findViewById(R.id.webview);
        pageUrl = lastUrl();
        controller.start().postCreate(null).resume().visible();
    }

    /** Launches with the phone-state permission and waits for the init result. */
    protected void launchInitialised() {
        launch(true);
        waitFor(() -> lastLog("sdk初始化状态：") != null);
    }

    /** Signs the account in through the page's login bridge and waits for the page's answer. */
    protected void login(MiAccountInfo account) throws Exception {
        startServer(app);
        MiCommplatform.getInstance().setAccount(account);
        callBridge("richLoginUIAc", "1");
        waitFor(() -> lastLog("sdk登陆参数：") != null);
    }

    protected void callBridge(String name, String argument) throws Exception {
        Object bridge = shadowOf(webview).getJavascriptInterface(name);
        Method method = bridge.getClass().getMethod("toastMessage", String.class);
        method.setAccessible(true);
        method.invoke(bridge, argument);
        ShadowLooper.idleMainLooper();
    }

    protected String lastUrl() {
        return shadowOf(webview).getLastLoadedUrl();
    }

    protected static String lastLog(String tag) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
    }

    /** Runs the main looper until the condition holds, for work answered from other threads. */
    protected static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out");
                }
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
