/*
 * Builds form requests for login and payment and sends them through HttpClient. Each form starts
 * with appId and channelId from the SDK config. Login answers are turned into LoginResult0 before
 * the caller sees them. Pay answers reach the caller as the raw ApiResponse.
 */
package com.talvavia.rhsdk.real.business;

import android.os.Handler;
import android.os.Looper;

import com.talvavia.rhsdk.real.RealSdkImpl;
import com.talvavia.rhsdk.real.SdkConfig;
import com.talvavia.rhsdk.real.business.entity.params.LoginParams;
import com.talvavia.rhsdk.real.business.entity.params.PayOrderParams;
import com.talvavia.rhsdk.real.business.entity.result.ApiResponse;
import com.talvavia.rhsdk.real.business.entity.result.LoginResult0;
import com.talvavia.rhsdk.real.http.HttpCallback;
import com.talvavia.rhsdk.real.http.HttpClient;
import com.talvavia.rhsdk.real.http.request.FormRequest;
import com.talvavia.rhsdk.real.http.request.Request;
import com.talvavia.rhsdk.utils.LogHelper;

/**
 * The SDK's server: posts forms to the address "server_url" of shbsdk_config.properties on a
 * worker thread and answers on the main thread. A failed call answers a failed result.
 */
public class ServerApi {
    /**
     * Created lazily; getInstance is synchronized, so threads calling it at the same time share
     * one object.
     */
    private static ServerApi instance;

    public static synchronized ServerApi getInstance() {
        if (instance == null) {
            instance = new ServerApi();
        }
        return instance;
    }

    /**
     * The callback is declared final so the anonymous class below can use it.
     */
    public void login(LoginParams params, final HttpCallback<LoginResult0> callback) {
        FormRequest form = newForm()
                .putString("uid", params.getUid())
                .putString("ext", params.getExt())
                .putString("userName", params.getUserName())
                .putString("pf", params.getPf())
                .putString("nickName", params.getNickName())
                .putString("avatar", params.getAvatar());
        post("/login", form, new HttpCallback<ApiResponse>() {
            @Override
            public void callback(ApiResponse result) {
                // Runs on the main thread, since post delivers there, so the JSON is converted on
                // the main thread as well.
                callback.callback(LoginResult0.from(result));
            }
        });
    }

    public void getPayParams(PayOrderParams params, HttpCallback<ApiResponse> callback) {
        FormRequest form = newForm()
                .putString("order", params.getOrder())
                .putString("token", params.getToken())
                .putString("productName", params.getProductName())
                .putString("price", params.getPrice())
                .putString("ext", params.getExt())
                .putString("paySign", params.getPaySign())
                .putString("attach", params.getAttach());
        // The server's data text is left for the caller to read.
        post("/pay", form, callback);
    }

    private FormRequest newForm() {
        // The config is read on every request, so the form uses whatever appId and channelId
        // RealSdkImpl holds at that moment.
        SdkConfig config = RealSdkImpl.getInstance().getSdkConfig();
        return new FormRequest()
                .putInt("appId", config.getAppId())
                .putInt("channelId", config.getChannelId());
    }

    private void post(String path, FormRequest form, final HttpCallback<ApiResponse> callback) {
        // The path is appended directly, so a server_url that ends in "/" yields a double slash
        // such as ".../" + "/login".
        String serverUrl = RealSdkImpl.getInstance().getSdkConfig().getChannelConfigMap().get("server_url");
        final Request request = new Request.Builder(serverUrl + path).post().body(form).build();
        // Each request gets a new thread; there is no pool or queue, so requests can run at the
        // same time.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ApiResponse response;
                // The catch turns network errors, non-200 replies and any other exception into a
                // code -1 response. On that path the callback still receives a failure.
                try {
                    response = ApiResponse.parse(HttpClient.execute(request));
                } catch (Exception e) {
                    LogHelper.e(ServerApi.class.getSimpleName(), request.getUrl() + " " + e);
                    response = ApiResponse.fail("网络请求失败: " + e);
                }
                // A final copy is needed because the anonymous Runnable below cannot use the
                // reassigned response variable.
                final ApiResponse answer = response;
                // Hands the answer to the main thread, so callbacks may touch views.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.callback(answer);
                    }
                });
            }
        }).start();
    }
}
