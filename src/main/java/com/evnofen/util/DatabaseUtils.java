/*
 * Delegates row counting to Android's DatabaseUtils.queryNumEntries, a COUNT over the table; a
 * null selection counts every row.
 */
package com.evnofen.util;

import android.database.sqlite.SQLiteDatabase;

public class DatabaseUtils {

    public static long queryNumEntries(SQLiteDatabase db, String table, String selection, String[] selectionArgs) {
        return android.database.DatabaseUtils.queryNumEntries(db, table, selection, selectionArgs);
    }
}
