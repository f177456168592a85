package com.tencent.ysdk.shell;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.tencent.ysdk.crypto.DataCipher;
import com.tencent.ysdk.crypto.KeyDecoder;
import com.tencent.ysdk.shell.framework.AppContextHolder;

/**
 * Static helpers for ContentValues and Cursor columns. String values go through a lazily built
 * cipher.
 */
public abstract class CipherDbUtils {

    public static DataCipher cipher;

    /**
     * The cipher is cached once built. If construction throws, null is returned and the next call
     * tries again.
     */
    public static DataCipher getCipher() {
        try {
            if (cipher == null) {
                cipher = new DataCipher(getCipherKey());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cipher;
    }

    public static String getDecryptedString(Cursor cursor, String s) {
        return decrypt(cursor.getString(cursor.getColumnIndex(s)));
    }

    /**
     * Null or empty input comes back unchanged. So does input whose decryption throws or yields
     * null. Bytes are turned into a string with the platform default charset, matching getBytes()
     * in putEncryptedString.
     */
    public static String decrypt(String s) {
        String s2 = s;
        try {
            if (!TextUtils.isEmpty(s)) {
                byte data[] = getCipher().decrypt(s);
                if (data != null) {
                    s2 = new String(data);
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return s2;
    }

    public static void putLong(ContentValues contentvalues, String s, long l) {
        contentvalues.put(s, Long.valueOf(l));
    }

    /**
     * A null or empty value is stored as "" without calling the cipher.
     */
    public static void putEncryptedString(ContentValues contentvalues, String s, String s1) {
        String s2 = s1;
        try {
            if (!TextUtils.isEmpty(s1)) {
                String accessToken;
                accessToken = getCipher().encrypt(s1.getBytes());
                s2 = s1;
                if (!TextUtils.isEmpty(accessToken)) {
                    s2 = accessToken;
                }
            } else {
                s2 = "";
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        contentvalues.put(s, s2);
    }

    public static long getLong(Cursor cursor, String s) {
        return cursor.getLong(cursor.getColumnIndex(s));
    }

    public static void putInt(ContentValues contentvalues, String s, int i) {
        contentvalues.put(s, Integer.valueOf(i));
    }

    /**
     * Null and empty both become "", so the column never holds null from here.
     */
    public static void putString(ContentValues contentvalues, String s, String s1) {
        if (TextUtils.isEmpty(s1)) {
            s1 = "";
        }
        contentvalues.put(s, s1);
    }

    /**
     * The key is derived from the app id each time a cipher is built.
     */
    public static byte[] getCipherKey() {
        String s = "";
        try {
            String accessToken;
            accessToken = AccountInfoProvider.deriveKey(AppContextHolder.getInstance().getAppId());
            s = accessToken;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        byte data[] = new byte[0];
        try {
            data = KeyDecoder.decode(s);
        } catch (Exception exception1) {
            exception1.printStackTrace();
        }
        return data;
    }

    public static String getString(Cursor cursor, String s) {
        return cursor.getString(cursor.getColumnIndex(s));
    }
}
