/*
 * Result of initialization; copy gives a new instance with equal status, code and message.
 */
package com.talvavia.rhsdk.entity;

public class InitResult extends BaseResult<InitResult> {

    public InitResult copy() {
        return new InitResult().setStatus(getStatus()).setCode(getCode()).setErrorMsg(getErrorMsg());
    }
}
