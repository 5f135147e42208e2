package com.talvavia.rhsdk.entity;

public class PayResult extends BaseResult<PayResult> {
}
