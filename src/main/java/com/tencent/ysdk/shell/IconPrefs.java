/*
 * Reads and writes per-user floating-icon settings in PrefsStore: the close count, a no-more-tips
 * flag and the saved view position.
 */
package com.tencent.ysdk.shell;

/**
 * Keys are a fixed prefix plus the user's open id, so each user has its own stored values.
 */
public class IconPrefs {
    public static int getCloseCount(String openId)
    {
        // A missing or non-Integer entry counts as zero closes.
        Object value = PrefsStore.get("YSDK_ICON_CLOSE_COUNT" + openId);
        if (!(value instanceof Integer)) {
            return 0;
        }
        return (Integer) value;
    }

    public static void setCloseCount(String openId, int value)
    {
        PrefsStore.put("YSDK_ICON_CLOSE_COUNT" + openId, value);
    }

    /**
     * X and Y go to two separate keys and are written one after the other.
     */
    public static void setViewPosition(String openId, int x, int y)
    {
        setInt("YSDK_ICON_VIEW_X" + openId, x);
        setInt("YSDK_ICON_VIEW_Y" + openId, y);
    }


    public static int getNoMoreTipsFlag(String openId)
    {
        // Missing or non-Integer values give -1, unlike the close count, which defaults to 0.
        Object value = PrefsStore.get("YSDK_ICON_CLOSE_NO_MORE_TIPS" + openId);
        if (!(value instanceof Integer)) {
            return -1;
        }
        return (Integer) value;
    }

    public static void setNoMoreTipsFlag(String openId, int value)
    {
        PrefsStore.put("YSDK_ICON_CLOSE_NO_MORE_TIPS" + openId, value);
    }


    public static int getViewX(String openId)
    {
        return getInt("YSDK_ICON_VIEW_X" + openId);
    }

    public static void setInt(String key, int value)
    {
        PrefsStore.put(key, value);
    }


    public static int getViewY(String openId)
    {
        return getInt("YSDK_ICON_VIEW_Y" + openId);
    }


    public static int getInt(String key)
    {
        // Returns -1 when the key is absent or holds another type, so a stored position of -1
        // can't be told from none.
        Object value = PrefsStore.get(key);
        if (!(value instanceof Integer)) {
            return -1;
        }
        return (Integer)value;
    }
}
