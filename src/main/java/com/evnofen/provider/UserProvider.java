package com.evnofen.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.evnofen.database.sqlite.SQLiteDatabaseUtil;
import com.evnofen.model.User;

/***
 * Provider to provide access to the SQLite Database providing
 * persistence for users
 */
public class UserProvider {

  /***
   * Logging Tag
   */
  private static final String LOG_TAG = "UserProvider";

  /***
   * The Table Name in SQLite
   */
  public static final String TABLE_NAME = "users";

  /***
   * The identifier for a given User (column)
   */
  public static final String ID = "_id";

  /***
   * The first name for a given User (column)
   */
  public static final String FIRSTNAME = "firstname";

  /***
   * The last name for a given User (column)
   */
  public static final String LASTNAME = "lastname";

  /***
   * One's Image URL
   */
  public static final String IMAGEURL = "image_url";


  /**
   * Shared instance, created on first use under the class lock in getInstance.
   */
  private static UserProvider instance;

  private DatabaseHelper mOpenHelper;

  /**
   * Private, so instances can only be obtained through getInstance.
   */
  private UserProvider(Context context) {
    this.mOpenHelper = DatabaseHelper.getInstance(context);
  }

  public synchronized static UserProvider getInstance(Context evnofenApp) {
    if (instance == null) {
      instance = new UserProvider(evnofenApp);
    }

    return instance;
  }

  /***
   * Check if the users table contains the given ID
   *
   * @param id
   * @return true if it contains the ID, false otherwise
   */
  public synchronized boolean contains(final String id) {
    SQLiteDatabase db = mOpenHelper.getReadableDatabase();
    // Single bound argument for the _id placeholder.
    String[] whoel = new String[]{id};
    Cursor c = null;
    try {
      c = db.query(
          TABLE_NAME,
          null,
          ID + " = ?",      // The columns for the WHERE clause
          whoel,            // The values for the WHERE clause
          null,
          null,             // no having
          null              // no sort order
      );

      // Returns true as soon as any matching row exists; the row contents are not read.
      if (c != null && c.getCount() > 0) {
        c.moveToFirst();
        return true;
      }
      return false;
    } catch (Exception e) {
      Log.e(LOG_TAG, String.valueOf(e.getMessage()));
    } finally {
      if (c != null) {
        c.close();
      }
    }
    return false;
  }

  /***
   * Get User by the given ID
   *
   * @param id Constant User ID
   * @Returns User that is retrieved from the database
   */
  public User getUserByURL(final String id) {
    Cursor cursor = null;
    try {
      SQLiteDatabase database = mOpenHelper.getReadableDatabase();
      cursor = database.query(
          TABLE_NAME,
          null, // all columns
          ID + " = ?", // Which column to filter
          new String[]{id}, // Given args to fill in with filter
          null, // no grouping
          null, // no filtering on rows
          null // no sort order
      );
      // Only the first matching row is used; null is returned when there is no match or the query
      // fails.
      if (cursor.moveToFirst()) {
        return User.fromCursor(cursor);
      }
    } catch (Exception e) {
      Log.e(LOG_TAG, String.valueOf(e.getMessage()));
    } finally {
      // The cursor is closed before returning, so the User is built from it before that happens.
      if (cursor != null) {
        cursor.close();
      }
    }
    return null;
  }

  /***
   * Add or update the User Object provided.
   *
   * @param newUser new user object to be persisted if it does not exist.
   *                If, existing, it will be updated
   */
  public void addOrUpdateUser(final User newUser) {
    SQLiteDatabase writableDatabase = mOpenHelper.getWritableDatabase();
    // Each call writes on its own, outside any caller transaction.
    this.addOrUpdateUser(newUser, writableDatabase);
  }


  /***
   * Add or update the User Object provided.
   *
   * @param newUser        new user object to be persisted if it does not exist.
   *                       If, existing, it will be updated
   * @param openTransation database to write the user into
   */
  public void addOrUpdateUser(User newUser, SQLiteDatabase openTransation) {
    try {
      ContentValues contentValues = newUser.getContentValues();
      // REPLACE makes this an upsert: a row with the same key is removed and the new values
      // inserted.
      SQLiteDatabaseUtil.insertWithOnConflict(openTransation, TABLE_NAME, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
    } catch (Exception e) {
      Log.e(LOG_TAG, String.valueOf(e.getMessage()));
    }
  }


}
