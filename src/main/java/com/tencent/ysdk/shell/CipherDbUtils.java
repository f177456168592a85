/*
 * Helpers for reading and writing database rows through Cursor and ContentValues, where string
 * columns may be stored encrypted with one DataCipher that is built on first use and keyed from
 * the app id. Encryption and decryption fall back to the input text when the cipher throws, so
 * cipher errors never escape these helpers, and a value stored without encryption reads back
 * unchanged.
 */
package com.tencent.ysdk.shell;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.tencent.ysdk.crypto.DataCipher;
import com.tencent.ysdk.crypto.KeyDecoder;
import com.tencent.ysdk.shell.framework.AppContextHolder;

public abstract class CipherDbUtils {

    /**
     * Shared by all callers and created on first use. It stays null if construction fails, and the
     * next getCipher call tries again.
     */
    public static DataCipher cipher;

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

    public static String getDecryptedString(Cursor cursor, String column) {
        return decrypt(cursor.getString(cursor.getColumnIndex(column)));
    }

    public static String decrypt(String text) {
        String decrypted = text;
        try {
            if (!TextUtils.isEmpty(text)) {
                // A null cipher makes this throw, and the catch below turns that into returning
                // the input unchanged.
                byte[] data = getCipher().decrypt(text);
                if (data != null) {
                    // Uses the platform default charset, the same one getBytes uses in
                    // putEncryptedString.
                    decrypted = new String(data);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decrypted;
    }

    public static void putLong(ContentValues values, String column, long value) {
        values.put(column, value);
    }

    public static void putEncryptedString(ContentValues values, String column, String value) {
        String stored = value;
        try {
            if (!TextUtils.isEmpty(value)) {
                // On failure or an empty result, the value is stored as given; null or empty input
                // is stored as "".
                String encrypted = getCipher().encrypt(value.getBytes());
                if (!TextUtils.isEmpty(encrypted)) {
                    stored = encrypted;
                }
            } else {
                stored = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        values.put(column, stored);
    }

    public static long getLong(Cursor cursor, String column) {
        return cursor.getLong(cursor.getColumnIndex(column));
    }

    public static void putInt(ContentValues values, String column, int value) {
        values.put(column, value);
    }

    public static void putString(ContentValues values, String column, String value) {
        // Null becomes "", so this helper never writes a null into the column.
        if (TextUtils.isEmpty(value)) {
            value = "";
        }
        values.put(column, value);
    }

    public static byte[] getCipherKey() {
        String key = "";
        try {
            // Errors in either step are only printed, and the method still returns a byte array,
            // which is empty if decoding fails.
            key = AccountInfoProvider.deriveKey(AppContextHolder.getInstance().getAppId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        byte[] data = new byte[0];
        try {
            data = KeyDecoder.decode(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    public static String getString(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndex(column));
    }
}
