/*
 * Owns one user module per platform and is the listener for all of them. Each login result is
 * screened here: a success becomes the current login, its platform is saved, and a timed
 * auto-login starts. The result then reaches the shell's login listeners and, last, the game. A
 * login screen in use changes the routing: a failure only restarts the screen. The last platform
 * is kept in shared preferences, so login records and auto-login find their module after a
 * restart. init must run before any login, record or intent call, because those calls look modules
 * up by platform value.
 */
package com.tencent.ysdk.shell;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.framework.login.IYsdkInnerLoginController;
import com.tencent.ysdk.libware.file.Logger;
import com.tencent.ysdk.module.user.IYSDKLoginUi;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;
import com.tencent.ysdk.module.user.YSDKLoginManager;
import com.tencent.ysdk.shell.framework.AppContextHolder;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The shell's login: picks the user module of a platform, hears each module's results first
 * (keeping the current login and the platform of the last one) and hands them on to the game's
 * listener. The current login is null until a login succeeds.
 */
public class LoginManager implements IYsdkInnerLoginController {

    private static final LoginManager instance = new LoginManager();

    /**
     * Keyed by platform value, in insertion order (guest, QQ, WeChat, phone), which is also the
     * order in which intents and activity results are offered to the modules.
     */
    public final Map<Integer, UserModule> modules = new LinkedHashMap<>();
    public volatile UserLoginRet currentLogin;
    /** The platform of the login under way, or of the last one that succeeded. */
    public volatile int pendingPlatform;
    public volatile UserListener gameListener;
    /** The login screen up while a login runs from it, else null. */
    public volatile IYSDKLoginUi loginUi;
    /** The shell modules that hear each login result. */
    public static final List<LoginNotifyListener> loginListeners = new CopyOnWriteArrayList<>();

