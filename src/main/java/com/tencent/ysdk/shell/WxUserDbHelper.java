/*
 * Singleton SQLite helper for the WXUser database, version 4, which holds one wx_user_info table
 * of WeChat user data: tokens with their expiry times, pf values, profile fields and timestamps.
 * Any upgrade or downgrade drops the table and recreates it empty, so stored users do not survive
 * a version change. Schema errors are printed, not thrown.
 */
package com.tencent.ysdk.shell;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.ysdk.shell.framework.AppContextHolder;

public class WxUserDbHelper extends BaseDbHelper
{

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built helper to
     * other threads.
     */
    public static volatile WxUserDbHelper instance;

    public WxUserDbHelper(Context context, String dbName, int dbVersion)
    {
        super(context, dbName, dbVersion);
    }

    public static WxUserDbHelper getInstance()
    {
        if (instance == null) {
            synchronized (WxUserDbHelper.class) {
                if (instance == null) {
                    // Uses the context from AppContextHolder, so the first call needs that context
                    // already set.
                    instance = new WxUserDbHelper(AppContextHolder.getInstance().getContext(), "WXUser", 4);
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {

        try {

            // open_id is UNIQUE NOT NULL, so each WeChat user has at most one row; every other
            // column may be null.
            db.execSQL("CREATE TABLE IF NOT EXISTS [wx_user_info] (" +

                    "[open_id] NVARCHAR(128)  UNIQUE NOT NULL," +

                    "[user_id] NVARCHAR(128)  NULL," +

                    "[access_token_expire] REAL  NULL," +

                    "[access_token] VARCHAR(256)  NULL," +

                    "[refresh_token] VARCHAR(256)  NULL," +

                    "[refresh_token_expire] REAL  NULL," +

                    "[pf] NVARCHAR(64)  NULL," +

                    "[pf_key] NVARCHAR(128)  NULL," +

                    "[regc] NVARCHAR(64)  NULL," +

                    "[nickname] NVARCHAR(64)  NULL," +

                    "[age] INTEGER  NULL," +

                    "[pictureUrl] VARCHAR(256)  NULL," +

                    "[gender] INTEGER DEFAULT '''-1''' NULL," +

                    "[country] NVARCHAR(64)  NULL," +

                    "[province] NVARCHAR(64)  NULL," +

                    "[city] NVARCHAR(64)  NULL," +

                    "[is_active] BOOLEAN  NULL," +

                    "[create_at] TIMESTAMP  NULL," +

                    "[update_at] TIMESTAMP DEFAULT CURRENT_TIMESTAMP NULL)");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    @SuppressLint("Override")
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        try {
            // Drops every stored row before onCreate rebuilds the table.
            db.execSQL("DROP TABLE IF EXISTS wx_user_info");
            onCreate(db);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        try {
            // Same drop-and-recreate as a downgrade, so moving from any older version to 4
            // discards the saved user rows.
            db.execSQL("DROP TABLE IF EXISTS wx_user_info");
            onCreate(db);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
