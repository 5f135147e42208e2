/*
 * Adapts the game-center SDK exposed through MiCommplatform to the BaseT3Sdk contract, turning its
 * init, login, exit and payment results into the base class's InitResult, LoginResult,
 * LogoutResult, ExitResult and PayResult callbacks. Initialization first makes sure
 * READ_PHONE_STATE is granted. A background thread then polls the shared static initResult and
 * hands the outcome to a Handler that reports it once. A successful channel login is checked
 * through mServerApi before onLoginCallback runs, and role data stored by setRoleInfo fills the
 * payment extras later.
 */
package com.talvavia.sdk.xiaomi;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.talvavia.rhsdk.ShunbSdkListener;
import com.talvavia.rhsdk.entity.ExitResult;
import com.talvavia.rhsdk.entity.InitResult;
import com.talvavia.rhsdk.entity.LoginResult;
import com.talvavia.rhsdk.entity.LogoutResult;
import com.talvavia.rhsdk.entity.PayResult;
import com.talvavia.rhsdk.entity.RoleData;
import com.talvavia.rhsdk.real.BaseT3Sdk;
import com.talvavia.rhsdk.real.RequestPermissionListener;
import com.talvavia.rhsdk.real.business.entity.params.LoginParams;
import com.talvavia.rhsdk.real.business.entity.result.LoginResult0;
import com.talvavia.rhsdk.real.entity.CRPermission;
import com.talvavia.rhsdk.real.http.HttpCallback;
import com.talvavia.rhsdk.real.ui.activity.PermissionActivity;
import com.talvavia.rhsdk.real.utils.PhoneUtil;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.Map;

import org.json.JSONObject;

public class XiaomiSdk2 extends BaseT3Sdk {

    /**
     * Shared across instances and read from the polling thread, hence volatile; it starts as
     * UNINIT, and searchInitResult waits for any other status.
     */
    public static volatile InitResult initResult = new InitResult().setStatus(InitResult.Status.UNINIT);

    private final int WHAT_INIT_OK = 1000;

    private final int REQUEST_CODE_INIT = 1001;

    /**
     * Created in the constructor without a Looper argument, so it dispatches on the Looper of the
     * thread that built this object; the init result reaches onSdkInitCallBack through it.
     */
    private Handler handler;

    /**
     * Set by the first WHAT_INIT_OK message, so a second searchInitResult run cannot report
     * initialization twice.
     */
    private boolean isCallBackInit = false;

    /**
     * Null until setRoleInfo is called; while it is null, pay falls back to fixed defaults for
     * every extra.
     */
    private RoleData roleInfo;

