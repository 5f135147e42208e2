/*
 * Checks SDK start-up through the game's MainActivity. When the phone-state permission is granted,
 * init succeeds without opening any screen, and the SDK config holds the expected ids, key and
 * server address. When it is not granted, PermissionActivity is started, and its confirm button,
 * cancel button and permission result decide whether init succeeds or fails. openPermissionScreen
 * is the shared setup for those screen tests, each starting from the SDK that GameTestBase resets.
 * The last tests read the plugin config directly and launch under an Application whose assets hold
 * no plugin config.
 */
package com.example.game.mygame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.widget.Button;
import android.widget.TextView;

import com.talvavia.rhsdk.ShBSDK;
import com.talvavia.rhsdk.ShunBSDKApplication;
import com.talvavia.rhsdk.real.PluginConfigLoader;
import com.talvavia.rhsdk.real.RealSdkImpl;
import com.talvavia.rhsdk.real.SdkConfig;
import com.talvavia.rhsdk.real.ui.activity.PermissionActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

public class InitTest extends GameTestBase {

    @Test
    public void grantedPhoneStateInitialisesThroughXiaomi() {
        launchInitialised();
        assertTrue(lastLog("sdk初始化状态："), lastLog("sdk初始化状态：").contains("status=SECCUSS"));
        assertFalse(ShBSDK.getInstance().isLogin());
        // No started activity means init did not go through the permission screen.
        assertNull(shadowOf(app).getNextStartedActivity());
        SdkConfig config = RealSdkImpl.getInstance().getSdkConfig();
        assertEquals(1001, config.getAppId());
        assertEquals(7, config.getChannelId());
        assertEquals("demo-app-key", config.getAppKey());
        assertEquals("http://127.0.0.1:18731", config.getChannelConfigMap().get("server_url"));
    }

    /**
     * Launches without the permission and returns the started PermissionActivity. On the way it
     * checks the request extras, the message shown, and that no init result has been logged yet.
     */
    private ActivityController<PermissionActivity> openPermissionScreen() {
        launch(false);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), intent.getComponent().getClassName());
        // The tests below pass this same request code, 1001, back to onRequestPermissionsResult.
        assertEquals(1001, intent.getIntExtra(PermissionActivity.KEY_REQUEST_PERMISSION_CODE, 0));
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE},
                intent.getStringArrayExtra(PermissionActivity.KEY_REQUEST_PERMISSIONS));
        ActivityController<PermissionActivity> screen = Robolectric.buildActivity(PermissionActivity.class, intent).setup();
        assertEquals("该游戏需要获取手机状态权限才能初始化",
                ((TextView) screen.get().findViewById(R.id.shunbsdk_permission_tview_msg)).getText().toString());
        assertNull(lastLog("sdk初始化状态："));
        return screen;
    }

    @Test
    public void permissionScreenConfirmAsksAndGrantInitialises() {
        PermissionActivity screen = openPermissionScreen().get();
        // This fixes the answer Robolectric gives to shouldShowRequestPermissionRationale before
        // the click; the refused-for-good test later flips it to false before the result arrives.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, true);
        ((Button) screen.findViewById(R.id.shunbsdk_permission_btn_toshow)).performClick();
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE},
                shadowOf(screen).getLastRequestedPermission().requestedPermissions);

        // Granting in the shadow app as well makes permission checks agree with the result value
        // 0, which is PackageManager.PERMISSION_GRANTED.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        screen.onRequestPermissionsResult(1001, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{0});
        // The screen is already finishing here while the init result comes later, hence waitFor
        // rather than reading the log at once.
        assertTrue(screen.isFinishing());
        waitFor(() -> lastLog("sdk初始化状态：") != null);
        assertTrue(lastLog("sdk初始化状态："), lastLog("sdk初始化状态：").contains("status=SECCUSS"));
    }

    @Test
    public void permissionScreenCancelFailsInit() {
        PermissionActivity screen = openPermissionScreen().get();
        ((Button) screen.findViewById(R.id.shunbsdk_permission_btn_cancel)).performClick();
        assertTrue(screen.isFinishing());
        assertTrue(lastLog("sdk初始化状态："), lastLog("sdk初始化状态：").contains("status=FAIL"));
        // The missing-channel test shows the same prefix before its own message, so the toast is
        // that prefix joined to the failure text.
        assertEquals("初始化失败：初始化失败", ShadowToast.getTextOfLatestToast());
        assertFalse(RealSdkImpl.getInstance().getInitResult().isSeccuss());
    }

    @Test
    public void permissionRefusedForGoodIsReportedNotSentToSettings() {
        PermissionActivity screen = openPermissionScreen().get();
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, true);
        ((Button) screen.findViewById(R.id.shunbsdk_permission_btn_toshow)).performClick();
        // The player refuses and asks not to be asked again: no rationale any more.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, false);
        screen.onRequestPermissionsResult(1001, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(screen.isFinishing());
        assertTrue(lastLog("sdk初始化状态："), lastLog("sdk初始化状态：").contains("status=FAIL"));
    }

    @Test
    public void grantIsReportedOnceWhenTheScreenResumes() {
        ActivityController<PermissionActivity> screen = openPermissionScreen();
        // A one-element array is used because a lambda may only change state through an
        // effectively final reference.
        int[] reports = {0};
        RealSdkImpl.getInstance().setRequestPermissionListener((code, permissions) -> reports[0]++);
        // The result arrives while the screen is paused and the screen is then resumed. A count of
        // exactly one shows that the delivery and the resume together notify the listener only
        // once.
        screen.pause();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        screen.get().onRequestPermissionsResult(1001, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{0});
        screen.resume();
        assertEquals(1, reports[0]);
    }

    @Test
    public void undefinedPermissionIsRefused() {
        launch(true);
        // The intent is built by hand with only the permissions extra, so no request code is
        // passed. launch(true) brings up the game and SDK first.
        Intent intent = new Intent(app, PermissionActivity.class)
                .putExtra(PermissionActivity.KEY_REQUEST_PERMISSIONS, new String[]{"android.permission.NO_SUCH_THING"});
        Robolectric.buildActivity(PermissionActivity.class, intent).setup();
        assertEquals("该权限不存在 android.permission.NO_SUCH_THING", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pluginConfigGroupsPluginsByType() {
        PluginConfigLoader loader = new PluginConfigLoader();
        loader.loadConfig(app);
        // The default group holds the single plugin named and aliased below, while the sdk_other
        // group has none.
        List<PluginConfigLoader.PluginInfo> channels = loader.getDefaultPlugins();
        assertEquals(1, channels.size());
        assertEquals("com.talvavia.sdk.xiaomi.XiaomiSdk2", channels.get(0).getName());
        assertEquals("xiaomi", channels.get(0).getAlias());
        assertTrue(loader.getPlugins("sdk_other").isEmpty());
    }

    /** The game's Application with assets that hold no plugin config. */
    public static class NoPluginConfigApp extends ShunBSDKApplication {
        /**
         * Answering with the system's assets hides the app's own asset files, so the plugin config
         * lookup finds nothing.
         */
        @Override
        public AssetManager getAssets() {
            return Resources.getSystem().getAssets();
        }
    }

    @Test
    @Config(application = NoPluginConfigApp.class)
    public void missingChannelFailsInit() {
        // Under NoPluginConfigApp the failure is already logged when launch returns, so no waitFor
        // is needed.
        launch(true);
        assertTrue(lastLog("sdk初始化状态："), lastLog("sdk初始化状态：").contains("未找到渠道sdk"));
        assertEquals("初始化失败：未找到渠道sdk", ShadowToast.getTextOfLatestToast());
    }
}
