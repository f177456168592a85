package com.tencent.ysdk.shell;

/**
 * A callback that hears of a failure ({@link PhoneLoginStrategy.ErrorCallback} adds the error code);
 * nothing in the tree calls a member of its own, so it declares none.
 */
public interface FailureCallback {
}
