/*
 * Reads the server's JSON reply into code, msg and data. parse never throws: bad JSON becomes a
 * failed response, and fail builds one directly with a given message.
 */
package com.talvavia.rhsdk.real.business.entity.result;

import org.json.JSONObject;

/**
 * The server's answer: code 0 is success, msg says why not, data is the payload as JSON text.
 */
public class ApiResponse implements HttpResult {
    private int code;
    private String msg;
    private String data;

    public static ApiResponse parse(String json) {
        ApiResponse response = new ApiResponse();
        try {
            JSONObject object = new JSONObject(json);
            // A missing code reads as -1, so a reply without one counts as a failure.
            response.code = object.optInt("code", -1);
            response.msg = object.optString("msg");
            // optString returns "" for a missing key, so a successful parse never leaves msg or
            // data null.
            response.data = object.optString("data");
        } catch (Exception e) {
            // Non-JSON text, such as an HTML error page, ends up as code -1 with a parse-error
            // message.
            response = fail("解析json异常");
        }
        return response;
    }

    public static ApiResponse fail(String msg) {
        ApiResponse response = new ApiResponse();
        // data stays null here, unlike after parse.
        response.code = -1;
        response.msg = msg;
        return response;
    }

    public boolean isSeccuss() {
        return code == 0;
    }

    public String getMsg() {
        return msg;
    }

    public String getData() {
        return data;
    }

    @Override
    public String toString() {
        return "ApiResponse{code=" + code + ", msg='" + msg + "', data=" + data + '}';
    }
}
