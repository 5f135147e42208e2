/*
 * Implements the SDK API by passing init, login, logout, pay, exit, role and activity lifecycle
 * calls to the channel SDK that ChannelSdkHolder loads. When no channel SDK is found, login,
 * logout, pay and exit show simulated dialogs whose buttons report a chosen outcome instead.
 * Shared state is held in initResult and loginResult: the constructor marks both as not
 * initialised, and updateInitResult and the handle*Result methods change them from channel or
 * dialog results before the stored listeners are told. initSdk has to run first, and the public
 * entry points that call checkMainThread throw when used off the main thread.
 */
package com.talvavia.rhsdk.real;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.Toast;

import com.talvavia.rhsdk.ShunbSdkListener;
import com.talvavia.rhsdk.entity.ExitResult;
import com.talvavia.rhsdk.entity.InitResult;
import com.talvavia.rhsdk.entity.LoginResult;
import com.talvavia.rhsdk.entity.LogoutResult;
import com.talvavia.rhsdk.entity.PayParams;
import com.talvavia.rhsdk.entity.PayResult;
import com.talvavia.rhsdk.entity.RoleData;
import com.talvavia.rhsdk.real.business.ServerApi;
import com.talvavia.rhsdk.real.business.entity.params.PayOrderParams;
import com.talvavia.rhsdk.real.business.entity.result.ApiResponse;
import com.talvavia.rhsdk.real.entity.CRPermission;
import com.talvavia.rhsdk.real.http.HttpCallback;
import com.talvavia.rhsdk.real.utils.SdkMetaData;
import com.talvavia.rhsdk.utils.LogHelper;

import java.util.Map;

import org.json.JSONObject;

public class RealSdkImpl implements ShbSdkApi {
    /**
     * Set by each constructor call, so getInstance returns the most recently created object and
     * null before any exists.
     */
    private static RealSdkImpl instance;
    private SdkConfig sdkConfig;
    private ChannelSdkHolder channelHolder;
    /**
     * While true, a successful exit kills the process after the exit listener has run.
     */
    private boolean useSdkExit = true;
    private Application application;
    private ShunbSdkListener.LoginListener loginListener;
    private ShunbSdkListener.LogoutListener logoutListener;
    private ShunbSdkListener.ExitListener exitListener;
    private RequestPermissionListener permissionListener;
    /**
     * Guard so installExceptionHandler wraps the default handler at most once per instance.
     */
    private boolean exceptionHandlerInstalled;


    private InitResult initResult;
    private LoginResult loginResult;

    @Override
    public ShunbSdkListener.ExitListener getExitListener() {
        return exitListener;
    }

    @Override
    public ShunbSdkListener.LogoutListener getLogoutListener() {
        return logoutListener;
    }


    /**
     * The instance SdkFacade created; channel SDKs and the SDK's screens report to it.
     */
    public static RealSdkImpl getInstance() {
        return instance;
    }

    @Override
    public LoginResult getLoginResult() {
        return loginResult;
    }

    @Override
    public SdkConfig getSdkConfig() {
        return sdkConfig;
    }

    @Override
    public InitResult getInitResult() {
        return initResult;
    }

