/*
 * Launches the game as a device would and prints what the player would face, one text line per
 * finding. startAndDescribe starts SdkServerStub on the server_url from shbsdk_config.properties,
 * creates the manifest's launcher activity and records the page the WebView loaded during create.
 * It then turns the main looper until the permission screen is started, an init result is logged,
 * or ten seconds pass. It ends with the permission screen's message and button labels if that
 * screen appeared, every init log line, and the latest toast.
 */
package com.example.game.mygame;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.talvavia.rhsdk.real.ConfigFileReader;
import com.talvavia.rhsdk.real.ui.activity.PermissionActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import sdkserver.SdkServerStub;

/**
 * The start: the SDK server stand-in on the address in the app's assets, then the launcher
 * activity of the manifest (after the app's Application), then what the screen shows once init
 * has answered or the permission screen is in front. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

    @Test
    public void start() throws Exception {
        for (String line : startAndDescribe()) {
            System.out.println(line);
        }
    }

    static List<String> startAndDescribe() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SdkServerStub.start(ConfigFileReader.readProperties(app, "shbsdk_config.properties").get("server_url"));
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, launch).create();
        List<String> screen = new ArrayList<>();
        // The URL is read right after create, before start and resume, so it is the page onCreate
        // loaded and not a later javascript: call.
        WebView webview = controller.get().findViewById(R.id.webview);
        screen.add("page: " + shadowOf(webview).getLastLoadedUrl());
        controller.start().postCreate(null).resume().visible();

        Intent permissionScreen = null;
        long end = System.currentTimeMillis() + 10000;
        while (permissionScreen == null && ShadowLog.getLogsForTag("sdk初始化状态：").isEmpty()
                && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            // getNextStartedActivity removes each intent it returns, so any other started activity
            // is dropped here; only a PermissionActivity intent ends the loop early.
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null && PermissionActivity.class.getName().equals(started.getComponent().getClassName())) {
                permissionScreen = started;
            }
            Thread.sleep(20);
        }
        if (permissionScreen != null) {
            Activity permission = Robolectric.buildActivity(PermissionActivity.class, permissionScreen).setup().get();
            screen.add("permission screen: " + ((TextView) permission.findViewById(R.id.shunbsdk_permission_tview_msg)).getText()
                    + " [" + permission.getString(R.string.shunbsdk_permission_toshow) + "] ["
                    + permission.getString(R.string.shunbsdk_permission_cancel) + "]");
        }
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("sdk初始化状态：")) {
            screen.add("init result: " + item.msg);
        }
        // This prints null when no toast was shown.
        screen.add("last toast: " + ShadowToast.getTextOfLatestToast());
        return screen;
    }
}
