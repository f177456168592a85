package com.tencent.ysdk.shell;

/**
 * How a login report was started: by the user's click or on the SDK's own.
 */
public enum LoginCategory {
    Click,
    Default
}
