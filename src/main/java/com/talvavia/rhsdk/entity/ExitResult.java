/*
 * Result of an exit request; adds nothing to BaseResult's status, code and message.
 */
package com.talvavia.rhsdk.entity;

public class ExitResult extends BaseResult<ExitResult> {
}
