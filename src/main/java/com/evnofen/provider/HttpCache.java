/*
 * Keeps string values by key in the "cache" table of the shared database, each with an expiry
 * time. getValue returns a value only until its expiry, deleting the row on the first read after
 * that. putValue and replaceValue count writes, and every twentieth one, as well as building the
 * instance, checks the summed value length against a threshold and, when over, deletes rows with
 * the earliest expiry until a set number of bytes is freed. Public entry points other than
 * getInstance and the setters are synchronized on the single instance.
 */
package com.evnofen.provider;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.evnofen.api.Api;

import java.util.GregorianCalendar;

public class HttpCache {
    /**
     * Default time for a cache entry to expire is set at 1 hour
     */
    public static final int DEFAULT_EXPIRATION_SECONDS = 3600;
    private static final String LOGTAG = "HttpCache";

    private static final String CACHE_TABLE_NAME = "cache";
    private static final String PRIMARY_KEY_SELECTION = "key = ?";

    /**
     * Number of putValue or replaceValue calls between size checks; updateValue does not count.
     */
    private static final int TRIM_CACHE_INTERVAL = 20;
    /**
     * The cache will start trimming after reaching this threshold (.5MB)
     */
    private static long DEFAULT_CACHE_THRESHOLD = 524288;

    /**
     * The cache trimming algorithm will try to get at least this much room (in bytes)
     */
    private static long DEFAULT_CACHE_TRIM_AMOUNT = 65536;

    private static HttpCache instance = null;
    private static final String[] COLUMNS = new String[]{
        "key",
        "value",
        "expires_ts",
        "updated_ts"
    };
    private long cacheThreshold = DEFAULT_CACHE_THRESHOLD;
    private long cacheTrimAmount = DEFAULT_CACHE_TRIM_AMOUNT;
    /**
     * Writes since the last size check; reset to 0 when it reaches TRIM_CACHE_INTERVAL.
     */
    private int trimCacheCount = 0;
    private SQLiteOpenHelper mOpenHelper;

    private HttpCache(Context context) {
        mOpenHelper = DatabaseHelper.getInstance(context);

        // Checks size once at creation, so a cache left over the threshold is trimmed before use.
        trimCacheIfNeeded();
    }

    /**
     * Later calls ignore their context and return the first instance.
     */
    public static HttpCache getInstance(Context context) {
        if (instance == null) {
            instance = new HttpCache(context);
        }

        return instance;
    }

