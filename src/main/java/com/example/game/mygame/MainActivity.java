/*
 * Runs a web page in a full-screen portrait WebView and connects it to a native SDK for init,
 * login, logout, exit, role reporting and payment. The page calls native code through named
 * JavaScript interfaces, each an anonymous JsInteration whose toastMessage takes one string.
 * Native code answers by loading javascript: URLs that call functions on the page's
 * G7724GNAndroidRH object. Shared fields link the steps: isInitSeccuss and isShowSdkUI decide
 * whether a login request re-inits or shows the login UI, mLoginResult marks a signed-in player
 * and gates the exit and tip dialogs, and mOnClickListener holds the SDK's pending confirm action
 * until the page confirms.
 */
package com.example.game.mygame;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.talvavia.rhsdk.ShBSDK;
import com.talvavia.rhsdk.ShunbSdkListener;
import com.talvavia.rhsdk.entity.ExitResult;
import com.talvavia.rhsdk.entity.InitResult;
import com.talvavia.rhsdk.entity.LoginResult;
import com.talvavia.rhsdk.entity.LogoutResult;
import com.talvavia.rhsdk.entity.PayParams;
import com.talvavia.rhsdk.entity.PayResult;
import com.talvavia.rhsdk.entity.RoleData;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All bridge objects are registered in onCreate and share the fields below, which are reached both
 * from bridge threads and from the UI thread through webview.post.
 */
@SuppressLint("JavascriptInterface")
public class MainActivity extends Activity {
    private WebView webview;
    /**
     * Confirm action handed over by the SDK's showCustomDialog for logout or exit; the
     * ricRequireLogoutAc and ricRequireQuitGameAc bridges invoke it with a null view.
     */
    private View.OnClickListener mOnClickListener;
    /**
     * Non-null only after a successful login callback; it is cleared at the start of each login
     * callback and on exit. QuitGameTipAc, LogoutTipAc, onBackPressed and ricQuitSdkAc do nothing
     * while it is null, and GoLoginAc reads every field from it.
     */
    private LoginResult mLoginResult;
    /**
     * Updated by each init callback; sdk_loginAc uses it to choose between running init again and
     * showing the login UI.
     */
    private boolean isInitSeccuss = false;

    /**
     * Set by the richLoginUIAc bridge so that a login request arriving before init succeeds is
     * replayed by mInitListener once it does.
     */
    private boolean isShowSdkUI = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // 无title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature must run before setContentView, or Android throws an
        // AndroidRuntimeException.
        setContentView(R.layout.activity_main);
        webview = findViewById(R.id.webview);

        // JavaScript is needed for the bridges and the javascript: URLs used below; DOM storage
        // lets the page keep its localStorage data.
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setDomStorageEnabled(true);
        webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // The current time in milliseconds makes the query string differ on every launch, so a
        // copy of the page cached under an earlier URL is not reused.
        String ver = "" + new Date().getTime();

