/*
 * Supplies the auto-login schedule. getLoginInterval reads a clamped base interval from config and
 * remembers it in lastInterval, getNextLoginInterval derives a follow-up interval from that
 * remembered value, and execute triggers the auto-login itself.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.libware.file.Logger;

public class AutoLoginTask extends LoginTask {
    public int lastInterval;

    public AutoLoginTask() {
        super("YSDKAutoLogin");
        lastInterval = 0;
    }

    @Override
    public int getLoginInterval() {
        int minInterval = 10;
        int maxInterval = 90;
        int defaultInterval = 30;
        String intervalStr = ConfigManager.getString("YSDK_LOGIN_INTERVAL", "");
        // A missing or empty config value gives 30. A parsed value is clamped to 10..90, so "120"
        // becomes 90 and "4" becomes 10, and a non-numeric value falls back to 30.
        if (StringUtils.isEmpty(intervalStr)) {
            lastInterval = defaultInterval;
        } else {
            try {
                int parsedInterval = Integer.parseInt(intervalStr);
                if (parsedInterval > maxInterval) {
                    lastInterval = maxInterval;
                } else if (parsedInterval < minInterval) {
                    lastInterval = minInterval;
                } else {
                    lastInterval = parsedInterval;
                }
            } catch (Exception e) {
                e.printStackTrace();
                lastInterval = defaultInterval;
            }
        }
        return lastInterval;
    }

    @Override
    public int getNextLoginInterval() {
        int maxInterval = 10;
        int minInterval = 1;
        int defaultInterval = 5;
        int nextInterval = ConfigManager.getInt("YSDK_NEXT_LOGIN_INTERVAL", defaultInterval);
        // Depends on lastInterval from an earlier getLoginInterval call, and is 0 before any such
        // call. With lastInterval 30, config 40 exceeds it and yields 15, config 20 is clamped to
        // 10, and config 5 is returned and also becomes the new lastInterval. Only that last
        // branch updates lastInterval.
        if (nextInterval > lastInterval) {
            nextInterval = lastInterval / 2;
        } else if (nextInterval > maxInterval) {
            nextInterval = maxInterval;
        } else if (nextInterval < minInterval) {
            nextInterval = minInterval;
        } else {
            lastInterval = nextInterval;
        }
        Logger.log("nextLoginTime" + nextInterval);
        return nextInterval;
    }

    @Override
    public void execute() {
        Logger.info("YSDK.UserModule", "auto login！");
        LoginManager.getInstance().autoLogin();
    }
}