    public final UserListener moduleListener = new UserListener() {
        @Override
        public void OnLoginNotify(UserLoginRet ret) {
            // A login counts as a success only when both ret and flag are 0. Any other combination
            // is a failure.
            final boolean success = ret.ret == 0 && ret.flag == 0;
            if (success) {
                setCurrentLogin(ret);
                Logger.d("YSDK_LOGIN", "login took " + (System.currentTimeMillis() - LoginStateManager.loginStartTime) + " ms");
            }
            // The field is read once into a local, so the posted task and the check below use the
            // same screen even if the field changes meanwhile.
            final IYSDKLoginUi ui = loginUi;
            if (ui != null) {
                // From the login screen, a failed login shows the screen again; the game hears
                // only the login that ends it.
                UiThreadHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ui.hideLoading();
                        if (success) {
                            ui.dismissLoginUi();
                        } else {
                            ui.restartLogin();
                        }
                    }
                });
                // After a failure from the screen, loginUi stays set and nobody is told, so the
                // retry the screen offers still comes back through this path.
                if (!success) {
                    return;
                }
            }
            // Shell listeners hear the result before the game does; notifyLoginResult then clears
            // the screen.
            for (LoginNotifyListener listener : loginListeners) {
                listener.OnLoginNotify(ret);
            }
            notifyLoginResult(ret);
        }

        @Override
        public void OnWakeupNotify(WakeupRet ret) {
            if (gameListener != null) {
                gameListener.OnWakeupNotify(ret);
            }
        }

        @Override
        public void OnRelationNotify(UserRelationRet ret) {
            if (gameListener != null) {
                gameListener.OnRelationNotify(ret);
            }
        }
    };

    public static LoginManager getInstance() {
        return instance;
    }

    private static SharedPreferences prefs() {
        return AppContextHolder.getInstance().getApplicationContext()
                .getSharedPreferences("ysdk_login", Context.MODE_PRIVATE);
    }

    /** Starts the guest, QQ, WeChat and phone modules as the shell starts. */
    public void init() {
        // Restores the last platform before any module exists, so a following getLoginRecord or
        // autoLogin can find its module. It falls back to None when nothing is saved.
        pendingPlatform = prefs().getInt("platform", ePlatform.None.val());
        GuestUserModule guest = new GuestUserModule();
        guest.name = "user_guest";
        modules.put(ePlatform.Guest.val(), guest);
        modules.put(ePlatform.QQ.val(), new QqUserModule());
        modules.put(ePlatform.WX.val(), new WxUserModule());
        modules.put(ePlatform.Phone.val(), new PhoneUserModule());
        // A default login UI is installed only when the game has not configured its own.
        if (YSDKLoginManager.getInstance().getLoginUi() == null) {
            YSDKLoginManager.getInstance().configLoginUi(new DefaultLoginUi());
        }
        for (UserModule module : modules.values()) {
            ((ModuleBase) module).initModule();
            module.setUserListener(moduleListener);
        }
    }

    public static void addLoginListener(LoginNotifyListener listener) {
        loginListeners.add(listener);
    }

    public UserLoginRet getCurrentLogin() {
        return currentLogin;
    }

    /** Makes ret, a fresh login or one restored from its record, the current login and starts its timed login. */
    private void setCurrentLogin(UserLoginRet ret) {
        currentLogin = ret;
        // Saving the platform lets init restore it on the next start. Starting the task through
        // the registry replaces any auto-login of the same name that is already running.
        prefs().edit().putInt("platform", ret.platform).apply();
        LoginTaskRegistry.getInstance().start(new AutoLoginTask());
    }

    /** A platform with no module here takes the modules' not-supported path. */
    public void login(ePlatform platform) {
        UserModule module = modules.get(platform.val());
        if (module == null) {
            Logger.w("YSDK_LOGIN", "no login module for " + platform);
            // The not-supported path is always taken through the WeChat module, whichever platform
            // was asked for. Then a screen in use is restarted so the user can choose again.
            modules.get(ePlatform.WX.val()).onLoginNotSupported();
            final IYSDKLoginUi ui = loginUi;
            if (ui != null) {
                UiThreadHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ui.restartLogin();
                    }
                });
            }
            return;
        }
        // The start time and pending platform are set before module.login, so the duration log and
        // later record lookups see this login.
        LoginStateManager.onLoginStart();
        pendingPlatform = platform.val();
        module.login();
    }

    public void logout() {
        for (UserModule module : modules.values()) {
            module.logout();
        }
        currentLogin = null;
        // This cancels the timed login registered under that name, so no auto-login runs once the
        // user has logged out.
        LoginTask task = LoginTaskRegistry.getInstance().getTask("YSDKAutoLogin");
        if (task != null) {
            task.cancel();
        }
        VisitorManager.getInstance().clearState();
        // Removing the saved platform means the next start restores None, so getLoginRecord finds
        // no module until a new login.
        prefs().edit().remove("platform").apply();
    }

    /**
     * Fills ret with the stored login of the last platform; flag 3100 when there is none. With no
     * current login (a new app start), a stored login that holds becomes the current one.
     */
    public void getLoginRecord(UserLoginRet ret) {
        UserModule module = modules.get(pendingPlatform);
        if (module == null) {
            ret.ret = 1;
            ret.flag = 3100;
            ret.msg = "no login record";
            return;
        }
        ret.copy(module.getLoginRecord());
        // This only fills an empty current login, so a record read during a live session never
        // replaces it.
        if (currentLogin == null && ret.ret == 0 && ret.flag == 0) {
            setCurrentLogin(new UserLoginRet(ret));
        }
    }

    /** The timed login of {@link AutoLoginTask}: checks the stored login again. */
    public void autoLogin() {
        // With no module for the pending platform, for example after logout, nothing happens.
        UserModule module = modules.get(pendingPlatform);
        if (module != null) {
            module.loginWithLocalRecord(true);
        }
    }

    /**
     * Hands an intent from a platform's app to the modules. A login reply (flag 103002) goes on
     * with the login it carries; another wakeup reaches the game as 3301 (no login), 3302 (the
     * current account) or 3303 (another account).
     */
    public void handleIntent(Intent intent) {
        for (Map.Entry<Integer, UserModule> entry : modules.entrySet()) {
            // The first module that returns a wakeup handles the intent; the others are never
            // asked.
            WakeupRet ret = entry.getValue().handleIntent(intent);
            if (ret == null) {
                continue;
            }
            if (ret.flag == 103002) {
                LoginStateManager.onLoginStart();
                pendingPlatform = entry.getKey();
                entry.getValue().loginWithLaunchRecord();
                return;
            }
            UserLoginRet login = currentLogin;
            // Example: with current open_id "A", a wakeup for "A" gets 3302 and one for "B" gets
            // 3303; with no current login it gets 3301.
            ret.flag = login == null ? 3301 : login.open_id.equals(ret.open_id) ? 3302 : 3303;
            moduleListener.OnWakeupNotify(ret);
            return;
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (UserModule module : modules.values()) {
            // The first module that claims the result stops the loop, so later modules never see
            // it.
            if (module.onActivityResult(requestCode, resultCode, data)) {
                return;
            }
        }
    }

    @Override
    public void attachLoginUi(IYSDKLoginUi ui) {
        loginUi = ui;
    }

    /** Tells the game how a login ended; a login screen still up is done with. */
    public void notifyLoginResult(UserLoginRet ret) {
        // The screen is cleared before the game is told, so a login the game starts from its
        // callback does not route through the old screen.
        loginUi = null;
        if (gameListener != null) {
            gameListener.OnLoginNotify(ret);
        } else {
            Logger.w("YSDK_LOGIN", "user listener not set");
        }
    }
}
