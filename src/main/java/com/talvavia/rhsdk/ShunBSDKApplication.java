/*
 * Configures the MiCommplatform SDK when the process starts, using an app id and key read from the
 * manifest meta-data, and records the outcome in XiaomiSdk2.initResult. The init callback marks
 * that shared result as successful. Any exception while reading meta-data or starting init marks
 * it as failed with the exception message. SdkFacade.initSdk requires the app's Application to
 * extend this class.
 */
package com.talvavia.rhsdk;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.talvavia.rhsdk.entity.InitResult;
import com.talvavia.rhsdk.utils.LogHelper;
import com.talvavia.sdk.xiaomi.XiaomiSdk2;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnInitProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;

import java.util.List;

public class ShunBSDKApplication extends Application {
    @Override
    public void onCreate() {
        try {
            // If the manifest has no meta-data block, metaData is null and the getString call
            // throws, which the catch below records as a failed init.
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            String appId=appInfo.metaData.getString("TALVAVIA_SDK_XIAOMISDK_APP_ID");
            String appKey=appInfo.metaData.getString("TALVAVIA_SDK_XIAOMISDK_APP_KEY");
            printInfo(appId+" "+appKey+" ");
            MiAppInfo info=new MiAppInfo();
            info.setAppId(appId);
            info.setAppKey(appKey);

            MiCommplatform.Init(this, info, new OnInitProcessListener() {
                @Override
                public void finishInitProcess(List<String> loginMethods, int gameConfig) {
                    // The callback's login methods and game config are not used; only the shared
                    // status and message change, and they may be set after onCreate has already
                    // returned.
                    XiaomiSdk2.initResult.setErrorMsg("初始化成功").setStatus(InitResult.Status.SECCUSS);
                }

            });
        } catch (Exception e) {
        	e.printStackTrace();
        	XiaomiSdk2.initResult.setErrorMsg(e==null?"e is null":e.getMessage()).setStatus(InitResult.Status.FAIL);
        }
		// The base onCreate runs after init has started, and also when init throws.
		super.onCreate();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
    private void printInfo(String info){
    	LogHelper.e(getClass().getSimpleName(),info);
    }
    
}
