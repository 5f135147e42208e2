/*
 * Forwards every SDK call to a real implementation loaded by reflection when that class can be
 * built, and otherwise imitates init, login, logout, pay and exit with AlertDialogs. In simulation
 * mode the facade keeps its own initResult and loginResult, and the handle* helpers update them
 * from dialog choices before passing results to the stored listeners. Listener fields are written
 * by the set*Listener methods and read by those helpers, and each setter also passes its listener
 * on to impl. In simulation, initSdk must succeed before isLogin can report true. The calls that
 * check the thread throw unless run on the main thread.
 */
package com.talvavia.rhsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.talvavia.rhsdk.entity.ExitResult;
import com.talvavia.rhsdk.entity.InitResult;
import com.talvavia.rhsdk.entity.LoginResult;
import com.talvavia.rhsdk.entity.LogoutResult;
import com.talvavia.rhsdk.entity.PayParams;
import com.talvavia.rhsdk.entity.PayResult;
import com.talvavia.rhsdk.entity.RoleData;
import com.talvavia.rhsdk.utils.LogHelper;

import java.util.Map;

/**
 * Delegates to the real SDK implementation when present, otherwise simulates
 * the SDK flows with dialogs.
 */
public class SdkFacade implements ITalvaviaSdk {
	private LoginResult loginResult;
	private InitResult initResult;
	private ITalvaviaSdk impl;
	public SdkFacade(){
		loadRealImpl();
		// Simulation state starts as not initialised and not logged in, so isLogin returns false
		// until initSdk and a successful simulated login have both happened.
		initResult=new InitResult().setStatus(InitResult.Status.UNINIT).setErrorMsg("未初始化");
		loginResult=new LoginResult().setStatus(LoginResult.Status.NONE).setErrorMsg("未登录");
	}
	
