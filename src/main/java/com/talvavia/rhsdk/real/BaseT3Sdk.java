/*
 * Base class every channel SDK extends. Subclasses implement the screens, role and event reports
 * and the lifecycle calls, and report outcomes through the protected onXxxCallback methods. Login,
 * logout and exit outcomes go only to RealSdkImpl. Init goes to RealSdkImpl and then to the stored
 * init listener, and pay goes straight to the stored pay listener. The base also supplies
 * permission checking, default Chinese messages, logging and toasts.
 */
package com.talvavia.rhsdk.real;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.talvavia.rhsdk.ShunbSdkListener;
import com.talvavia.rhsdk.entity.ExitResult;
import com.talvavia.rhsdk.entity.InitResult;
import com.talvavia.rhsdk.entity.LoginResult;
import com.talvavia.rhsdk.entity.LogoutResult;
import com.talvavia.rhsdk.entity.PayResult;
import com.talvavia.rhsdk.entity.RoleData;
import com.talvavia.rhsdk.real.business.ServerApi;
import com.talvavia.rhsdk.real.entity.CRPermission;
import com.talvavia.rhsdk.real.utils.ToastUtil;
import com.talvavia.rhsdk.utils.LogHelper;

import java.util.Map;

import org.json.JSONObject;

import analytics.TalkingDataGameAnalyticsSdk;
import analytics.TrackingioSdk;

/**
 * A channel SDK: RealSdkImpl forwards the game's calls to it, and it reports each result back to
 * RealSdkImpl, which tells the game.
 */
public abstract class BaseT3Sdk {
    /**
     * The Context given at construction; showMsg uses it for toasts.
     */
    protected Context mContext;
    protected ServerApi mServerApi;
    protected TalkingDataGameAnalyticsSdk mTalkingDataGameAnalyticsSdk;
    protected TrackingioSdk mTrackingioSdk;
    private ShunbSdkListener.InitListener initListener;
    private ShunbSdkListener.PayListener payListener;

    public BaseT3Sdk(Context context) {
        mContext = context;
        // Takes the shared ServerApi singleton, so all channel SDKs send requests through one
        // object.
        mServerApi = ServerApi.getInstance();
        mTalkingDataGameAnalyticsSdk = new TalkingDataGameAnalyticsSdk();
        mTrackingioSdk = new TrackingioSdk();
    }

    /**
     * RealSdkImpl is fetched again on each call instead of being stored in a field.
     */
    private static RealSdkImpl realSdk() {
        return RealSdkImpl.getInstance();
    }

    public void initSdk(Activity activity, ShunbSdkListener.InitListener initListener) {
        // Only stores the listener for onSdkInitCallBack to use later. A second call replaces the
        // first listener.
        this.initListener = initListener;
    }

    public void pay(Activity activity, JSONObject payInfo, ShunbSdkListener.PayListener listener) {
        // Only the listener is kept here; a second pay call replaces it, so the earlier order's
        // result would go to the newer listener.
        this.payListener = listener;
    }

    public void onCustEvent(Activity activity, int eventType) {
        // By default only logs the event id.
        printInfo("onCustEvent " + eventType);
    }

    protected void onSdkInitCallBack(InitResult result) {
        // RealSdkImpl is updated before the game's listener runs, so the game can already read the
        // new init state inside its callback.
        realSdk().updateInitResult(result);
        // The game may pass a null listener, in which case only RealSdkImpl learns the result.
        if (initListener != null) {
            initListener.onInitCallback(result);
        }
    }

    protected void onLoginCallback(LoginResult result) {
        realSdk().handleLoginResult(result);
    }

    protected void onLogoutCallback(LogoutResult result) {
        realSdk().handleLogoutResult(result);
    }

    protected void onExitCallback(ExitResult result) {
        realSdk().handleExitResult(result);
    }

    protected void onPayCallback(PayResult result) {
        // Does nothing if pay was never called on this object, since the listener is then null.
        if (payListener != null) {
            payListener.onPayCallback(result);
        }
    }

    protected void setRequestPermissionListener(RequestPermissionListener listener) {
        // Registration goes to RealSdkImpl, which holds the permission listener; none is stored
        // here.
        realSdk().setRequestPermissionListener(listener);
    }

    protected LoginResult getLoginResult() {
        return realSdk().getLoginResult();
    }

    /**
     * True only when every permission has code 0; an empty or null array is not granted.
     */
    protected boolean isGrantAllPermission(CRPermission[] permissions) {
        // For example, codes {0, 0, 1} return false at the third entry, and {0, 0} return true.
        if (permissions == null || permissions.length == 0) {
            return false;
        }
        for (CRPermission permission : permissions) {
            // Any non-zero code fails, including 4 (still to be asked).
            if (permission.getCode() != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Default messages; a channel SDK can override each of these getters to change the wording.
     */
    protected String getInitFailMsg() {
        return "初始化失败";
    }

    protected String getLoginCancelMsg() {
        return "取消登录";
    }

    protected String getLoginFailMsg() {
        return "登录失败";
    }

    protected String getLogoutSuccessMsg() {
        return "登出成功";
    }

    protected String getExitGameSuccessMsg() {
        return "退出游戏成功";
    }

    protected String getPayCancelMsg() {
        return "取消支付";
    }

    protected String getPayFailMsg() {
        return "支付失败";
    }

    protected String getPaySuccessMsg() {
        return "支付成功";
    }

    protected void printInfo(String info) {
        // Logs at error level, tagged with the concrete class's simple name, whatever the message.
        LogHelper.e(getClass().getSimpleName(), info);
    }

    protected void showMsg(String msg) {
        ToastUtil.show(mContext, msg);
    }

    public abstract void showLogin(Activity activity);

    public abstract void showLogout(Activity activity);

    public abstract void showExit(Activity activity);

    public abstract void setRoleInfo(Activity activity, RoleData roleInfo);

    public abstract void onEvent(Activity activity, String eventId, Map<String, Object> params);

    public abstract void onCreate(Activity activity);

    public abstract void onStart(Activity activity);

    public abstract void onRestart(Activity activity);

    public abstract void onResume(Activity activity);

    public abstract void onPause(Activity activity);

    public abstract void onStop(Activity activity);

    public abstract void onDestroy(Activity activity);

    public abstract void onNewIntent(Intent intent);

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);
}
