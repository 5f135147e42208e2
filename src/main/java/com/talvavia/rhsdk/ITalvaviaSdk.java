/*
 * Declares everything a game calls on the SDK: start-up with an init listener, login, logout and
 * exit screens, payment, role reports, custom events, and the Activity lifecycle and result
 * callbacks passed through to the SDK. Login, logout and exit take no listener, so their results
 * reach the game only through the listeners registered with the matching setters. Pay instead
 * takes its listener with each call. ShBSDK hands out the one implementation.
 */
package com.talvavia.rhsdk;

import android.app.Activity;
import android.content.Intent;

import com.talvavia.rhsdk.entity.LoginResult;
import com.talvavia.rhsdk.entity.PayParams;
import com.talvavia.rhsdk.entity.RoleData;

import java.util.Map;

/**
 * What the game calls on the SDK.
 */
public interface ITalvaviaSdk {

    /**
     * The latest login result held by the SDK, read without starting a login.
     */
    LoginResult getLoginResult();

    void initSdk(Activity mActivity, ShunbSdkListener.InitListener initListener);

    boolean isLogin();

    /**
     * Passes on the Activity's onActivityResult arguments unchanged.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onCreate(Activity mActivity);

    void onCustEvent(Activity mActivity, int custEventId);

    void onDestroy(Activity mActivity);

    void onEvent(Activity mActivity, String event, Map<String, Object> data);

    void onNewIntent(Intent intent);

    void onPause(Activity mActivity);

    void onRestart(Activity mActivity);

    void onResume(Activity mActivity);

    void onStart(Activity mActivity);

    void onStop(Activity mActivity);

    void pay(Activity mActivity, PayParams params, ShunbSdkListener.PayListener payListener);

    void setExitListener(ShunbSdkListener.ExitListener exitListener);

    void setLoginListener(ShunbSdkListener.LoginListener loginListener);

    void setLogoutListener(ShunbSdkListener.LogoutListener logoutListener);

    void setRoleInfo(Activity mActivity, RoleData roleData);

    void showExit(Activity mActivity);

    void showLogin(Activity mActivity);

    void showLogout(Activity mActivity);

    void useSdkExit(boolean bool);
}
