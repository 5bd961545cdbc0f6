/*
 * Passes insertWithOnConflict straight to the SQLiteDatabase and returns its row id, which is -1
 * when the insert fails.
 */
package com.evnofen.database.sqlite;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

public class SQLiteDatabaseUtil {

    public static long insertWithOnConflict(SQLiteDatabase db, String table, String nullColumnHack, ContentValues values, int conflictAlgorithm) {
        return db.insertWithOnConflict(table, nullColumnHack, values, conflictAlgorithm);
    }
}
