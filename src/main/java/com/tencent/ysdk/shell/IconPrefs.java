package com.tencent.ysdk.shell;

/**
 * Keys are a fixed prefix plus str, so each str has its own stored values.
 */
public class IconPrefs {
    public static int getCloseCount(String str)
    {
        // A missing or non-Integer value reads as 0 here, but as -1 in getNoMoreTipsFlag and
        // getInt.
        Object value = PrefsStore.get("YSDK_ICON_CLOSE_COUNT" + str);
        if (!(value instanceof Integer)) {
            return 0;
        }
        return (Integer) value;
    }

    public static void setCloseCount(String str, int value)
    {
        PrefsStore.put("YSDK_ICON_CLOSE_COUNT" + str, value);
    }

    public static void setViewPosition(String str, int value, int value2)
    {
        // X and Y are written under separate keys.
        setInt("YSDK_ICON_VIEW_X" + str, value);
        setInt("YSDK_ICON_VIEW_Y" + str, value2);
    }


    public static int getNoMoreTipsFlag(String str)
    {
        Object value = PrefsStore.get("YSDK_ICON_CLOSE_NO_MORE_TIPS" + str);
        if (!(value instanceof Integer)) {
            return -1;
        }
        return (Integer) value;
    }

    public static void setNoMoreTipsFlag(String str, int value)
    {
        PrefsStore.put("YSDK_ICON_CLOSE_NO_MORE_TIPS" + str, value);
    }


    public static int getViewX(String str)
    {
        return getInt("YSDK_ICON_VIEW_X" + str);
    }

    public static void setInt(String str, int value)
    {
        PrefsStore.put(str, value);
    }


    public static int getViewY(String str)
    {
        return getInt("YSDK_ICON_VIEW_Y" + str);
    }


    public static int getInt(String str)
    {
        // -1 means unset, so a stored view position of -1 cannot be told apart from no value.
        Object value = PrefsStore.get(str);
        if (!(value instanceof Integer)) {
            return -1;
        }
        return (Integer)value;
    }
}