        webview.loadUrl("https://webgame.example/rich_sdk/GNAndroidRH/index.html" + "?v=" + ver);
        // 微信支付链接交给系统打开
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true keeps the WebView from loading the weixin scheme itself. If no
                // installed app handles it, the player is told instead.
                if (url.startsWith("weixin://wap/pay?")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(MainActivity.this, "未安装微信，无法支付", Toast.LENGTH_SHORT).show();
                    }
                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });

        // The init result arrives in mInitListener, which may fire before or after the page asks
        // for login; isShowSdkUI covers the case where the request comes first.
        ShBSDK.getInstance().initSdk(this, mInitListener);

        ShBSDK.getInstance().setLoginListener(new ShunbSdkListener.LoginListener() {
            @Override
            public void onLoginCallback(LoginResult loginResult) {
                // Cleared before the check so a failed login leaves no earlier credentials behind
                // to open the exit or tip dialogs.
                mLoginResult = null;
                Log.d("sdk登陆参数：", loginResult.toString());
                if (loginResult.isSeccuss()) {
                    //登陆成功
                    mLoginResult = loginResult;
                    GoLoginAc();
                }
            }
        });

        //设置切换账号监听器
        ShBSDK.getInstance().setLogoutListener(new ShunbSdkListener.LogoutListener() {
            @Override
            public void onLogoutCallback(LogoutResult logoutResult) {
                Log.d("sdk注销操作：", logoutResult.toString());
                if (logoutResult.isSeccuss()) {
                    //注销成功
                    LogoutRequireAc();
                }
            }

            // 由网页弹出注销确认框，确认后调用保存的监听器
            @Override
            public void showCustomDialog(View.OnClickListener onClickListener) {
                //弹框
                mOnClickListener = onClickListener;
                // Logout and exit share the mOnClickListener field, so the most recent dialog
                // request decides what the page's confirm bridge triggers.
                LogoutTipAc();
            }

            @Override
            public boolean useCustomDialog() {
                return true;
            }
        });


        //添加退出监听器
        ShBSDK.getInstance().setExitListener(new ShunbSdkListener.ExitListener() {
            @Override
            public void onExitCallback(ExitResult exitResult) {
                Log.d("sdk退出操作：", exitResult.toString());
                if (exitResult.isSeccuss()) {
                    //退出成功
                    mLoginResult = null;
                    finish();
                }
            }

            // 由网页弹出退出确认框，确认后调用保存的监听器
            @Override
            public void showCustomDialog(View.OnClickListener onClickListener) {
                // Overwrites any logout confirm action still stored; QuitGameTipAc asks the page
                // for its dialog only when a player is logged in.
                mOnClickListener = onClickListener;
                QuitGameTipAc();
            }

            @Override
            public boolean useCustomDialog() {
                return true;
            }
        });


        //接收js 方法
        webview.addJavascriptInterface(new JsInteration() {
            // Bridge methods run on a WebView background thread, so most of the bridges below hand
            // their work to the UI thread with webview.post.
            @JavascriptInterface
            public void toastMessage(String message) {
                isShowSdkUI = true;
                sdk_loginAc(message);
            } // 显示登录界面
        }, "richInitSdkAc");
        webview.addJavascriptInterface(new JsInteration() {
            @JavascriptInterface
            public void toastMessage(String message) {
                isShowSdkUI = true;
                sdk_loginAc(message);
            } // 显示登录界面
        }, "richLoginUIAc");
        webview.addJavascriptInterface(new JsInteration() {
            @JavascriptInterface
            public void toastMessage(String message) {
                // Runs the SDK's stored exit confirm action, then forgets the login and closes the
                // activity.
                mOnClickListener.onClick(null);
                mLoginResult = null;
                finish();
            } // 确认退出
        }, "ricRequireQuitGameAc");
        webview.addJavascriptInterface(new JsInteration() {
            @JavascriptInterface
            public void toastMessage(String message) {
                // Like onBackPressed, this opens the SDK exit flow only for a logged-in player.
                webview.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mLoginResult != null) {
                            ShBSDK.getInstance().showExit(MainActivity.this);
                        }
                    }
                });
            } // sdk退出
        }, "ricQuitSdkAc");

        webview.addJavascriptInterface(new JsInteration() {
            @JavascriptInterface
            public void toastMessage(String message) {
                // Depends on showCustomDialog having stored the logout confirm action earlier;
                // after running it the page is told to log out through logoutSdkAc.
                mOnClickListener.onClick(null);
                LogoutRequireAc();
            } // 确认注销
        }, "ricRequireLogoutAc");

        webview.addJavascriptInterface(new JsInteration() {
            @JavascriptInterface
            public void toastMessage(String message) {
                webview.post(new Runnable() {
                    @Override
                    public void run() {
                        ShBSDK.getInstance().showLogout(MainActivity.this);
                    }
                });
            }// 注销界面
        }, "ricLogoutSdkAc");

        webview.addJavascriptInterface(new JsInteration() {
            @JavascriptInterface
            public void toastMessage(String playerInfos) {
                webview.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Expects one JSON object holding every key read below. A missing key
                            // or wrong type throws JSONException, which is only logged, so no role
                            // data reaches the SDK for that call.
                            JSONObject jsonObject = new JSONObject(playerInfos);
                            RoleData data = new RoleData();
                            RoleData.UploadSceneType[] typeArr = new RoleData.UploadSceneType[]{RoleData.UploadSceneType.CREATE, RoleData.UploadSceneType.ENTER, RoleData.UploadSceneType.UPDATE, RoleData.UploadSceneType.EXIT};
                            // uploadSceneType indexes typeArr, so it must be 0 to 3: 0 selects
                            // CREATE, 1 ENTER, 2 UPDATE and 3 EXIT.
                            RoleData.UploadSceneType sceneType = typeArr[jsonObject.getInt("uploadSceneType")];
                            RoleData.Gender[] genderArr = new RoleData.Gender[]{RoleData.Gender.MALE, RoleData.Gender.FEMALE, RoleData.Gender.NONE};
                            // sextype must be 0 to 2: 0 is MALE, 1 FEMALE and 2 NONE.
                            RoleData.Gender gender = genderArr[jsonObject.getInt("sextype")];

                            data.setUploadSceneType(sceneType);
                            data.setZoneId(jsonObject.getInt("serverid"));
                            data.setZoneName(jsonObject.getString("servername"));
                            data.setRoleId(jsonObject.getInt("playerid"));
                            data.setRoleName(jsonObject.getString("playername"));
                            // Narrowing casts keep only the low bits: a level of 70000 cast to
                            // short becomes 4464, and the byte cast on age turns 200 into -56.
                            data.setRoleLevel((short) jsonObject.getInt("playerlv"));
                            data.setProfessionId(jsonObject.getInt("jobtype"));
                            data.setProfessionName(jsonObject.getString("jobname"));
                            data.setGender(gender);
                            data.setPartyId(jsonObject.getInt("gangId"));
                            data.setPartyName(jsonObject.getString("gangname"));
                            data.setPower(jsonObject.getInt("power"));
                            data.setVip((short) jsonObject.getInt("vip"));
                            data.setBalanceId(jsonObject.getInt("moneyId"));
                            data.setBalanceName(jsonObject.getString("moneyname"));
                            data.setBalance(jsonObject.getInt("moneyvalue"));
                            data.setAge((byte)jsonObject.getInt("age"));
                            data.addExtraData("extra", "无");

                            ShBSDK.getInstance().setRoleInfo(MainActivity.this, data);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }, "richRoleInfoAc");

        webview.addJavascriptInterface(new JsInteration() {
            @JavascriptInterface
            public void toastMessage(String payInfoStr) {
                webview.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(payInfoStr);

                            PayParams pay = new PayParams();
                            // All six pay fields are read with getString, which turns a numeric
                            // JSON value such as a fee of 6 into the text 6; a missing key skips
                            // the payment entirely.
                            pay.setOrder(jsonObject.getString("cporder"));
                            pay.setToken(jsonObject.getString("token"));
                            pay.setProductName(jsonObject.getString("goodsname"));
                            pay.setPrice(jsonObject.getString("fee"));
                            pay.setExt(jsonObject.getString("ext"));
                            pay.setPaySign(jsonObject.getString("sign"));

                            // The pay result is only logged; nothing is passed back to the page
                            // from here.
                            ShBSDK.getInstance().pay(MainActivity.this, pay, new ShunbSdkListener.PayListener() {
                                @Override
                                public void onPayCallback(PayResult payResult) {
                                    Log.d("支付回调：", payResult.toString());
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }, "richPayAc");

        // 重新登录（覆盖前面同名的 richInitSdkAc）
        webview.addJavascriptInterface(new JsInteration() {
            @JavascriptInterface
            public void toastMessage(String message) {
                sdk_loginAc(message);
            }
        }, "richInitSdkAc");
    }

    /**
     * The SDK is told first; the page's onDeActivateAc call is only queued, so it runs after this
     * method, and super.onPause, have returned.
     */
    public void onPause() {
        ShBSDK.getInstance().onPause(this);

        //调用web方法
        webview.post(new Runnable() {
            @Override
            public void run() {
                //调用web方法
                String url = String.format("javascript:G7724GNAndroidRH.onDeActivateAc('')");
                webview.loadUrl(url);
            }
        });

        super.onPause();
    }

    /**
     * Mirrors onPause: the SDK is told first, then the page's onActivateAc call is queued on the
     * UI thread.
     */
    public void onResume() {
        ShBSDK.getInstance().onResume(this);

        //调用web方法
        webview.post(new Runnable() {
            @Override
            public void run() {
                //调用web方法
                String url = String.format("javascript:G7724GNAndroidRH.onActivateAc('')");
                webview.loadUrl(url);
            }
        });
        super.onResume();
    }

    /**
     * This and the lifecycle hooks that follow forward to the SDK before the framework's own
     * handling runs.
     */
    public void onNewIntent(Intent intent) {
        ShBSDK.getInstance().onNewIntent(intent);
        super.onNewIntent(intent);
    }

    public void onStop() {
        ShBSDK.getInstance().onStop(this);
        super.onStop();
    }

    public void onDestroy() {
        ShBSDK.getInstance().onDestroy(this);
        super.onDestroy();
    }

    public void onRestart() {
        ShBSDK.getInstance().onRestart(this);
        super.onRestart();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ShBSDK.getInstance().onActivityResult(requestCode, resultCode, data); //去调用sdk的返回处理
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * super is never called, so back never finishes the activity here; with a player logged in it
     * opens the SDK exit flow, otherwise it does nothing.
     */
    public void onBackPressed() {
        Log.d("BzSDK", "OnBackPressed.");
        webview.post(new Runnable() {
            @Override
            public void run() {
                if (mLoginResult != null) {
                    ShBSDK.getInstance().showExit(MainActivity.this);
                }
            }
        });
    }

    /**
     * Called from bridge threads and from mInitListener; posting keeps the SDK calls on the UI
     * thread. If init has not succeeded yet, init runs again and showing the login waits for its
     * callback.
     */
    public void sdk_loginAc(String autoState) {
        webview.post(new Runnable() {
            @Override
            public void run() {
                autoState.equals("1");

                if(!isInitSeccuss){
                    ShBSDK.getInstance().initSdk(MainActivity.this, mInitListener);
                }else {
                    ShBSDK.getInstance().showLogin(MainActivity.this);
                }
            }
        });
    }

    public void QuitGameTipAc() {
        webview.post(new Runnable() {
            @Override
            public void run() {
                // While no player is logged in the page gets no dialog, so the stored confirm
                // action is not run.
                if (null != mLoginResult) {
                    //调用web方法
                    String url = String.format("javascript:G7724GNAndroidRH.QuitGameTipAc('')");
                    webview.loadUrl(url);
                }
            }
        });
    }

    public void LogoutTipAc() {
        webview.post(new Runnable() {
            @Override
            public void run() {
                if (null != mLoginResult) {
                    //调用web方法
                    String url = String.format("javascript:G7724GNAndroidRH.LogoutTipAc('')");
                    webview.loadUrl(url);
                }
            }
        });
    }

    /**
     * Unlike the two tip methods, this one is not gated on mLoginResult, so the page is told to
     * log out regardless.
     */
    public void LogoutRequireAc() {
        webview.post(new Runnable() {
            @Override
            public void run() {
                //调用web方法

                String url = String.format("javascript:G7724GNAndroidRH.logoutSdkAc('')");
                webview.loadUrl(url);
            }
        });
    }

    /**
     * mLoginResult is read when the posted task runs rather than when it is queued, so it must
     * still be set by then. Each value is escaped so it stays inside the single-quoted JS
     * argument.
     */
    public void GoLoginAc() {
        webview.post(new Runnable() {
            @Override
            public void run() {
                // 调用web方法
                String url = String.format("javascript:G7724GNAndroidRH.loginSdkInfoAc('uid=%s&userName=%s&nickName=%s&avatar=%s&token=%s" +
                                "&timestamp=%s&sign=%s')",
                        jsEscape(mLoginResult.getUid()), jsEscape(mLoginResult.getUserName()), jsEscape(mLoginResult.getNickName()), jsEscape(mLoginResult.getAvatar()),
                        jsEscape(mLoginResult.getToken()), jsEscape(mLoginResult.getTimestamp()+""), jsEscape(mLoginResult.getSign()));
                webview.loadUrl(url);
            }
        });
    }

    // 转义后放入 js 单引号字符串
    private static String jsEscape(Object value) {
        // A null value stays null, and String.format then writes it as the text null.
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first so the backslashes added for quotes and line breaks are
        // not doubled again: O'Neil becomes O\'Neil, whereas the other order would give O\\'Neil
        // and end the JS string early.
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    // 重新调回登陆流程
    private ShunbSdkListener.InitListener mInitListener = new ShunbSdkListener.InitListener() {
        // Runs for every init attempt, including the ones sdk_loginAc repeats. A success reopens
        // login only if the page has already asked for the login UI, and a failure shows the SDK's
        // error message in a toast.
        @Override
        public void onInitCallback(InitResult initResult) {
            Log.d("sdk初始化状态：", initResult.toString());
            isInitSeccuss = initResult.isSeccuss();
            if (isInitSeccuss) {
                //初始化成功是否显示登陆界面
                if (isShowSdkUI) {
                    sdk_loginAc("0");
                }
            } else {
                //初始化失败
                Toast.makeText(MainActivity.this, "初始化失败：" + initResult.getErrorMsg(), Toast.LENGTH_SHORT).show();
            }
        }
    };


    /**
     * Single-method shape shared by every bridge object; each registration exposes it to the page
     * under a different name.
     */
    private interface JsInteration {
        public void toastMessage(String message);
    }

    //监听按键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView's page history; only when there is none does the key fall
        // through to the default handling that leads to onBackPressed.
        if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) { //表示按返回键
            webview.goBack(); //后退
            return true;    //已处理
        }

        return super.onKeyDown(keyCode, event);
    }
}
