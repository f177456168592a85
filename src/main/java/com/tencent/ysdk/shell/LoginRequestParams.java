package com.tencent.ysdk.shell;

/**
 * What a phone login strategy is started with ({@link PhoneLoginStrategy#request}); the one-click
 * strategies need nothing from it.
 */
public class LoginRequestParams {
}
