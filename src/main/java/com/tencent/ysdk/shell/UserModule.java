/*
 * Implementations carry out the game's login calls for one platform, from a fresh login to replays
 * of a stored or launch record. They also handle what the platform's app sends back through
 * intents and activity results. getLastLoginRet is the one shared piece, built on getLoginRecord's
 * expiry check.
 */
package com.tencent.ysdk.shell;

import android.content.Intent;

import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;
import com.tencent.ysdk.module.user.WakeupRet;

/**
 * One platform's login: the guest, WeChat, QQ and phone modules. {@link LoginManager} picks the module by
 * platform and hands the game's calls on to it.
 */
public interface UserModule {

    void login();

    void logout();

    void setUserListener(UserListener listener);

    void queryUserInfo(UserRelationListener listener);

    /** The stored login, checked against its expiry; never null. */
    UserLoginRet getLoginRecord();

    void loginWithUserLoginRet(UserLoginRet ret);

    void loginWithLaunchRecord();

    void loginWithLocalRecord(boolean auto);

    void onLoginNotSupported();

    /** The wakeup an intent from the platform's app carries, or null when it carries none for this module. */
    WakeupRet handleIntent(Intent intent);

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    /** A new, empty login result of this module's kind. */
    UserLoginRet newLoginRet();

    /** The ePlatform value of this module's logins. */
    Object getPlatformId();

    /** The stored login while it holds, else null. */
    default UserLoginRet getLastLoginRet() {
        // This relies on getLoginRecord never returning null.
        UserLoginRet ret = getLoginRecord();
        // A flag of 0 marks a login that still holds; any other flag yields null.
        return ret.flag == 0 ? ret : null;
    }

    /** The WeChat SDK handle the module logs in through; null for a module without one. */
    Object getWxApi();
}
