package com.tencent.ysdk.framework.verification;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks the SDK version from which a public member is available.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
public @interface YSDKSupportVersion {
    String value();
}
