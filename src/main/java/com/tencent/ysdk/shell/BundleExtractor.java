/*
 * Static helpers that parse strings into numbers with a fallback, flatten a Bundle into string
 * key/value pairs, compare dotted numeric version strings and test whether a timestamp falls on
 * today's calendar day. The methods share no state and can be called in any order.
 */
package com.tencent.ysdk.shell;

import android.os.Bundle;

import com.tencent.ysdk.framework.common.KVPair;

import java.util.Calendar;
import java.util.Date;
import java.util.Set;
import java.util.Vector;

/**
 * Bundle提取者
 *
 */
public class BundleExtractor {
	/**
	 * Returns defaultInt when StringUtils.isEmpty reports the string empty or when parsing throws:
	 * "12" gives 12, while "1x" gives defaultInt.
	 */
	public static int parseIntOrDefault(String intString, int defaultInt) {
		int ret = defaultInt;
		if (!StringUtils.isEmpty(intString)) {
			try {
				ret = Integer.parseInt(intString);
			} catch (Exception ignore) {
				// ignore
			}
		}
		return ret;
	}

	public static long parseLongOrDefault(String longString, long defaultLong) {
		long ret = defaultLong;
		if (!StringUtils.isEmpty(longString)) {
			try {
				ret = Long.parseLong(longString);
			} catch (Exception ignore) {
				// ignore
			}
		}
		return ret;
	}

	public static String formatInitRequiredMessage(String msg) {
		String format = "调用%1$s方法之前需要先调用YSDKApi.init方法进行初始化";
		return String.format(format, msg);
	}

	public static String booleanToString(boolean bool) {
		return bool ? "1" : "0";
	}

	/**
	 * Keys whose value is null are skipped, so the result can be shorter than the key set. Other
	 * values are stored through toString(), and a null bundle yields an empty vector.
	 */
	public static Vector<KVPair> toKVPairs(Bundle bundle) {
		Vector<KVPair> ret = new Vector<KVPair>();
		if (bundle != null) {
			Set<String> keys = bundle.keySet();
			for (String key : keys) {
				KVPair pair = new KVPair();
				pair.key = key;
				Object value = bundle.get(key);
				if (value == null) {
					continue;
				}
				pair.value = value.toString();
				ret.add(pair);
			}
		}
		return ret;
	}

	/**
	 * Compares segment by segment as decimal numbers, and a missing segment counts as 0: "1.2" vs
	 * "1.10" compares 2 with 10 and returns -1, while "1.0" vs "1" returns 0. Each index is
	 * stepped past the dot after its segment is read.
	 */
	public static int compareVersions(String version1, String version2) {
		int len1 = version1.length();
		int len2 = version2.length();
		int start1 = 0;
		int start2 = 0;

		while (start1 < len1 || start2 < len2) {
			int cur1 = 0, cur2 = 0;
			while (start1 < len1 && version1.charAt(start1) != '.') {
				cur1 = cur1 * 10 + (version1.charAt(start1) - '0');
				start1++;
			}
			start1++;
			while (start2 < len2 && version2.charAt(start2) != '.') {
				cur2 = cur2 * 10 + (version2.charAt(start2) - '0');
				start2++;
			}
			start2++;
			if (cur1 != cur2) {
				return cur1 > cur2 ? 1 : -1;
			}
		}
		return 0;
	}

    /**
     * Compares year and day-of-year using the default Calendar time zone. A non-positive timestamp
     * always returns false.
     */
    public static boolean isSameDay(long timeStamp) {
        if (timeStamp <= 0) {
            return false;
        }
        Calendar lastTime = Calendar.getInstance();
        lastTime.setTime(new Date(timeStamp));
        Calendar nowTime = Calendar.getInstance();
        nowTime.setTime(new Date(System.currentTimeMillis()));
        if (lastTime.get(Calendar.YEAR) == nowTime.get(Calendar.YEAR) &&
                lastTime.get(Calendar.DAY_OF_YEAR) == nowTime.get(Calendar.DAY_OF_YEAR)) {
            return true;
        }
        return false;
    }
}