	private void showToast(Context context, String msg) {
		if (context != null) {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Login state is cleared before the listener runs so the listener already sees a logged-out
	 * facade. The process is killed only after the listener returns; the cancel path from showExit
	 * is not a success, so it leaves the process and login state alone.
	 */
	private void handleExitResult(ExitResult result) {
		if (result.isSeccuss()) {
			loginResult.setStatus(LoginResult.Status.NONE).setErrorMsg(
					result.getErrorMsg());
		}
		if (exitListener != null) {
			exitListener.onExitCallback(result);
		}
		if(result.isSeccuss()){
			logMessage("exitApp");
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	/**
	 * Keeps the value from copy() rather than the object handed to the listener, so a listener
	 * that changes its result does not change what getLoginResult returns.
	 */
	private void handleLoginResult(LoginResult result) {
		this.loginResult = result.copy();
		if (loginListener != null) {
			loginListener.onLoginCallback(result);
		}
	}

	/**
	 * Only a successful logout resets login state; after a failed simulated logout the user stays
	 * logged in.
	 */
	private void handleLogoutResult(LogoutResult result) {
		if (result.isSeccuss()) {
			loginResult.setStatus(LoginResult.Status.NONE).setErrorMsg(
					result.getErrorMsg());
		}
		if (logoutListener != null) {
			logoutListener.onLogoutCallback(result);
		}
	}

	private void logMessage(String msg) {
		LogHelper.e("[ShBSDKImpl]", msg);

	}

	private void logTagged(String tag, String msg) {
		LogHelper.e("[ShBSDKImpl]_" + tag, msg);

	}

	private static boolean isMainThread() {
		return Looper.getMainLooper().getThread() == Thread.currentThread();
	}

	/**
	 * Returns null for a missing class or any other failure, and loadRealImpl treats null as "no
	 * real implementation".
	 */
	private Class loadClass(String name) {
		Class clazz = null;
		try {
			clazz = Class.forName(name);
		} catch (ClassNotFoundException e) {
			Log.e(getClass().getSimpleName(), "======NotFound " + name);
		} catch(Exception e){
			e.printStackTrace();
		}
		return clazz;
	}

	/**
	 * Guards initSdk, pay, setRoleInfo, onEvent, onCustEvent and the show* methods; the lifecycle
	 * forwarders and listener setters do no thread check.
	 */
	private void checkMainThread() {
		if (!isMainThread()) {
			throw new RuntimeException("该方法只能在主线程调用");
		}
	}

	/**
	 * impl stays null, and every public method falls back to simulation or a no-op, when the class
	 * is missing, cannot be built with a no-argument constructor, or does not implement
	 * ITalvaviaSdk.
	 */
	private void loadRealImpl() {
		Class clazz = loadClass("com.talvavia.rhsdk.real.RealSdkImpl");
		if (clazz!=null) {
			try {
				Object obj = clazz.getDeclaredConstructor().newInstance();
				if (obj instanceof ITalvaviaSdk) {
					impl = (ITalvaviaSdk) obj;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public LoginResult getLoginResult() {
		return impl == null ? loginResult : impl.getLoginResult();
	}

	@Override
	public void initSdk(Activity mActivity, ShunbSdkListener.InitListener initListener) {
		// The thread check runs before the null check, so a null activity on a background thread
		// reports the thread error.
		checkMainThread();
		logMessage("initSdk");
		if (mActivity == null) {
			throw new RuntimeException("this activity is null ");
		}

		// This requirement holds in both modes, so even with a real implementation the app's
		// Application must extend ShunBSDKApplication.
		if (!(mActivity.getApplication() instanceof ShunBSDKApplication)) {
			throw new RuntimeException(
					"你的程序Application 必须继承 ShunBSDKApplication,如果没有则用默认值ShunBSDKApplication ");
		}
		if(impl==null){
			// A repeated simulated init returns early without calling the listener again.
			if(initResult.isSeccuss()){
				logMessage("模拟已初始化");
				return;
			}
			initResult.setSeccuss().setErrorMsg("模拟初始化成功");
			if (initListener != null) {
				// With no listener the outcome is shown as a toast instead.
				initListener.onInitCallback(initResult.copy());
			}else{
				showToast(mActivity, initResult.getErrorMsg());
			}
		}else{
			impl.initSdk(mActivity, initListener);
		}
	}

	@Override
	public boolean isLogin() {
		if (impl == null) {
			// Login only counts once initialisation has succeeded, so a stale login state cannot
			// make this true before initSdk.
			if (initResult.isSeccuss()) {
				return loginResult.isSeccuss();
			}
			return false;
		} else {
			return impl.isLogin();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (impl != null) {
			impl.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onCreate(Activity mActivity) {
		if (impl != null) {
			impl.onCreate(mActivity);
		}
	}

	@Override
	public void onCustEvent(Activity mActivity, int custEventId) {
		checkMainThread();
		if (impl != null) {
			impl.onCustEvent(mActivity, custEventId);
		}
	}

	@Override
	public void onDestroy(Activity mActivity) {
		if (impl != null) {
			impl.onDestroy(mActivity);
		}
	}

	@Override
	public void onEvent(Activity mActivity, String event, Map<String, Object> data) {
		checkMainThread();
		if (impl != null) {
			impl.onEvent(mActivity, event, data);
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		if (impl != null) {
			impl.onNewIntent(intent);
		}
	}

	@Override
	public void onPause(Activity mActivity) {
		if (impl != null) {
			impl.onPause(mActivity);
		}
	}

	@Override
	public void onRestart(Activity mActivity) {
		if (impl != null) {
			impl.onRestart(mActivity);
		}
	}

	@Override
	public void onResume(Activity mActivity) {
		if (impl != null) {
			impl.onResume(mActivity);
		}
	}

	@Override
	public void onStart(Activity mActivity) {
		if (impl != null) {
			impl.onStart(mActivity);
		}
	}

	@Override
	public void onStop(Activity mActivity) {
		if (impl != null) {
			impl.onStop(mActivity);
		}
	}

	@Override
	public void pay(Activity mActivity, final PayParams params, final ShunbSdkListener.PayListener payListener) {
		checkMainThread();
		logMessage("pay");
		// In simulation params is not read; the positive button reports failure and the negative
		// button reports success, each with a new PayResult and only if a listener was given.
		if (impl == null) {
			AlertDialog.Builder builder=new AlertDialog.Builder(mActivity);
			builder.setTitle("模拟支付").setPositiveButton("模拟失败", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					if(payListener!=null){
						PayResult result=new PayResult();
						result.setFail();
						result.setErrorMsg("支付失败");
						payListener.onPayCallback(result);
					}
				}
			}).setNegativeButton("模拟成功", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					if(payListener!=null){
						PayResult result=new PayResult();
						result.setSeccuss();
						result.setErrorMsg("支付成功");
						payListener.onPayCallback(result);
					}
				}
			});
			builder.create().show();
		} else {
			impl.pay(mActivity, params, payListener);
		}
	}

	@Override
	public void setExitListener(ShunbSdkListener.ExitListener exitListener) {
		// Stored locally for handleExitResult in simulation and also handed to impl when present.
		this.exitListener = exitListener;
		if (impl != null) {
			impl.setExitListener(exitListener);
		}
	}

	@Override
	public void setLoginListener(ShunbSdkListener.LoginListener loginListener) {
		this.loginListener = loginListener;
		if (impl != null) {
			impl.setLoginListener(loginListener);
		}
	}

	@Override
	public void setLogoutListener(ShunbSdkListener.LogoutListener logoutListener) {
		this.logoutListener = logoutListener;
		if (impl != null) {
			impl.setLogoutListener(logoutListener);
		}
	}

	@Override
	public void setRoleInfo(Activity mActivity, RoleData roleData) {
		checkMainThread();
		// A null roleData is logged as an empty string and still forwarded to impl.
		logTagged("RoleInfo", roleData == null ? "" : roleData.toString());
		if (impl != null) {
			impl.setRoleInfo(mActivity, roleData);
		}
	}

	@Override
	public void showExit(final Activity mActivity) {
		checkMainThread();
		logMessage("showExit");
		if (impl == null) {
			AlertDialog.Builder builder=new AlertDialog.Builder(mActivity);
			builder.setTitle("模拟退出游戏").setMessage("你真的要退出游戏吗?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					ExitResult result=new ExitResult();
					result.setSeccuss().setErrorMsg("确定退出");
					handleExitResult(result);
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					ExitResult result=new ExitResult();
					// Cancelling builds a result through setChannel rather than setSeccuss, so
					// handleExitResult neither clears login nor kills the process.
					result.setChannel().setErrorMsg("取消退出");
					handleExitResult(result);
				}
			});
			
			builder.create().show();
			
		} else {
			exitListener=null;
			impl.showExit(mActivity);
		}
	}

	@Override
	public void showLogin(final Activity mActivity) {
		checkMainThread();
		logMessage("showLogin");
		if (impl == null) {
			AlertDialog.Builder builder=new AlertDialog.Builder(mActivity);
			builder.setTitle("模拟登录").setPositiveButton("模拟失败", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// The failure result carries no error message, unlike the other simulated
					// failures.
					handleLoginResult(new LoginResult().setFail());
				}
			}).setNegativeButton("模拟成功", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					LoginResult result=new LoginResult();
					result.setSeccuss();
					result.setErrorMsg("登录成功");
					// The simulated login always reports the same fixed uid and token, so
					// server-side checks will see identical credentials on every run.
					result.setUid("1000000");
					result.setToken("token_data");
					handleLoginResult(result);
				}
			});
			builder.create().show();
		} else {
			loginListener=null;
			impl.showLogin(mActivity);
		}
	}

	@Override
	public void showLogout(Activity mActivity) {
		checkMainThread();
		logMessage("showLogout");
		if (impl == null) {
			AlertDialog.Builder builder=new AlertDialog.Builder(mActivity);
			builder.setTitle("模拟登出").setPositiveButton("模拟失败", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					LogoutResult result=new LogoutResult().setFail().setErrorMsg("登出失败");
					handleLogoutResult(result);
				}
			}).setNegativeButton("模拟成功", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					LogoutResult result=new LogoutResult().setSeccuss().setErrorMsg("登出成功");
					handleLogoutResult(result);
				}
			});
			builder.create().show();
		} else {
			logoutListener=null;
			impl.showLogout(mActivity);
		}
	}

	@Override
	public void useSdkExit(boolean bool) {
		// Ignored in simulation; only the real implementation receives this setting.
		if (impl != null) {
			impl.useSdkExit(bool);
		}
	}

	/**
	 * Null means no callback; the simulated handlers check for null before each call.
	 */
	private ShunbSdkListener.ExitListener exitListener;
	private ShunbSdkListener.LoginListener loginListener;
	private ShunbSdkListener.LogoutListener logoutListener;
}