    /**
     * Every callback here is empty; initSdk registers this object on the application.
     */
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

    };


    /**
     * Starts with both results unset, so isLogin is false and pay refuses to pay until init and
     * login succeed, unless no channel SDK is loaded.
     */
    public RealSdkImpl() {
        logInfo("RealShBSDKImpl ");
        instance = this;
        sdkConfig = new SdkConfig();
        channelHolder = new ChannelSdkHolder();
        initResult = new InitResult().setFail().setErrorMsg("未初始化");
        loginResult = new LoginResult().setStatus(LoginResult.Status.NONE).setErrorMsg("未初始化");
    }


    private void logInfo(String info) {
        LogHelper.e("[RealShBSDKImpl]", info);
    }

    private void logTagged(String tag, String info) {
        LogHelper.e("[RealShBSDKImpl]" + "_" + tag, info);
    }

    /**
     * Does nothing before initSdk stores the application.
     */
    private void showToast(String msg) {
        if (application != null) {
            Toast.makeText(application, msg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void dispatchPermissionResult(int requestCode, CRPermission[] permissions) {
        if (permissionListener != null) {
            permissionListener.onRequestPermissionsCallback(requestCode, permissions);
        }
    }

    /**
     * A successful exit resets both results to the constructor's values, so a later initSdk runs
     * again instead of returning early. The listener runs before exitApp, so it sees the result
     * before the process ends.
     */
    @Override
    public void handleExitResult(ExitResult result) {
        if (result.isSeccuss()) {
            initResult = new InitResult().setFail().setErrorMsg("未初始化");
            loginResult = new LoginResult().setStatus(LoginResult.Status.NONE).setErrorMsg("未初始化");
        }

        logInfo("exit " + result.isSeccuss() + " useSdkExit " + useSdkExit + " mExitListener!=null " + (exitListener != null));

        if (exitListener != null) {
            exitListener.onExitCallback(result);
        }
        if (result.isSeccuss() && useSdkExit) {
            exitApp();
        }
    }

    /**
     * Copies status, code and message into the held object instead of replacing it, so a reference
     * obtained earlier from getInitResult sees the change.
     */
    @Override
    public void updateInitResult(InitResult result) {
        initResult.setStatus(result.getStatus())
                .setCode(result.getCode())
                .setErrorMsg(result.getErrorMsg());

    }

    /**
     * Stores what copy() returns, while the listener receives the original object.
     */
    @Override
    public void handleLoginResult(LoginResult result) {
        loginResult = result.copy();
        if (loginListener != null) {
            loginListener.onLoginCallback(result);
        }
    }


    @Override
    public void handleLogoutResult(LogoutResult result) {
        // Only a successful logout moves the stored login to NONE; a failed one leaves the login
        // state as it was.
        if (result.isSeccuss()) {
            loginResult.setStatus(LoginResult.Status.NONE).setErrorMsg(result.getErrorMsg());
        }
        if (logoutListener != null) {
            logoutListener.onLogoutCallback(result);
        }
    }


    /**
     * Installs a handler that prints and logs uncaught exceptions, once: a repeated initSdk does not
     * wrap it again.
     */
    private void installExceptionHandler() {
        if (exceptionHandlerInstalled) {
            return;
        }
        exceptionHandlerInstalled = true;
        // With no earlier handler, the new one only prints and logs the throwable.
        if (Thread.getDefaultUncaughtExceptionHandler() == null) {
            logInfo("DefaultUncaughtExceptionHandler 未设置");
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable ex) {
                    if (ex != null) {
                        ex.printStackTrace();
                    }
                    logInfo((ex == null) ? "ex is null " : ex.toString());
                }
            });
        } else {
            logInfo("DefaultUncaughtExceptionHandler 已设置");
            // The existing handler is read before it is replaced, so the wrapper can pass each
            // throwable on to it after logging.
            final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread t, Throwable e) {
                    if (e != null) {
                        e.printStackTrace();
                    }
                    logInfo((e == null) ? "ex is null " : e.toString());
                    defaultHandler.uncaughtException(t, e);

                }
            });
        }
    }

    private void exitApp() {
        logInfo("exitApp");
        // Ends the current process at once, so no code after this call runs.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    private static boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }


    /**
     * Throws instead of posting to the main thread, so callers on worker threads fail fast. The
     * lifecycle forwarders and onActivityResult skip this check.
     */
    private void checkMainThread() {
        if (!isMainThread()) {
            throw new RuntimeException("该方法只能在主线程调用");
        }
    }

    @Override
    public void setRequestPermissionListener(RequestPermissionListener permissionListener) {
        this.permissionListener = permissionListener;
    }

    @Override
    public void initSdk(final Activity activity, final ShunbSdkListener.InitListener initListener) {
        checkMainThread();
        logInfo("initSdk");
        if (activity == null) {
            throw new RuntimeException("this activity is null ");
        }

        // A repeated call after success returns without calling initListener again.
        if (initResult.isSeccuss()) {
            logInfo("已初始化");
            return;
        }

        application = activity.getApplication();
        // Removing before adding keeps a retry after a failed init from registering the callbacks
        // twice.
        application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks);

        // Must run before isChannelSdkMissing is checked below.
        channelHolder.loadChannelSdk(application);

        sdkConfig.setAppId(SdkMetaData.getAppId(application));
        sdkConfig.setChannelId(SdkMetaData.getChannelId(application));
        sdkConfig.setAppKey(SdkMetaData.getAppKey(application));
        // Key/value pairs from this assets properties file become the channel config map in
        // sdkConfig.
        final Map<String, String> map = ConfigFileReader.readProperties(application, "shbsdk_config.properties");
        sdkConfig.setChannelConfigMap(map);


        logInfo("rhAppId      =====>>" + sdkConfig.getAppId());
        logInfo("rhAppKey     =====>>" + sdkConfig.getAppKey());
        logInfo("rhChannelId  =====>>" + sdkConfig.getChannelId());


        // Without a channel SDK, init is marked failed here and reported to the listener as a
        // copy, or shown as a toast when no listener was given.
        if (channelHolder.isChannelSdkMissing()) {
            initResult.setFail().setErrorMsg("未找到渠道sdk");
            if (initListener != null) {
                initListener.onInitCallback(initResult.copy());
                logInfo(initResult.toString());
            } else {
                showToast(initResult.getErrorMsg());
            }
        } else {
            channelHolder.getChannelSdk().initSdk(activity, initListener);

        }

        // Reached on both the missing-channel and the channel paths; only the already-initialised
        // early return skips it.
        installExceptionHandler();
    }


    /**
     * Requires both results: a stored login counts only while init is marked successful.
     */
    @Override
    public boolean isLogin() {
        if (initResult.isSeccuss()) {
            return loginResult.isSeccuss();
        }
        return false;
    }

    /**
     * Shows a progress dialog, copies the caller's order fields into a PayOrderParams and asks the
     * server for payment data. On success the returned data is parsed as JSON, iapId and
     * virtualCurrencyAmount are added, and the object is passed to the channel SDK's pay; the
     * listener is then left to the channel.
     */
    private void requestPayParams(final Activity activity, final PayParams params, final ShunbSdkListener.PayListener listener) {

        final ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("请稍候...");
        progressDialog.show();

        PayOrderParams reqParams = new PayOrderParams();
        reqParams.setOrder(params.getOrder());
        reqParams.setToken(params.getToken());
        reqParams.setProductName(params.getProductName());
        reqParams.setPrice(params.getPrice());
        reqParams.setExt(params.getExt());
        reqParams.setPaySign(params.getPaySign());
        reqParams.setAttach(params.getAttach());

        ServerApi.getInstance().getPayParams(reqParams, new HttpCallback<ApiResponse>() {
            public void onApiResponse(ApiResponse apiResponse) {

                // Dismissed before either outcome is reported.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }


                // A failed server answer reaches the listener with the server's message as the
                // error.
                if (!apiResponse.isSeccuss()) {
                    PayResult result = new PayResult().setFail().setErrorMsg(apiResponse.getMsg());
                    if (listener != null) {
                        listener.onPayCallback(result);
                    }
                } else {
                    try {
                        String data = apiResponse.getData();
                        JSONObject object = new JSONObject(data);
                        object.put("iapId", params.getIapId());
                        object.put("virtualCurrencyAmount", params.getVirtualAmount());
                        channelHolder.getChannelSdk().pay(activity, object, listener);
                    } catch (Exception e) {
                        e.printStackTrace();
                        PayResult result = new PayResult().setFail().setErrorMsg("解析json异常");
                        if (listener != null) {
                            listener.onPayCallback(result);
                        }
                    }
                }
            }

            @Override
            public void callback(ApiResponse result) {
                onApiResponse(result);
            }
        });
    }


    /**
     * Lifecycle and result calls from here down to onStop are passed on only when a channel SDK is
     * loaded and are otherwise ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!channelHolder.isChannelSdkMissing()) {
            channelHolder.getChannelSdk().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Activity activity) {
        if (!channelHolder.isChannelSdkMissing()) {
            channelHolder.getChannelSdk().onCreate(activity);
        }
    }

    /**
     * Unlike the lifecycle forwarders, the two event methods also require the main thread.
     */
    @Override
    public void onCustEvent(Activity activity, int eventType) {
        checkMainThread();
        if (!channelHolder.isChannelSdkMissing()) {
            channelHolder.getChannelSdk().onCustEvent(activity, eventType);
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        if (!channelHolder.isChannelSdkMissing()) {
            channelHolder.getChannelSdk().onDestroy(activity);
        }
    }

    @Override
    public void onEvent(Activity activity, String eventId, Map<String, Object> params) {
        checkMainThread();
        if (!channelHolder.isChannelSdkMissing()) {
            channelHolder.getChannelSdk().onEvent(activity, eventId, params);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        if (!channelHolder.isChannelSdkMissing()) {
            channelHolder.getChannelSdk().onNewIntent(intent);
        }
    }

    @Override
    public void onPause(Activity activity) {
        if (!channelHolder.isChannelSdkMissing()) {
            channelHolder.getChannelSdk().onPause(activity);
        }
    }

    @Override
    public void onRestart(Activity activity) {
        if (!channelHolder.isChannelSdkMissing()) {
            channelHolder.getChannelSdk().onRestart(activity);
        }
    }

    @Override
    public void onResume(Activity activity) {

        if (!channelHolder.isChannelSdkMissing()) {
            channelHolder.getChannelSdk().onResume(activity);
        }
    }

    @Override
    public void onStart(Activity activity) {
        if (!channelHolder.isChannelSdkMissing()) {
            channelHolder.getChannelSdk().onStart(activity);
        }
    }

    @Override
    public void onStop(Activity activity) {
        if (!channelHolder.isChannelSdkMissing()) {
            channelHolder.getChannelSdk().onStop(activity);
        }
    }

    @Override
    public void pay(final Activity activity, final PayParams params, final ShunbSdkListener.PayListener listener) {
        checkMainThread();
        logInfo("pay");
        // Without a channel SDK, a dialog stands in for payment and no login is required: the
        // positive button reports failure and the negative button reports success.
        if (channelHolder.isChannelSdkMissing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("模拟支付")
                    .setPositiveButton("模拟失败", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            if (listener != null) {
                                PayResult result = new PayResult();
                                result.setFail();
                                result.setErrorMsg("支付失败");
                                listener.onPayCallback(result);
                            }
                        }
                    }).setNegativeButton("模拟成功", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            if (listener != null) {
                                PayResult result = new PayResult();
                                result.setSeccuss();
                                result.setErrorMsg("支付成功");
                                listener.onPayCallback(result);
                            }

                        }
                    });
            AlertDialog dialog = builder.create();
            dialog.show();
        } else if (!loginResult.isSeccuss()) {
            PayResult result = new PayResult();
            result.setFail();
            result.setErrorMsg("未登录不能做支付操作");
            if (listener != null) {
                listener.onPayCallback(result);
                logInfo(result.getErrorMsg());
            } else {
                showToast(result.getErrorMsg());
            }
        } else {
            // Replaces any attach value the caller set with the configured one, trimmed, or an
            // empty string when none is set.
            params.setAttach(getSdkConfig().getChannelAttach());
            requestPayParams(activity, params, listener);
        }
    }

    @Override
    public void setExitListener(ShunbSdkListener.ExitListener exitListener) {
        this.exitListener = exitListener;
    }

    @Override
    public void setLoginListener(ShunbSdkListener.LoginListener loginListener) {
        this.loginListener = loginListener;
    }

    @Override
    public void setLogoutListener(ShunbSdkListener.LogoutListener logoutListener) {
        this.logoutListener = logoutListener;
    }

    @Override
    public void setRoleInfo(Activity activity, RoleData data) {
        checkMainThread();
        logTagged("RoleInfo", data == null ? "" : data.toString());
        // Role data is passed on only while logged in and only to a loaded channel SDK; otherwise
        // it is just logged, with null logged as an empty string.
        if (loginResult.isSeccuss()) {
            if (!channelHolder.isChannelSdkMissing()) {
                channelHolder.getChannelSdk().setRoleInfo(activity, data);
            }
        }
    }

    @Override
    public void showExit(final Activity activity) {

        checkMainThread();

        logInfo("showExit");

        // Checks run in order: no channel SDK gives a simulated dialog, then an UNINIT status, a
        // failed init and a missing login each send a failed result through handleExitResult. Only
        // when all pass does the channel SDK show its exit flow.
        if (channelHolder.isChannelSdkMissing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("模拟退出游戏")
                    .setMessage("你真的要退出游戏吗?")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            // Confirming builds a successful result, so handleExitResult resets
                            // the state and, when useSdkExit is true, kills the process.
                            ExitResult result = new ExitResult();
                            result.setSeccuss().setErrorMsg("确定退出");
                            handleExitResult(result);
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    ExitResult result = new ExitResult();
                    // Cancelling reports the channel status with a cancel message.
                    result.setChannel().setErrorMsg("取消退出");
                    handleExitResult(result);
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        } else if (initResult.getStatus() == InitResult.Status.UNINIT) {
            handleExitResult(new ExitResult().setFail().setErrorMsg(InitResult.Status.UNINIT.getRemark()));
            logInfo("退出失败 未初始化");
        } else if (!initResult.isSeccuss()) {
            handleExitResult(new ExitResult().setFail().setErrorMsg(initResult.getErrorMsg()));
            logInfo("退出失败 初始化失败");
        } else if (!loginResult.isSeccuss()) {
            handleExitResult(new ExitResult().setFail().setErrorMsg("未登录不能做退出操作"));
            logInfo("未登录不能做退出操作");
        } else {
            channelHolder.getChannelSdk().showExit(activity);
        }
    }


    @Override
    public void showLogin(final Activity activity) {
        checkMainThread();

        logInfo("showLogin");

        // Follows the same check order as showExit, except that a login already stored is replayed
        // to the listener as a copy instead of asking the channel SDK again.
        if (channelHolder.isChannelSdkMissing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("模拟登录")
                    .setPositiveButton("模拟失败", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            // The simulated failure carries no error message.
                            handleLoginResult(new LoginResult().setFail());

                        }
                    }).setNegativeButton("模拟成功", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    // Fixed uid "1000000" and token "token_data" let a game be tested without a
                    // channel SDK.
                    LoginResult result = new LoginResult();
                    result.setSeccuss();
                    result.setErrorMsg("登录成功");
                    result.setUid("1000000");
                    result.setToken("token_data");
                    handleLoginResult(result);
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        } else if (initResult.getStatus() == InitResult.Status.UNINIT) {
            handleLoginResult(new LoginResult().setFail().setErrorMsg(InitResult.Status.UNINIT.getRemark()));
            logInfo("登录失败 未初始化");
        } else if (!initResult.isSeccuss()) {
            handleLoginResult(new LoginResult().setFail().setErrorMsg(initResult.getErrorMsg()));
            logInfo("登录失败 初始化失败");
        } else if (loginResult.isSeccuss()) {
            handleLoginResult(loginResult.copy());
            logInfo(loginResult.toString());
        } else {
            channelHolder.getChannelSdk().showLogin(activity);
        }

    }

    @Override
    public void showLogout(final Activity activity) {
        checkMainThread();

        logInfo("showLogout");

        // Same check order as showExit; each failure goes through handleLogoutResult, so the
        // stored login stays unchanged.
        if (channelHolder.isChannelSdkMissing()) {

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("模拟登出")
                    .setPositiveButton("模拟失败", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            handleLogoutResult(new LogoutResult().setFail().setErrorMsg("登出失败"));
                        }
                    }).setNegativeButton("模拟成功", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    handleLogoutResult(new LogoutResult().setSeccuss().setErrorMsg("登出成功"));
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();

        } else if (initResult.getStatus() == InitResult.Status.UNINIT) {
            handleLogoutResult(new LogoutResult().setFail().setErrorMsg(InitResult.Status.UNINIT.getRemark()));
            logInfo("登出失败 未初始化");
        } else if (!initResult.isSeccuss()) {
            handleLogoutResult(new LogoutResult().setFail().setErrorMsg(initResult.getErrorMsg()));
            logInfo("登出失败 初始化失败");
        } else if (!loginResult.isSeccuss()) {
            handleLogoutResult(new LogoutResult().setFail().setErrorMsg("未登录不能做登出操作"));
            logInfo("未登录不能做登出操作");
        } else {
            channelHolder.getChannelSdk().showLogout(activity);
        }
    }

    @Override
    public void useSdkExit(boolean useExit) {
        // Passing false leaves it to the game to close itself after a successful exit.
        useSdkExit = useExit;
    }

}