    public XiaomiSdk2(Context context) {
        super(context);
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case WHAT_INIT_OK:
                        if (!isCallBackInit) {
                            isCallBackInit = true;
                            // Copies the status and error message into a fresh InitResult instead
                            // of passing the shared static object on.
                            InitResult result = new InitResult().setStatus(initResult.getStatus()).setErrorMsg(initResult.getErrorMsg());
                            onSdkInitCallBack(result);
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    @Override
    public void initSdk(Activity activity, ShunbSdkListener.InitListener initListener) {
        super.initSdk(activity, initListener);
        // With the permission already held, polling starts at once; otherwise the request goes
        // through PermissionActivity and resumes in the listener below.
        if (PhoneUtil.hasPermissions(activity, Manifest.permission.READ_PHONE_STATE)) {
            searchInitResult();
        } else {
            setRequestPermissionListener(new RequestPermissionListener() {
                @Override
                public void onRequestPermissionsCallback(int requestCode, CRPermission[] crPermissions) {
                    // Clears itself first so that this listener handles only this one permission
                    // answer.
                    setRequestPermissionListener(null);
                    boolean isOk = isGrantAllPermission(crPermissions);
                    if (isOk) {
                        searchInitResult();
                    } else {
                        // A refused permission ends initialization with FAIL without polling
                        // initResult at all.
                        InitResult result = new InitResult();
                        result.setStatus(InitResult.Status.FAIL).setErrorMsg(getInitFailMsg());
                        onSdkInitCallBack(result);
                    }
                }
            });
            Intent intent = new Intent(activity, PermissionActivity.class);
            // REQUEST_CODE_INIT is the code handed back as requestCode; the listener does not
            // check it.
            intent.putExtra(PermissionActivity.KEY_REQUEST_PERMISSION_CODE, REQUEST_CODE_INIT);
            intent.putExtra(PermissionActivity.KEY_REQUEST_PERMISSIONS, new String[]{Manifest.permission.READ_PHONE_STATE});
            intent.putExtra(PermissionActivity.KEY_REQUEST_PERMISSION_DESC, "该游戏需要获取手机状态权限才能初始化");
            // Returns immediately; the outcome arrives later through the registered
            // RequestPermissionListener.
            activity.startActivity(intent);
        }
    }

    @Override
    public void showLogin(final Activity activity) {
        MiCommplatform.getInstance().miLogin(activity, new OnLoginProcessListener() {
            @Override
            public void finishLoginProcess(int code, MiAccountInfo miAccountInfo) {
                // Logs the uid, nickname and session, or a placeholder text when no account info
                // came back.
                printInfo(miAccountInfo == null ? "arg1 is null" : miAccountInfo.getUid() + " " + miAccountInfo.getNikename() + " " + miAccountInfo.getSessionId());
                switch (code) {
                    case 0:// 登录成功，交给服务端校验
                        // The session id travels as the ext field for the server login call;
                        // userName, pf and avatar are sent empty.
                        String uid = String.valueOf(miAccountInfo.getUid());
                        String session = miAccountInfo.getSessionId();
                        String userName = "";
                        String pf = "";
                        String nickName = miAccountInfo.getNikename();
                        String avatar = "";
                        LoginParams loginParams = new LoginParams();
                        loginParams.setUid(uid).setExt(session).setUserName(userName).
                                setPf(pf).setNickName(nickName).setAvatar(avatar);
                        mServerApi.login(loginParams, new HttpCallback<LoginResult0>() {
                            @Override
                            public void callback(LoginResult0 loginResult) {
                                // The analytics account and tracker login are recorded only for a
                                // server-confirmed login, but onLoginCallback runs either way, so
                                // the game always gets the server's verdict.
                                if (loginResult.isSeccuss()) {
                                    mTalkingDataGameAnalyticsSdk.setAccount(loginResult.getUid(), 1, 1, "无名", loginResult.getUserName(), 0, 2);
                                    mTrackingioSdk.loginSuccess(loginResult.getUid());
                                }
                                onLoginCallback(loginResult);
                            }
                        });
                        break;
                    case -18006:// 登录操作正在进行中
                        // A login already in progress only shows a message; no login callback is
                        // made for it.
                        String msg = "登录操作正在进行中";
                        printInfo(msg);
                        showMsg(msg);
                        break;
                    case -12:// 登录取消
                        onLoginCallback(new LoginResult().setChannel().setErrorMsg(getLoginCancelMsg()));
                        break;
                    case -102:// 登录失败
                        // The failure message carries the raw code, e.g. -102 yields the fail text
                        // followed by " -102"; the default branch builds the same result for any
                        // other code.
                        onLoginCallback(new LoginResult().setFail().setErrorMsg(getLoginFailMsg() + " " + code));
                        break;
                    default:
                        onLoginCallback(new LoginResult().setFail().setErrorMsg(getLoginFailMsg() + " " + code));
                        break;
                }
            }
        });
    }

    @Override
    public void showLogout(final Activity activity) {
        // Logout is driven by the channel's exit flow and its return code.
        MiCommplatform.getInstance().miAppExit(activity,new OnExitListner() {
            @Override
            public void onExit(int code) {
                printInfo("miAppExit code==" + code);
                // Only code 10001 yields a logout result; any other code produces no callback.
                if (code == 10001) {
                    onLogoutCallback(new LogoutResult().setSeccuss().setErrorMsg(getLogoutSuccessMsg()));
                }
            }
        });
    }

    @Override
    public void onCustEvent(Activity activity, int eventType) {
        super.onCustEvent(activity, eventType);
    }

    @Override
    public void onEvent(Activity context, String eventId, Map<String, Object> object) {
        // Forwards every custom event unchanged to both analytics trackers.
        mTalkingDataGameAnalyticsSdk.onEvent(eventId, object);
        mTrackingioSdk.onEvent(eventId, object);
    }

    @Override
    public void showExit(final Activity activity) {
        MiCommplatform.getInstance().miAppExit(activity, new OnExitListner() {

            @Override
            public void onExit(int code) {
                printInfo("miAppExit code==" + code);
                if (code == 10001) {//返回码为10001时执行游戏退出的逻辑
                    // The tracker is shut down before onExitCallback, so it runs ahead of whatever
                    // the game does in that callback.
                    mTrackingioSdk.exitSdk();
                    onExitCallback(new ExitResult().setSeccuss().setErrorMsg(getExitGameSuccessMsg()));
                }
            }
        });
    }

    @Override
    public void pay(Activity activity, JSONObject payInfo, ShunbSdkListener.PayListener listener) {
        // The base implementation receives the listener before any channel call is made.
        super.pay(activity, payInfo, listener);
        // A null payInfo does nothing and makes no pay callback.
        if (payInfo != null) {
            // optInt returns 0 for a missing or non-numeric amount, which the check below rejects.
            int price = payInfo.optInt("amount");
            final String orderId = payInfo.optString("cpOrderId");
            // Amounts below 1, e.g. 0 from a missing field, only show a message and never reach
            // onPayCallback.
            if (price < 1) {
                showMsg("金额必须大于0");
            } else {
                MiBuyInfo miBuyInfo = new MiBuyInfo();
                miBuyInfo.setCpOrderId(orderId);
                miBuyInfo.setCpUserInfo(payInfo.optString("attach"));
                miBuyInfo.setAmount(price);
                Bundle bundle = new Bundle();
                // The balance comes from the payInfo "ye" field, defaulting to "0", and is used
                // only once role data is set; with roleInfo null, every extra takes its fixed
                // default.
                bundle.putString("balance", roleInfo == null ? "0" : payInfo.optString("ye", "0"));
                bundle.putString("vip", roleInfo == null ? "0" : roleInfo.getVip() + "");
                bundle.putString("lv", roleInfo == null ? "0" : roleInfo.getRoleLevel() + "");
                bundle.putString("partyName", roleInfo == null ? "无帮派": roleInfo.getPartyName());
                bundle.putString("roleName", roleInfo == null ? "无名" : roleInfo.getRoleName());
                bundle.putString("roleId", roleInfo == null ? "0" : roleInfo.getRoleId() + "");
                bundle.putString("serverName", roleInfo == null ? "无" : roleInfo.getZoneName());
                miBuyInfo.setExtraInfo(bundle);//设置用户信息
                // Records the charge request before the payment UI opens; onChargeSuccess below
                // reports success for the same orderId.
                mTalkingDataGameAnalyticsSdk.onChargeRequest(orderId, payInfo.optString("iapId"), price, "CNY", payInfo.optInt("virtualCurrencyAmount"), "小米");
                MiCommplatform.getInstance().miUniPay(activity ,miBuyInfo, new OnPayProcessListener() {
                    @Override
                    public void finishPayProcess(int code) {
                        printInfo(code + " ");
                        switch (code) {
                            case -18006://操作正在进行中
                                String msg = "操作正在进行中";
                                printInfo(msg);
                                showMsg(msg);
                                break;
                            case -18004://支付取消
                                // setChannel marks cancellation, as in the login cancel branch, so
                                // the game can tell it apart from a failure.
                                onPayCallback(new PayResult().setChannel().setErrorMsg(getPayCancelMsg()));
                                break;
                            case -18003://支付失败
                                onPayCallback(new PayResult().setFail().setErrorMsg(getPayFailMsg()));
                                break;
                            case 0://支付成功
                                mTalkingDataGameAnalyticsSdk.onChargeSuccess(orderId);
                                // price is the same integer amount sent to the channel in
                                // miBuyInfo.
                                mTrackingioSdk.payment(orderId, "小米", "CNY", price);
                                onPayCallback(new PayResult().setSeccuss().setErrorMsg(getPaySuccessMsg()));
                                break;
                            default://其他返回码按支付失败处理
                                onPayCallback(new PayResult().setFail().setErrorMsg(getPayFailMsg()));
                                break;
                        }
                    }
                });
            }

        }

    }

    /**
     * The lifecycle hooks below are left empty for this channel.
     */
    @Override
    public void onCreate(Activity context) {
    }

    @Override
    public void onStart(Activity context) {
    }

    @Override
    public void onRestart(Activity context) {
    }

    @Override
    public void onDestroy(Activity context) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onResume(Activity context) {
    }

    @Override
    public void onPause(Activity context) {
    }

    @Override
    public void onStop(Activity context) {
    }

    @Override
    public void onNewIntent(Intent newIntent) {
    }

    @Override
    public void setRoleInfo(Activity activity, RoleData roleInfo) {
        // Stored even when null, which sends pay back to its default extras.
        this.roleInfo = roleInfo;
        if (roleInfo != null) {
            // Reads the uid and user name from getLoginResult(), pairing them with the new role's
            // level, zone, age and gender.
            mTalkingDataGameAnalyticsSdk.setAccount(getLoginResult().getUid(), 1, roleInfo.getRoleLevel(), roleInfo.getZoneName(), getLoginResult().getUserName(), roleInfo.getAge(), roleInfo.getGender().getValue());
        }
    }

    private void searchInitResult() {
        // Polling runs on a plain thread so that initSdk and the permission listener return
        // without blocking.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Re-reads the volatile status every 500 ms; while the status stays UNINIT,
                    // the loop keeps going.
                    while (initResult.getStatus() == InitResult.Status.UNINIT) {
                        try {
                            Thread.sleep(500L);
                        } catch (InterruptedException e) {
                            // An interruption is only logged, and the loop keeps polling.
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The finally block posts WHAT_INIT_OK even if the loop ends by an exception,
                    // so the Handler reports whatever status initResult then holds.
                    Message message = handler.obtainMessage();
                    message.what = WHAT_INIT_OK;
                    handler.sendMessage(message);
                }
            }
        }).start();
    }

}
