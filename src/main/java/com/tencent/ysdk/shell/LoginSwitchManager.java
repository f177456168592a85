/*
 * Reads the backend's login-screen switches from the settings.
 */
package com.tencent.ysdk.shell;

/**
 * The backend's switches of the login screen, read from the settings.
 */
public class LoginSwitchManager {

    private static final LoginSwitchManager instance = new LoginSwitchManager();

    public static LoginSwitchManager getInstance() {
        return instance;
    }

    /** Whether the setting YSDK_LOGIN_CONFIG_PLATFORM limits the platforms the game asks for. */
    public boolean isPlatformConfigEnabled() {
        // When the setting is absent, this is false, so the platform limit stays off.
        return ConfigManager.getBoolean("YSDK_LOGIN_CONFIG_PLATFORM_SWITCH", false);
    }
}
