/*
 * Keeps a set of strings in a single column of a named table. Instances check membership, add keys
 * with replace, delete one key and clear the table. Bulk adds are split into transactions of up to
 * 50 keys.
 */
package com.evnofen.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class SimpleListProvider {
    private static final String LOGTAG = "SimpleListProvider";
    private DatabaseHelper mOpenHelper;
    private String tableName;
    private String columnName;
    private final String[] columns;
    private final String primaryKeySelection;
    private static SimpleListProvider instance = null;
    private static final int MAX_ENTRIES_PER_INSERTION = 50;

    /**
     * Each instance is bound to one table and column, and its queries select and match only that
     * column.
     */
    public SimpleListProvider(final Context context,
                              final String tableName,
                              final String columnName) {
        mOpenHelper = DatabaseHelper.getInstance(context);
        this.tableName = tableName;
        this.columnName = columnName;
        this.columns = new String[] { columnName };
        this.primaryKeySelection = this.columnName + " = ?";
    }
    
    /**
     * True when at least one row holds the key; a query failure is logged and reported as false.
     */
    public synchronized boolean contains(final String key) {
        final SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        boolean result = false;
        final String[] selectionArgs = new String[] { key };
        Cursor cursor = null;
        try {
          cursor = db.query(this.tableName, this.columns, primaryKeySelection,
                            selectionArgs, null, null, null);
          if ((cursor != null) && (cursor.getCount() > 0)) {
            cursor.moveToFirst();
            return true;
          }
        } catch (final Exception ex) {
          Log.e(SimpleListProvider.LOGTAG, String.valueOf(ex.getMessage()));
        } finally {
          if (cursor != null) {
            cursor.close();
          }
        }
        return result;
    }

    /**
     * replace inserts the key or, on a unique-constraint clash, replaces the clashing row; it
     * returns the row id, or -1 on error.
     */
    public long addSingle(final String key) {
        final SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        final ContentValues cv = new ContentValues();
        cv.put(this.columnName, key);        
        return db.replace(this.tableName, this.columnName, cv);
    }

    public void add(final String... keys) {
        if ((keys != null) && (keys.length > 0)) {
            final int entries_per_page = MAX_ENTRIES_PER_INSERTION;
            // For 120 keys the passes start at 0, 50 and 100, writing 50, 50 and 20. Each pass
            // commits on its own, so a failure rolls back only its batch.
            for (int i = 0; i < keys.length / MAX_ENTRIES_PER_INSERTION + 1; i++) {
              insertValues(entries_per_page, i * MAX_ENTRIES_PER_INSERTION, keys);
            }
        }
    }

    private synchronized void insertValues(final int entries_per_page, final int offset, final String[] keys) {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
          for (int i = 0; ((i < entries_per_page) && (offset + i < keys.length)); i++) {
            final ContentValues cv = new ContentValues();
            cv.put(this.columnName, keys[offset + i]);
            db.replace(this.tableName, this.columnName, cv);
          }
          db.setTransactionSuccessful();
        } finally {
          db.endTransaction();
        }
    }

    /**
     * Returns the number of rows removed, 0 when the key is absent.
     */
    public synchronized int delete(final String key) {
      final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
      final String[] selectionArgs = new String[] { key };
      return db.delete(this.tableName, primaryKeySelection, selectionArgs);
    }

    public synchronized void clear() {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        db.delete(this.tableName, null, null);
    }
}
