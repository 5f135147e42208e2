/*
 * Stand-in for the Xiaomi game-center SDK (sign-in and billing service), which cannot be had here.
 * It answers at once, on the caller's thread:
 * - Init: finishInitProcess, and a fresh platform with no account and the default codes.
 * - miLogin: code 0 with the account a caller placed by setAccount, else -12 (cancelled).
 * - miUniPay: keeps the MiBuyInfo, answers -18003 (unpaid) unless a test's own call set another code.
 * - miAppExit: 10001 (exit confirmed) unless a caller set another code.
 */
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.Context;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.ArrayList;

public class MiCommplatform {
    private static MiCommplatform instance = new MiCommplatform();

    private MiAccountInfo account;
    private int payCode = -18003;
    private int exitCode = 10001;
    private MiBuyInfo lastBuyInfo;

    public static void Init(Context context, MiAppInfo appInfo, OnInitProcessListener listener) {
        instance = new MiCommplatform();
        listener.finishInitProcess(new ArrayList<String>(), 0);
    }

    public static MiCommplatform getInstance() {
        return instance;
    }

    public void setAccount(MiAccountInfo account) {
        this.account = account;
    }

    public void setPayCode(int payCode) {
        this.payCode = payCode;
    }

    public void setExitCode(int exitCode) {
        this.exitCode = exitCode;
    }

    public MiBuyInfo getLastBuyInfo() {
        return lastBuyInfo;
    }

    public void miLogin(Activity activity, OnLoginProcessListener listener) {
        if (account == null) {
            listener.finishLoginProcess(-12, null);
        } else {
            listener.finishLoginProcess(0, account);
        }
    }

    public void miUniPay(Activity activity, MiBuyInfo buyInfo, OnPayProcessListener listener) {
        lastBuyInfo = buyInfo;
        listener.finishPayProcess(payCode);
    }

    public void miAppExit(Activity activity, OnExitListner listener) {
        listener.onExit(exitCode);
    }
}
