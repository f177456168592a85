/*
 * Holds the login options (auto-login, allowed platforms, coupon-view activity name,
 * anti-addiction dialog and skip flags, phone login). They are set through the nested fluent
 * Builder, whose setters each write one field and return the builder for chaining. The private
 * constructor leaves the Builder as the only way for other classes to get an instance, though the
 * fields stay public and writable afterwards.
 */
package com.tencent.ysdk.framework.login;

import com.tencent.ysdk.framework.common.ePlatform;

public class YsdkLoginConfig {
    public String couponViewShownInActivityClassName;
    public boolean autoLogin;
    public ePlatform[] ePlatforms;
    public boolean useYsdkAntiAddictionDialog;
    public boolean skipYsdkAntiAddiction;
    public boolean showPhoneLoginPlatform;

    private YsdkLoginConfig() {
    }

    public static class Builder {
        /**
         * Every setter changes this one instance, and create returns it without copying, so
         * builder calls made after create still alter the returned config.
         */
        public YsdkLoginConfig config;

        public Builder() {
            config = new YsdkLoginConfig();
        }

        public YsdkLoginConfig create() {
            return config;
        }

        public Builder configYsdkAutoLogin(boolean autoLogin) {
            config.autoLogin = autoLogin;
            return this;
        }

        /**
         * The varargs array is stored as given: no arguments gives an empty array, while an
         * explicit null leaves the field null.
         */
        public Builder configLoginPlatform(ePlatform... platform) {
            config.ePlatforms = platform;
            return this;
        }

        public Builder configCouponViewShownInActivityClassName(String className) {
            config.couponViewShownInActivityClassName = className;
            return this;
        }

        public Builder configYsdkAntiAddictionDialog(boolean shouldUse) {
            config.useYsdkAntiAddictionDialog = shouldUse;
            return this;
        }

        public Builder configSkipYsdkAntiAddiction(boolean skipAntiAddiction) {
            config.skipYsdkAntiAddiction = skipAntiAddiction;
            return this;
        }

        public Builder configPhoneLoginPlatform(boolean showPhoneLoginPlatform) {
            config.showPhoneLoginPlatform = showPhoneLoginPlatform;
            return this;
        }
    }

    public String getCouponViewShownInActivityClassName() {
        return couponViewShownInActivityClassName;
    }

    public boolean isAutoLogin() {
        return autoLogin;
    }

    public ePlatform[] getePlatforms() {
        return ePlatforms;
    }

    public boolean isUseYsdkAntiAddictionDialog() {
        return useYsdkAntiAddictionDialog;
    }

    public boolean isSkipYsdkAntiAddiction() {
        return skipYsdkAntiAddiction;
    }

    public boolean isShowPhoneLoginPlatform() {
        return showPhoneLoginPlatform;
    }
}
