/*
 * Persists WX logins in one table and reads them back, all through static methods synchronized on
 * the class. saveRecord first marks every row inactive and then writes the given record as the
 * active row. loadRecord reads the active row back. clearLoginRecord deactivates the row and
 * blanks its tokens but keeps the row, so getPersonInfo can still find the profile by open id. The
 * synchronization keeps a save's two steps from interleaving with a load or a clear in this
 * process.
 */
package com.tencent.ysdk.shell;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.ysdk.module.user.PersonInfo;

/**
 * The stored WeChat login: one row per account in wx_user_info of {@link WxUserDbHelper}, the
 * tokens encrypted through {@link CipherDbUtils}; the row of the current login is the active one.
 */
public class WxLoginStore {

    /** The active record; with none, an empty one whose tokens have long expired. */
    public static synchronized WxLoginRecord loadRecord() {
        // When no row is active, the strings stay "" and the expiries stay 0. When several rows
        // match, only the first is read.
        WxLoginRecord record = new WxLoginRecord();
        SQLiteDatabase db = WxUserDbHelper.getInstance().getReadableDatabase();
        Cursor cursor = db.query("wx_user_info", null, "is_active = ?", new String[]{"1"}, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                record.open_id = CipherDbUtils.getString(cursor, "open_id");
                // Tokens and pf_key are stored encrypted and are decrypted here; open_id, pf, regc
                // and nickname are read as plain strings.
                record.accessToken = CipherDbUtils.getDecryptedString(cursor, "access_token");
                record.refreshToken = CipherDbUtils.getDecryptedString(cursor, "refresh_token");
                record.accessTokenExpiration = CipherDbUtils.getLong(cursor, "access_token_expire");
                record.refreshTokenExpiration = CipherDbUtils.getLong(cursor, "refresh_token_expire");
                record.pf = CipherDbUtils.getString(cursor, "pf");
                record.pf_key = CipherDbUtils.getDecryptedString(cursor, "pf_key");
                record.reg_channel = CipherDbUtils.getString(cursor, "regc");
                record.nick_name = CipherDbUtils.getString(cursor, "nickname");
            }
        } finally {
            // Closed in finally, so the cursor is released even if reading a column throws.
            cursor.close();
        }
        return record;
    }

    public static synchronized void saveRecord(WxLoginRecord record) {
        SQLiteDatabase db = WxUserDbHelper.getInstance().getWritableDatabase();
        ContentValues active = new ContentValues();
        CipherDbUtils.putInt(active, "is_active", 0);
        // Clears is_active on every row first, so after the write below only this account's row is
        // active. Without this step a previous account would stay active too, and loadRecord could
        // pick either row.
        db.update("wx_user_info", active, null, null);
        ContentValues values = new ContentValues();
        CipherDbUtils.putString(values, "open_id", record.open_id);
        CipherDbUtils.putEncryptedString(values, "access_token", record.accessToken);
        CipherDbUtils.putEncryptedString(values, "refresh_token", record.refreshToken);
        CipherDbUtils.putLong(values, "access_token_expire", record.accessTokenExpiration);
        CipherDbUtils.putLong(values, "refresh_token_expire", record.refreshTokenExpiration);
        CipherDbUtils.putString(values, "pf", record.pf);
        CipherDbUtils.putEncryptedString(values, "pf_key", record.pf_key);
        CipherDbUtils.putString(values, "regc", record.reg_channel);
        CipherDbUtils.putString(values, "nickname", record.nick_name);
        CipherDbUtils.putInt(values, "is_active", 1);
        // An upsert keyed by open_id: the existing row is updated, and a new one is inserted only
        // when nothing matched. An update touches only the columns put above, so profile columns
        // of a returning account, such as pictureUrl, keep their values.
        if (db.update("wx_user_info", values, "open_id = ?", new String[]{record.open_id}) == 0) {
            db.insert("wx_user_info", null, values);
        }
    }

    /** Ends the active login, keeping the accounts' profiles; answers how many logins ended. */
    public static synchronized int clearLoginRecord() {
        SQLiteDatabase db = WxUserDbHelper.getInstance().getWritableDatabase();
        ContentValues values = new ContentValues();
        CipherDbUtils.putInt(values, "is_active", 0);
        CipherDbUtils.putString(values, "access_token", "");
        CipherDbUtils.putString(values, "refresh_token", "");
        // Only rows that are currently active change, so with no active login this updates nothing
        // and returns 0. The open id and profile columns stay behind for getPersonInfo.
        return db.update("wx_user_info", values, "is_active = ?", new String[]{"1"});
    }

    /** The stored profile of an account, or null. */
    public static synchronized PersonInfo getPersonInfo(String openId) {
        Cursor cursor = WxUserDbHelper.getInstance().getReadableDatabase()
                .query("wx_user_info", null, "open_id = ?", new String[]{openId}, null, null, null);
        try {
            // Looks the account up regardless of is_active, so the profile of an account that has
            // logged out is still returned.
            if (!cursor.moveToFirst()) {
                return null;
            }
            PersonInfo person = new PersonInfo();
            person.openId = CipherDbUtils.getString(cursor, "open_id");
            person.nickName = CipherDbUtils.getString(cursor, "nickname");
            person.pictureSmall = CipherDbUtils.getString(cursor, "pictureUrl");
            person.country = CipherDbUtils.getString(cursor, "country");
            person.province = CipherDbUtils.getString(cursor, "province");
            person.city = CipherDbUtils.getString(cursor, "city");
            return person;
        } finally {
            cursor.close();
        }
    }
}
