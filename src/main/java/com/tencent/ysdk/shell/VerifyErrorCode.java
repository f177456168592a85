/*
 * Maps an error code to its message and toast flag. fromCode scans the constants in declaration
 * order and returns the first whose code matches.
 */
package com.tencent.ysdk.shell;

/**
 * The phone login's error codes (the backend's flag, or the client's own 1040xx codes), the text
 * the dialogs show for each and whether a toast tells it too.
 */
public enum VerifyErrorCode {
    PHONE_NUM_ERROR(104001, "手机号码有误，请重新输入", false),
    VERIFY_CODE_BUSY(104002, "验证码发送过于频繁，请稍后再试", false),
    VERIFY_CODE_ERROR(104003, "验证码错误，请重新输入", false),
    SMS_NOT_SENT(104011, "请先获取验证码", true),
    CAPTCHA_LOAD_FAIL(104014, "验证加载失败，请稍后重试", true),
    /**
     * UNKNOWN's code of -1 doubles as the fallback, so fromCode(-1) and any unmatched code give
     * the same constant.
     */
    UNKNOWN(-1, "网络异常，请稍后重试", true);

    public final int code;
    public final String message;
    public final boolean toast;

    VerifyErrorCode(int code, String message, boolean toast) {
        this.code = code;
        this.message = message;
        this.toast = toast;
    }

    public static VerifyErrorCode fromCode(int code) {
        // A linear scan: a code that is not listed, such as 104004, gives UNKNOWN.
        for (VerifyErrorCode item : values()) {
            if (item.code == code) {
                return item;
            }
        }
        return UNKNOWN;
    }

    public String getMessage() {
        return message;
    }

    /** The message with the error code, as the toast shows it: "text(code)". */
    public String getMessage(int errorCode) {
        // For example, VERIFY_CODE_ERROR.getMessage(104003) returns its message followed by
        // "(104003)"; the number passed need not be the constant's own code.
        return message + "(" + errorCode + ")";
    }

    public boolean needToast() {
        return toast;
    }
}
