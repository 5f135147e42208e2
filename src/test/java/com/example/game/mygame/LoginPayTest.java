/*
 * Drives login and payment through the page's bridges as the page would, and checks what the page,
 * MiCommplatform and the tracking log tags receive. Each test starts from launchInitialised. Login
 * goes through GameTestBase.login, which also starts the server, and payment goes through
 * richPayAc. Refusals cover cancelled and failed logins, paying before login, a zero price, and a
 * weixin pay link nothing can open.
 */
package com.example.game.mygame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;

import com.talvavia.rhsdk.ShBSDK;
import com.talvavia.rhsdk.real.BaseT3Sdk;
import com.talvavia.rhsdk.real.RealSdkImpl;
import com.talvavia.sdk.xiaomi.XiaomiSdk2;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class LoginPayTest extends GameTestBase {
    /**
     * Keys are unquoted and strings single-quoted, as in order(). playerlv 12, servername,
     * playername, playerid 42, gangname and vip 4 are the values the pay extras are later checked
     * against.
     */
    private static final String ROLE = "{uploadSceneType:1, sextype:1, serverid:3, servername:'三区', playerid:42,"
            + " playername:'阿明', playerlv:12, jobtype:2, jobname:'剑客', gangId:5, gangname:'青龙帮', power:900,"
            + " vip:4, moneyId:1, moneyname:'元宝', moneyvalue:66, age:20}";

    private static String order(String fee) {
        // fee is a string and cporder is always CP-1, so repeated pays differ only by price.
        return "{cporder:'CP-1', token:'t', goodsname:'礼包', fee:'" + fee + "', ext:'e', sign:'s'}";
    }

    private void payAndWait(String fee) throws Exception {
        // Existing pay answers are counted first, because lastLog would already be non-null after
        // an earlier pay; the wait has to be for one more entry.
        int before = ShadowLog.getLogsForTag("支付回调：").size();
        callBridge("richPayAc", order(fee));
        waitFor(() -> ShadowLog.getLogsForTag("支付回调：").size() > before);
    }

    @Test
    public void loginSendsTheServersAccountToThePage() throws Exception {
        launchInitialised();
        // Form characters in a name reach the server as they are.
        login(new MiAccountInfo(8001, "小米 玩家&A=1+1", "session-1"));

        assertTrue(lastLog("sdk登陆参数："), lastLog("sdk登陆参数：").contains("status=SECCUSS"));
        assertTrue(ShBSDK.getInstance().isLogin());
        assertEquals("8001", ShBSDK.getInstance().getLoginResult().getUid());
        String url = lastUrl();
        // \\Q...\\E quotes the nickname so its + and & match literally. token and sign must be 32
        // lowercase hex digits and timestamp any digits, while userName and avatar arrive empty.
        assertTrue(url, url.matches("javascript:G7724GNAndroidRH\\.loginSdkInfoAc\\('uid=8001&userName=&nickName=\\Q小米 玩家&A=1+1\\E"
                + "&avatar=&token=[0-9a-f]{32}&timestamp=\\d+&sign=[0-9a-f]{32}'\\)"));
        // Compare with the line after ROLE: 1 becomes playerlv 12, the default name becomes
        // servername, 0 becomes age 20, and the last 2 becomes 1.
        assertEquals("setAccount 8001 1 1 无名  0 2", lastLog("TalkingData"));
        assertEquals("loginSuccess 8001", lastLog("Trackingio"));
    }

    @Test
    public void roleThenPayReachesXiaomiWithTheRole() throws Exception {
        launchInitialised();
        login(new MiAccountInfo(8001, "小米玩家", "session-1"));
        callBridge("richRoleInfoAc", ROLE);
        assertEquals("setAccount 8001 1 12 三区  20 1", lastLog("TalkingData"));

        payAndWait("6");
        // The first pay fails under MiCommplatform's default pay code, yet the buy info has
        // already reached it, so the fields below are checked from this failed attempt.
        assertTrue(lastLog("支付回调："), lastLog("支付回调：").contains("status=FAIL"));
        MiBuyInfo buy = MiCommplatform.getInstance().getLastBuyInfo();
        assertEquals("CP-1", buy.getCpOrderId());
        assertEquals(6, buy.getAmount());
        assertEquals("", buy.getCpUserInfo());
        Bundle extra = buy.getExtraInfo();
        assertEquals("4", extra.getString("vip"));
        assertEquals("12", extra.getString("lv"));
        assertEquals("青龙帮", extra.getString("partyName"));
        assertEquals("阿明", extra.getString("roleName"));
        assertEquals("42", extra.getString("roleId"));
        assertEquals("三区", extra.getString("serverName"));

        // With pay code 0, the same order succeeds and reaches both tracking tags.
        MiCommplatform.getInstance().setPayCode(0);
        payAndWait("6");
        assertTrue(lastLog("支付回调："), lastLog("支付回调：").contains("status=SECCUSS"));
        assertEquals("onChargeSuccess CP-1", lastLog("TalkingData"));
        assertEquals("payment CP-1 小米 CNY 6", lastLog("Trackingio"));
    }

    @Test
    public void payWithoutRoleUsesDefaults() throws Exception {
        launchInitialised();
        login(new MiAccountInfo(8001, "小米玩家", "session-1"));
        // No richRoleInfoAc call is made, so the extras fall back to the default role name, gang
        // name and vip 0.
        payAndWait("1");
        Bundle extra = MiCommplatform.getInstance().getLastBuyInfo().getExtraInfo();
        assertEquals("无名", extra.getString("roleName"));
        assertEquals("无帮派", extra.getString("partyName"));
        assertEquals("0", extra.getString("vip"));
    }

    @Test
    public void loginRefusals() throws Exception {
        launchInitialised();
        // No account on the Xiaomi stand-in: the player cancelled.
        login(null);
        assertTrue(lastLog("sdk登陆参数："), lastLog("sdk登陆参数：").contains("status=CANCEL"));
        assertTrue(lastLog("sdk登陆参数："), lastLog("sdk登陆参数：").contains("取消登录"));

        // The server refuses an empty session.
        ShadowLog.reset();
        // The reset above matters: login waits for any login log, so an old entry would end the
        // wait before the new answer arrives.
        login(new MiAccountInfo(8001, "小米玩家", ""));
        assertTrue(lastLog("sdk登陆参数："), lastLog("sdk登陆参数：").contains("status=FAIL"));
        assertTrue(lastLog("sdk登陆参数："), lastLog("sdk登陆参数：").contains("uid或session为空"));

        // No server answers.
        ShadowLog.reset();
        // Changing the channel config map at run time points the next login at a port with no
        // listener. The request fails and the page never gets loginSdkInfoAc.
        RealSdkImpl.getInstance().getSdkConfig().getChannelConfigMap().put("server_url", "http://127.0.0.1:1");
        login(new MiAccountInfo(8001, "小米玩家", "session-1"));
        assertTrue(lastLog("sdk登陆参数："), lastLog("sdk登陆参数：").contains("网络请求失败"));
        assertFalse(ShBSDK.getInstance().isLogin());
        assertFalse(lastUrl(), lastUrl().contains("loginSdkInfoAc"));
    }

    @Test
    public void payRefusals() throws Exception {
        launchInitialised();
        payAndWait("6");
        assertTrue(lastLog("支付回调："), lastLog("支付回调：").contains("未登录不能做支付操作"));

        login(new MiAccountInfo(8001, "小米玩家", "session-1"));
        payAndWait("0");
        assertTrue(lastLog("支付回调："), lastLog("支付回调：").contains("价格必须是正整数"));
        assertNull(MiCommplatform.getInstance().getLastBuyInfo());

        // A XiaomiSdk2 made directly skips the SDK's price check, so the channel's own amount
        // check answers here.
        BaseT3Sdk xiaomi = new XiaomiSdk2(app);
        xiaomi.pay(activity, new JSONObject("{cpOrderId:'CP-2', amount:0}"), null);
        assertEquals("金额必须大于0", ShadowToast.getTextOfLatestToast());
        assertNull(MiCommplatform.getInstance().getLastBuyInfo());

        // A WeChat pay link with no app to open it.
        shadowOf(app).checkActivities(true);
        // checkActivities(true) makes Robolectric throw when no activity resolves an intent. The
        // weixin link is still consumed but ends in the no-app toast; in SessionTest, without this
        // setting, the intent is recorded instead.
        assertTrue(shadowOf(webview).getWebViewClient().shouldOverrideUrlLoading(webview, "weixin://wap/pay?prepayid=1"));
        assertEquals("未安装微信，无法支付", ShadowToast.getTextOfLatestToast());
    }
}
