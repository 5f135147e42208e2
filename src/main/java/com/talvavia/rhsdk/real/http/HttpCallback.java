package com.talvavia.rhsdk.real.http;

import com.talvavia.rhsdk.real.business.entity.result.HttpResult;

/**
 * Receives a server call's result on the main thread.
 */
public interface HttpCallback<T extends HttpResult> {
    void callback(T result);
}
