package com.evnofen.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.evnofen.database.sqlite.SQLiteDatabaseUtil;
import com.evnofen.model.VisitedSpot;

import java.util.Date;

/***
 * Singleton to provide access to the Visited Spots
 */
public class VisitedSpotsProvider {

  /***
   * Logging Tag
   */
  private static final String LOGTAG = "VisitedSpotsProvider";

  /***
   * Maximum number of entries inserted at one time into SQLite
   */
  private static final int MAX_ENTRIES_PER_INSERTION = 20;

  /***
   * The Table Name
   */
  public static final String TABLE_NAME = "visited_spots";

  /**
   * Spot URL, used as the key for every lookup, delete and replace.
   */
  public static final String PRIMARY_KEY_COLUMN_NAME = "url";

  /***
   * When last visited
   */
  protected static final String LAST_CHECKIN_COLUMN_NAME = "last_checkin_ts";

  /**
   * Activity URL of the check-in; only addSingle(VisitedSpot) fills it.
   */
  public static final String CHECKIN_ACTIVITY_URL_COLUMN_NAME = "activity_url_txt";

  private static VisitedSpotsProvider instance;

  private DatabaseHelper mOpenHelper;

  /**
   * Table and key column are fixed at construction; getInstance always passes the visited_spots
   * table and its url column.
   */
  private String tableName;

  private String columnName;


  private final String[] columns ;

  private final String primaryKeySelection ;

  private VisitedSpotsProvider(Context context, String tableName, String columnName) {
    this.mOpenHelper = DatabaseHelper.getInstance(context);
    this.tableName = tableName;
    this.columnName = columnName;

    this.columns = new String[]{    /* all columns */
        PRIMARY_KEY_COLUMN_NAME,
        LAST_CHECKIN_COLUMN_NAME,
        CHECKIN_ACTIVITY_URL_COLUMN_NAME
    };
    // Built once, because contains, intersectCount and delete all reuse the same key predicate.
    this.primaryKeySelection = columnName + " = ?";
  }

  /**
   * Unsynchronized lazy creation; concurrent first calls may each construct an instance.
   */
  public static VisitedSpotsProvider getInstance(Context evnofenApp) {
    if (instance == null) {
      instance = new VisitedSpotsProvider(evnofenApp, TABLE_NAME, PRIMARY_KEY_COLUMN_NAME);
    }

    return instance;
  }

  /***
   * Check if the static data model contains the SpotId
   *
   * @param spotId
   * @return true if it contains the spot id, false otherwise
   */
  public synchronized boolean contains(final String spotId) {
    SQLiteDatabase db = mOpenHelper.getReadableDatabase();
    String[] whoel = new String[]{spotId};
    Cursor c = null;
    try {
      c = db.query(
          this.tableName,
          this.columns,
          this.primaryKeySelection,      // The columns for the WHERE clause
          whoel,       // The values for the WHERE clause
          null,
          null,        // no having
          null         // no sort order
      );

      if (c != null && c.getCount() > 0) {
        c.moveToFirst();
        return true;
      }
      return false;
    } catch (Exception e) {
      Log.e(LOGTAG, String.valueOf(e.getMessage()));
    } finally {
      if (c != null) {
        c.close();
      }
    }
    return false;
  }

  /***
   * Count how many of the given SpotIds are contained in the static data model
   *
   * @param ids is the list of ids to compute the intersection
   * @return the number of items are contained in the List
   */
  public synchronized int intersectCount(String[] ids) {
    SQLiteDatabase db = mOpenHelper.getReadableDatabase();

    //One primary key match per id, joined with OR
    StringBuilder selection = new StringBuilder();
    // One "url = ?" per id, joined by OR. For three ids this gives url = ? OR url = ? OR url = ?,
    // bound positionally to ids.
    for (int i = 0; i < ids.length; i++) {

      selection.append(primaryKeySelection);

      if (i != ids.length -1) {
        selection.append(" OR ");
      }
    }

    Cursor c = null;
    try {
      c = db.query(
          this.tableName,
          this.columns,
          selection.toString(),      // The columns for the WHERE clause
          ids,                      // The values for the WHERE clause
          null,
          null,                     // no having
          null                      // no sort order
      );

      int resultCount = 0;

      if (c != null) {
        // Each stored url appears once, so duplicate ids in the input count only once.
        resultCount = c.getCount();
      }

      return resultCount;
    } catch (Exception e) {
      Log.e(LOGTAG, String.valueOf(e.getMessage()));
    } finally {
      if (c != null) {
        c.close();
      }
    }
    return 0;
  }


  /***
   * Store the visited spot, replacing any existing entry
   */
  public synchronized long addSingle(VisitedSpot visitedSpot) {
    SQLiteDatabase db = mOpenHelper.getWritableDatabase();

    ContentValues values = new ContentValues();
    values.put(PRIMARY_KEY_COLUMN_NAME, visitedSpot.getUrl());
    // The last-visit time is stored as epoch milliseconds, the same unit visitedSince compares
    // against.
    values.put(LAST_CHECKIN_COLUMN_NAME, visitedSpot.getLastVisited().getTime());
    values.put(CHECKIN_ACTIVITY_URL_COLUMN_NAME, visitedSpot.getActivityUrl());

    // The key row is replaced whole, so a column missing from values is cleared rather than kept.
    return db.replace(
        this.tableName,
        LAST_CHECKIN_COLUMN_NAME,
        values);
  }

