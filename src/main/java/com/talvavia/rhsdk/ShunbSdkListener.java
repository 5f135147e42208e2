/*
 * Callback interfaces, one per SDK operation, each receiving the matching BaseResult subclass.
 */
package com.talvavia.rhsdk;

import android.view.View;

import com.talvavia.rhsdk.entity.ExitResult;
import com.talvavia.rhsdk.entity.InitResult;
import com.talvavia.rhsdk.entity.LoginResult;
import com.talvavia.rhsdk.entity.LogoutResult;
import com.talvavia.rhsdk.entity.PayResult;

/**
 * The callbacks through which the SDK reports its results to the game.
 */
public interface ShunbSdkListener {

    interface InitListener {
        void onInitCallback(InitResult initResult);
    }

    interface LoginListener {
        void onLoginCallback(LoginResult loginResult);
    }

    /**
     * Besides the result, the logout and exit listeners can answer that the game draws its own
     * dialog. They are then handed the click handler that dialog is to call.
     */
    interface LogoutListener {
        void onLogoutCallback(LogoutResult logoutResult);

        void showCustomDialog(View.OnClickListener onClickListener);

        boolean useCustomDialog();
    }

    interface ExitListener {
        void onExitCallback(ExitResult exitResult);

        void showCustomDialog(View.OnClickListener onClickListener);

        boolean useCustomDialog();
    }

    interface PayListener {
        void onPayCallback(PayResult payResult);
    }
}
