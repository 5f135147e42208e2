/*
 * Turns a login ApiResponse into a LoginResult. A failed reply copies only the server's message. A
 * successful one must carry uid, token, timestamp and sign in its data, or it too becomes a
 * failure.
 */
package com.talvavia.rhsdk.real.business.entity.result;

import com.talvavia.rhsdk.entity.LoginResult;

import org.json.JSONObject;

/**
 * The server's answer to a login, as the LoginResult the game gets.
 */
public class LoginResult0 extends LoginResult implements HttpResult {

    public static LoginResult0 from(ApiResponse response) {
        LoginResult0 result = new LoginResult0();
        if (!response.isSeccuss()) {
            // No account fields are set on failure; status is FAIL and errorMsg is the server's
            // msg.
            result.setFail().setErrorMsg(response.getMsg());
            return result;
        }
        try {
            // An empty data string, as parse gives when the key is missing, throws here and lands
            // in the catch.
            JSONObject data = new JSONObject(response.getData());
            // uid, token, sign and timestamp use get* and throw when missing, while the names use
            // optString and become "". Status is set only after every field parses. If token is
            // missing, uid is already filled but the result still ends as FAIL.
            result.setUid(data.getString("uid"))
                    .setUserName(data.optString("userName"))
                    .setNickName(data.optString("nickName"))
                    .setAvatar(data.optString("avatar"))
                    .setToken(data.getString("token"))
                    .setTimestamp(data.getLong("timestamp"))
                    .setSign(data.getString("sign"))
                    .setSeccuss()
                    .setErrorMsg(response.getMsg());
        } catch (Exception e) {
            result.setFail().setErrorMsg("解析json异常");
        }
        return result;
    }
}
