package com.talvavia.rhsdk.entity;

public class LogoutResult extends BaseResult<LogoutResult> {
}
