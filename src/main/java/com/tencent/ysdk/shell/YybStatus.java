/*
 * Holds a version string plus install and speed flags as integers, and copies them into a map as
 * strings.
 */
package com.tencent.ysdk.shell;

import java.util.Map;

public class YybStatus {
    public static final YybStatus EMPTY = new YybStatus("", false, false);
    public String version;
    public int installed;
    public int speed;

    /**
     * Speed is 1 whenever it is requested; otherwise it is 0 when installed and -1 when not, so
     * EMPTY has installed 0 and speed -1.
     */
    public YybStatus(String version, boolean installed, boolean speed) {
        this.version = version;
        this.installed = installed ? 1 : 0;
        if (installed) {
            this.speed = speed ? 1 : 0;
        } else {
            this.speed = speed ? 1 : -1;
        }
    }

    /**
     * Does nothing if the map or the status is null; the flags are written as decimal strings and
     * the version as given.
     */
    public static void putStatusInto(Map map, YybStatus yybStatus) {
        if (map == null) {
            return;
        }
        if (yybStatus == null) {
            return;
        }
        map.put("is_yyb_installed", "" + yybStatus.installed);
        map.put("is_yyb_speed", "" + yybStatus.speed);
        map.put("yyb_version", yybStatus.version);
    }
}
