package com.talvavia.rhsdk.real;

import com.talvavia.rhsdk.ITalvaviaSdk;
import com.talvavia.rhsdk.ShunbSdkListener;
import com.talvavia.rhsdk.entity.ExitResult;
import com.talvavia.rhsdk.entity.InitResult;
import com.talvavia.rhsdk.entity.LoginResult;
import com.talvavia.rhsdk.entity.LogoutResult;
import com.talvavia.rhsdk.real.entity.CRPermission;

/**
 * What the channel SDKs and the SDK's own screens reach on the real SDK, beside what the game calls.
 */
public interface ShbSdkApi extends ITalvaviaSdk {

    ShunbSdkListener.ExitListener getExitListener();

    ShunbSdkListener.LogoutListener getLogoutListener();

    SdkConfig getSdkConfig();

    InitResult getInitResult();

    void dispatchPermissionResult(int requestCode, CRPermission[] permissions);

    void handleExitResult(ExitResult result);

    void updateInitResult(InitResult result);

    void handleLoginResult(LoginResult result);

    void handleLogoutResult(LogoutResult result);

    void setRequestPermissionListener(RequestPermissionListener permissionListener);
}
