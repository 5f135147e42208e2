/*
 * Covers what follows init and login: logout and quit through the page's bridges, back-key exit,
 * pause and resume reported to the page, and events passed to the tracking and channel tags. It
 * also covers the page's WebView hooks, a CommonDialog subclass, and the cases where logout or
 * exit go unanswered. launchLoggedIn is the shared start for tests that need a signed-in player.
 */
package com.example.game.mygame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.talvavia.rhsdk.ShBSDK;
import com.talvavia.rhsdk.real.ui.dialog.CommonDialog;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

public class SessionTest extends GameTestBase {

    private void launchLoggedIn() throws Exception {
        launchInitialised();
        login(new MiAccountInfo(8001, "小米玩家", "session-1"));
        assertTrue(ShBSDK.getInstance().isLogin());
    }

    @Test
    public void logoutTellsThePage() throws Exception {
        launchLoggedIn();
        callBridge("ricLogoutSdkAc", "");
        // The page learns of logout through a javascript: URL loaded into the WebView, read back
        // through lastUrl.
        assertEquals("javascript:G7724GNAndroidRH.logoutSdkAc('')", lastUrl());
        assertFalse(ShBSDK.getInstance().isLogin());
    }

    @Test
    public void backExitsAndEndsTheProcess() throws Exception {
        launchLoggedIn();
        activity.onBackPressed();
        // Exit is answered later, so the test waits for finishing before checking the trackers,
        // the exit log and the kill.
        waitFor(() -> activity.isFinishing());
        assertEquals("exitSdk", lastLog("Trackingio"));
        assertTrue(lastLog("sdk退出操作："), lastLog("sdk退出操作：").contains("status=SECCUSS"));
        assertFalse(ShBSDK.getInstance().isLogin());
        // ShadowProcess records the kill of this process instead of ending the test run.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void quitWithoutSdkExitKeepsTheProcess() throws Exception {
        launchLoggedIn();
        // With SDK exit turned off, quit finishes the activity at once, with no waiting, and the
        // process stays alive.
        ShBSDK.getInstance().useSdkExit(false);
        callBridge("ricQuitSdkAc", "");
        assertTrue(activity.isFinishing());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void lifecycleTellsThePageAndEventsReachTheChannel() {
        launchInitialised();
        controller.pause();
        // The main looper is idled after pause and after resume so the page call has been loaded
        // before the URL is read.
        ShadowLooper.idleMainLooper();
        assertEquals("javascript:G7724GNAndroidRH.onDeActivateAc('')", lastUrl());
        controller.resume();
        ShadowLooper.idleMainLooper();
        assertEquals("javascript:G7724GNAndroidRH.onActivateAc('')", lastUrl());

        // The same event reaches both tracking tags, while onCustEvent is checked under the
        // channel's XiaomiSdk2 tag.
        ShBSDK.getInstance().onEvent(activity, "levelUp", Collections.<String, Object>singletonMap("level", 3));
        assertEquals("onEvent levelUp {level=3}", lastLog("TalkingData"));
        assertEquals("onEvent levelUp {level=3}", lastLog("Trackingio"));
        ShBSDK.getInstance().onCustEvent(activity, 5);
        assertEquals("onCustEvent 5", lastLog("XiaomiSdk2"));
    }

    @Test
    public void pageHooksHandWeixinPayToTheSystemAndBackWalksHistory() {
        launch(true);
        String weixin = "weixin://wap/pay?prepayid=1";
        // Without checkActivities, the shadow activity records the ACTION_VIEW intent for the
        // weixin link instead of failing.
        assertTrue(shadowOf(webview).getWebViewClient().shouldOverrideUrlLoading(webview, weixin));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(weixin, intent.getDataString());

        // With history available, back walks the WebView back once and the key counts as handled.
        shadowOf(webview).setCanGoBack(true);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(webview).getGoBackInvocations());
    }

    /** A dialog of the SDK's own, as its screens build on CommonDialog. */
    static class MessageDialog extends CommonDialog {
        /**
         * This is set in onCreate, which show() triggers, so it stays null until the dialog is
         * first shown.
         */
        View message;

        MessageDialog(Context context) {
            super(context);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.shunbsdk_activity_permission);
            message = findView("shunbsdk_permission_tview_msg");
        }
    }

    @Test
    public void commonDialogFindsStyleAndViewsByName() {
        launch(true);
        MessageDialog dialog = new MessageDialog(activity);
        dialog.show();
        assertTrue(dialog.isShowing());
        // findView by name resolves to the same id as the generated R.id, and CommonDialog leaves
        // the window untitled and wrapped to its content.
        assertEquals(R.id.shunbsdk_permission_tview_msg, dialog.message.getId());
        assertTrue(dialog.getWindow().hasFeature(android.view.Window.FEATURE_NO_TITLE));
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        assertEquals(WindowManager.LayoutParams.WRAP_CONTENT, lp.width);
        assertEquals(WindowManager.LayoutParams.WRAP_CONTENT, lp.height);
    }

    @Test
    public void refusals() throws Exception {
        launchInitialised();
        // Logged out: logout is refused and back does nothing.
        callBridge("ricLogoutSdkAc", "");
        assertTrue(lastLog("sdk注销操作："), lastLog("sdk注销操作：").contains("未登录不能做登出操作"));
        assertNotEquals("javascript:G7724GNAndroidRH.logoutSdkAc('')", lastUrl());
        // While logged out, back gives no exit answer and the activity stays open.
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertNull(lastLog("sdk退出操作："));
        assertFalse(activity.isFinishing());

        // Another exit code from Xiaomi: neither logout nor exit answers.
        login(new MiAccountInfo(8001, "小米玩家", "session-1"));
        // Only the exit code differs from the successful exit test, yet logout is not completed
        // either, so both bridges are checked under it.
        MiCommplatform.getInstance().setExitCode(10000);
        callBridge("ricLogoutSdkAc", "");
        callBridge("ricQuitSdkAc", "");
        assertTrue(ShBSDK.getInstance().isLogin());
        assertNull(lastLog("sdk退出操作："));
        assertFalse(activity.isFinishing());
    }
}
