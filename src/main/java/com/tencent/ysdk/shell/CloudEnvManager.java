package com.tencent.ysdk.shell;

/**
 * Whether the game runs inside a cloud-game host, and the host's ids the pay page is given there.
 * No cloud-game host is here, so the game runs outside one.
 */
public class CloudEnvManager {

    private static final CloudEnvManager instance = new CloudEnvManager();

    private boolean cloudEnv;
    private String clientOfferId = "";
    private String clientOpenId = "";
    private String linkId = "";
    private String cloudPlatformId = "";
    /** The login platforms the host offers (bits as in {@link LoginPlatformMask}); 0 when it sets none. */
    private int supportLoginPlatforms;

    public static CloudEnvManager getInstance() {
        return instance;
    }

    public boolean isCloudEnv() {
        return cloudEnv;
    }

    public String getClientOfferId() {
        return clientOfferId;
    }

    public String getClientOpenId() {
        return clientOpenId;
    }

    public int getSupportLoginPlatforms() {
        return supportLoginPlatforms;
    }

    public String getLinkId() {
        return linkId;
    }

    public String getCloudPlatformId() {
        return cloudPlatformId;
    }
}
