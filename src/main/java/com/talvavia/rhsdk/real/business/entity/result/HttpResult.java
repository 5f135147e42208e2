package com.talvavia.rhsdk.real.business.entity.result;

/**
 * What a server call answers.
 */
public interface HttpResult {
}