  /***
   * Store the spot as visited now, replacing any existing entry
   */
  public synchronized void addSingle(String spotId) {
    SQLiteDatabase db = mOpenHelper.getWritableDatabase();

    ContentValues values = new ContentValues();
    values.put(PRIMARY_KEY_COLUMN_NAME, spotId);
    // No activity URL is put here, so the replaced row loses any activity URL it had before.
    values.put(LAST_CHECKIN_COLUMN_NAME, new Date().getTime());
    SQLiteDatabaseUtil.insertWithOnConflict(db, TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
  }

  /***
   * Add some list of Strings
   */
  public void add(String... spotId) {
    if(spotId != null && spotId.length > 0) {
      int entriesPerIteration = MAX_ENTRIES_PER_INSERTION;
      // Same batching as in the friends provider. For 45 ids there are 3 batches of up to 20; for
      // 40 the third batch is empty.
      int iterations = (spotId.length)/(entriesPerIteration) + 1;
      for (int i = 0; i < iterations; i++) {
        this.insertValues(entriesPerIteration, i*MAX_ENTRIES_PER_INSERTION, spotId);
      }
    }
  }

  /***
   * Insert the records into the SQLite db
   *
   * @param entries_per_page how many entries should be inserted at once
   * @param offset gives insight to the offset to begin from the given spotId array
   * @param spotId array of Strings id the SpotIds
   */
  private synchronized void insertValues(int entries_per_page, int offset, final String[] spotId) {
    SQLiteDatabase db = mOpenHelper.getWritableDatabase();

    db.beginTransaction();
    try {
      for(int i = 0; i < entries_per_page && (offset+i) < spotId.length; i++) {
        String url = spotId[offset+i];

        ContentValues values = new ContentValues();
        values.put(PRIMARY_KEY_COLUMN_NAME, url);
        // IGNORE keeps an existing row, with its timestamp and activity URL, untouched. New rows
        // get only the url, so their last check-in is NULL.
        SQLiteDatabaseUtil.insertWithOnConflict(db, this.tableName, LAST_CHECKIN_COLUMN_NAME, values, SQLiteDatabase.CONFLICT_IGNORE);
      }
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  /***
   * Remove an item from the visited spots store
   *
   * @param id to be removed
   * @returns number of records deleted
   */
  public synchronized int delete(String id) {
    SQLiteDatabase db = mOpenHelper.getWritableDatabase();
    String[] whereArgs = {id};
    return db.delete(this.tableName, this.primaryKeySelection, whereArgs);
  }

  /***
   * Delete all records associated with this table.
   */
  public synchronized void clear() {
    SQLiteDatabase db = mOpenHelper.getWritableDatabase();
    db.delete(
        this.tableName,
        null,
        null);
  }

  /***
   * Check whether the spot was visited after the given time
   *
   * @param id of the spot
   * @param date time in milliseconds
   */
  public synchronized boolean visitedSince(final String id, long date) {
    SQLiteDatabase db = mOpenHelper.getReadableDatabase();
    String[] whoel = new String[]{id, Long.toString(date)};
    Cursor c = null;
    try {
      // The comparison is strict, so a visit stamped exactly at the given time does not count.
      // Rows with a NULL timestamp never match.
      c = db.query(
          this.tableName,
          this.columns,
          PRIMARY_KEY_COLUMN_NAME + " = ? AND " + LAST_CHECKIN_COLUMN_NAME + " > ?",      // The columns for the WHERE clause
          whoel,       // The values for the WHERE clause
          null,
          null,        // no having
          null         // no sort order
      );

      if (c != null && c.getCount() > 0) {
        c.moveToFirst();
        return true;
      }
      return false;
    } catch (Exception e) {
      Log.e(LOGTAG, String.valueOf(e.getMessage()));
    } finally {
      if (c != null) {
        c.close();
      }
    }
    return false;
  }

  /***
   * Gets when the ID has been last visited
   *
   * @return when the spot ID was last visited
   */
  public synchronized long getVisitedLast(final String id) {
    SQLiteDatabase db = mOpenHelper.getReadableDatabase();
    String[] whoel = new String[]{id};
    Cursor c = null;
    try {
      c = db.query(
          this.tableName,
          this.columns,
          PRIMARY_KEY_COLUMN_NAME + " = ?",      // The columns for the WHERE clause
          whoel,       // The values for the WHERE clause
          null,
          null,        // no having
          null         // no sort order
      );

      if (c != null && c.getCount() > 0) {

        c.moveToFirst();
        // A NULL timestamp reads as 0 here, not as the "not found" value.
        return c.getLong(c.getColumnIndex(LAST_CHECKIN_COLUMN_NAME));
      }
    } catch (Exception e) {
      Log.e(LOGTAG, String.valueOf(e.getMessage()));
    } finally {
      if (c != null) {
        c.close();
      }
    }
    // Long.MIN_VALUE means the id is absent or the query failed, so it sorts before any real
    // timestamp.
    return Long.MIN_VALUE;
  }


  /***
   * Gets the checkin activity associated with the spot ID
   *
   * @return get checkin activity associated with the spot ID
   */
  public synchronized String getActivityUrl(final String id) {
    SQLiteDatabase db = mOpenHelper.getReadableDatabase();
    String[] whoel = new String[]{id};
    Cursor c = null;
    try {
      c = db.query(
          this.tableName,
          this.columns,
          PRIMARY_KEY_COLUMN_NAME + " = ?",      // The columns for the WHERE clause
          whoel,       // The values for the WHERE clause
          null,
          null,        // no having
          null         // no sort order
      );

      if (c != null && c.getCount() > 0) {

        c.moveToFirst();
        return c.getString(c.getColumnIndex(CHECKIN_ACTIVITY_URL_COLUMN_NAME));
      }
    } catch (Exception e) {
      Log.e(LOGTAG, String.valueOf(e.getMessage()));
    } finally {
      if (c != null) {
        c.close();
      }
    }
    // Null covers an absent id, a row without an activity URL, and a query failure alike.
    return null;
  }


}