    public synchronized String getValue(String key) {
        String returnValue = null;
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        String[] selectionArgs = {key};
        Cursor cursor = null;
        try {
            cursor = db.query(CACHE_TABLE_NAME, COLUMNS, PRIMARY_KEY_SELECTION, selectionArgs, null, null, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                long nowMs = GregorianCalendar.getInstance().getTimeInMillis();
                // expires_ts is compared with the current time in milliseconds; an expired row is
                // deleted and null is returned, as for a missing key.
                if (nowMs > cursor.getLong(cursor.getColumnIndex("expires_ts"))) {
                    removeValue(key);
                } else {
                    Log.v(LOGTAG, "Cache hit with key: " + cursor.getString(cursor.getColumnIndex("key")));
                    returnValue = cursor.getString(cursor.getColumnIndex("value"));
                }
            }
        } catch (IllegalStateException e) {
            Log.e(LOGTAG, "getValue Cursor", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return returnValue;
    }

    public synchronized long putValue(String key, String value) {
        return putValue(key, value, DEFAULT_EXPIRATION_SECONDS);
    }

    public synchronized long putValue(String key, String value, int expiration) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // Returns the new row ID, or -1 when the insert fails.
        long finalresult = db.insert(CACHE_TABLE_NAME, "key", new CacheValue(key, value, expiration).getContentValues());
        trimCacheCount++;
        if (trimCacheCount >= TRIM_CACHE_INTERVAL) {
            trimCacheCount = 0;
            trimCacheIfNeeded();
        }
        return finalresult;
    }

    private synchronized void trimCacheIfNeeded() {
        if (getCacheTotalSize() > cacheThreshold) {
            trimCache(cacheTrimAmount);
        }
    }

    /**
     * For each row (starting with the row with the least remaining time until expiration), check value's length
     * and delete rows in batches until at least the given amount of bytes has been freed.
     */
    private void trimCache(long amount) {
        // order cache entries by expiration and starting with the minimum values
        StringBuilder pathStr;
        SQLiteStatement statement = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = mOpenHelper.getWritableDatabase();
            // Rows come earliest expiry first, so entries closest to expiring are deleted before
            // the rest.
            cursor = db.rawQuery("SELECT length(value), key FROM cache ORDER BY expires_ts ASC", null);
            if (cursor.moveToFirst()) {
                // Keys are deleted 100 at a time through one compiled statement with 100
                // placeholders, built once here.
                final int totalRows = 100;
                int cntRows = 0;
                pathStr = new StringBuilder(20 + (totalRows * 16));
                pathStr.append("DELETE FROM cache WHERE key IN (?");
                while (++cntRows < totalRows) {
                    pathStr.append(", ?");
                }
                pathStr.append(")");
                try {
                    statement = mOpenHelper.getWritableDatabase().compileStatement(pathStr.toString());
                    cntRows = 0;
                    do {
                        long length = cursor.getLong(0);
                        // continue in a do-while still evaluates the loop condition, so
                        // zero-length or NULL values are skipped without being deleted and the
                        // cursor still advances.
                        if (length == 0) continue;
                        // With amount 65536 and values of 40000 and 30000 bytes, amount drops to
                        // 25536, then to -4464, and the loop stops after binding two keys.
                        amount -= length;
                        String key = cursor.getString(1);
                        statement.bindString(++cntRows, key);
                        if (cntRows == totalRows) {
                            statement.execute();
                            // Clearing after a full batch leaves unbound slots NULL in a final
                            // partial batch; key IN (..., NULL) matches nothing extra, so only
                            // bound keys are deleted.
                            statement.clearBindings();
                            cntRows = 0;
                        }
                    } while (cursor.moveToNext() && amount > 0);
                    // Runs the last partial batch; the example above deletes its two keys here.
                    if (cntRows > 0) {
                        statement.execute();
                    }
                } catch (IllegalStateException e) {
                    Log.e(LOGTAG, "trimCache SQLiteStatement", e);
                } finally {
                    if (statement != null)
                        statement.close();
                }
            }
        } catch (IllegalStateException e) {
            Log.e(LOGTAG, "trimCache Cursor", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private long getCacheTotalSize() {
        Cursor cursor = null;
        long cacheSize = 0;
        try {
            // SUM over an empty table is NULL, which getLong reads as 0, so an empty cache never
            // triggers a trim.
            cursor = mOpenHelper.getReadableDatabase().rawQuery("SELECT SUM(length(value)) as sum FROM cache", null);
            if (cursor.moveToFirst()) {
                cacheSize = cursor.getLong(0);
            }
        } catch (IllegalStateException e) {
            Log.e(LOGTAG, "getCacheTotalSize", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return cacheSize;
    }
    
    public synchronized  int removeApiUrl(String apiUrl)
    {
    	// Removes the row keyed by the string form of Api.createGetUri(apiUrl, null); returns the
    	// number of rows deleted.
    	return removeValue(Api.createGetUri(apiUrl, null).toString());
    }

    public synchronized  int removeValue(String key) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        String[] selectionArgs = {key};
        // Returns the number of rows deleted, 0 if the key was absent.
        return db.delete(CACHE_TABLE_NAME, PRIMARY_KEY_SELECTION, selectionArgs);
    }

    public synchronized  long replaceValue(String key, String value) {
        return replaceValue(key, value, DEFAULT_EXPIRATION_SECONDS);
    }

    public synchronized  long replaceValue(String key, String value, int expirationInSeconds) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // replace inserts the row, or replaces an existing one that clashes on a unique key, and
        // counts toward the periodic size check like putValue.
        long finalResult = db.replace(CACHE_TABLE_NAME, "key", new CacheValue(key, value, expirationInSeconds).getContentValues());
        trimCacheCount++;
        if (trimCacheCount >= TRIM_CACHE_INTERVAL) {
            trimCacheCount = 0;
            trimCacheIfNeeded();
        }
        return finalResult;
    }

    public synchronized  int updateValue(String key, String value) {
        return updateValue(key, value, DEFAULT_EXPIRATION_SECONDS);
    }

    public synchronized  int updateValue(String key, String value, int expiration) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        CacheValue result = new CacheValue(key, value, expiration);
        String[] selectionArgs = {key};
        // Changes only an existing row, also resetting its expiry; returns 0 when the key is
        // absent, and does not count toward the size check.
        return db.update(CACHE_TABLE_NAME, result.getContentValues(), PRIMARY_KEY_SELECTION, selectionArgs);
    }

    public synchronized  void cleanCache() {
        // Leaves trimCacheCount unchanged.
        mOpenHelper.getWritableDatabase().delete(CACHE_TABLE_NAME, null, null);
    }

    /**
     * Not synchronized; the new value takes effect at the next size check.
     */
    public void setCacheThreshold(long cacheThreshold) {
        this.cacheThreshold = cacheThreshold;
    }

    /**
     * Bytes the next trim tries to free; takes effect on that trim.
     */
    public void setCacheTrimAmount(long cacheTrimAmount) {
        this.cacheTrimAmount = cacheTrimAmount;
    }
}
