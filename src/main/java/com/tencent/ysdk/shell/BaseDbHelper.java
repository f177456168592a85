/*
 * Passes a null cursor factory, so queries get SQLite's default cursors, and subclasses still
 * supply onCreate and onUpgrade.
 */
package com.tencent.ysdk.shell;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The shell's SQLite helpers: a named database of a given version.
 */
public abstract class BaseDbHelper extends SQLiteOpenHelper {

    public BaseDbHelper(Context context, String dbName, int dbVersion) {
        super(context, dbName, null, dbVersion);
    }
}
