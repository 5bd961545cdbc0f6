package com.evnofen.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.evnofen.database.sqlite.SQLiteDatabaseUtil;
import com.evnofen.model.TaggableFriend;
import com.evnofen.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Provider to go against the SQLite database and persist and cache TaggableFriend items
 */
public class TaggableFriendsProvider {

  /***
   * Logging Tag
   */
  private static final String LOG_TAG = "TaggableFriendsProvider";

  /***
   * Maximum number of entries inserted at one time into SQLite
   */
  private static final int MAX_ENTRIES_PER_INSERTION = 20;

  /***
   * Table name constant
   */
  public static final String TABLE_NAME = "taggable_friends";

  /***
   * An identifier for each row in the table (column)
   */
  public static final String _ID = "_id";

  /***
   * Table column with the first name entry
   */
  public static final String FIRST_NAME = "first_name";

  /***
   * Table column with the last name entry
   */
  public static final String LAST_NAME = "last_name";

  /***
   * Table column with the image URL entry
   */
  public static final String IMAGE_URL = "image_url";

  /***
   * Table column with the URL entry
   */
  public static final String URL = "url";


  /***
   * Facebook ID
   */
  public static final String FBID = "fbid";


  /***
   * Type of Friend
   */
  public static final String TYPE = "type";

  /**
   * Row type for an ordinary friend entry.
   */
  public static final int TYPE_FRIEND = 1;

  /**
   * Row type stored while friend entries are still arriving.
   */
  public static final int TYPE_STILL_RECEIVING = 3;

  /***
   * <code>Columns</code> Is an array of column names to pull
   */
  public static final String[] Columns = {
      _ID,
      FIRST_NAME,
      LAST_NAME,
      IMAGE_URL,
      URL,
      FBID,
      TYPE
  };

  /**
   * Row type for an entry that stands for the state of having no friends.
   */
  public static final int TYPE_NO_FRIENDS = 2;



  /***
   * Singleton Instance
   */
  private static TaggableFriendsProvider instance;

  /***
   * Database Helper to execute various actions in the database
   */
  private DatabaseHelper mOpenHelper;

  /***
   * @param evnofenApp takes in the application context to help get access to the
   *                   database
   */
  public TaggableFriendsProvider(Context evnofenApp) {
    this.mOpenHelper = DatabaseHelper.getInstance(evnofenApp);
  }

  /***
   * Get the singleton instance of TaggableFriendsProvider
   *
   * @param evnofenApp Takes in the application context to help get access to the
   *                   database
   * @return an instance of TaggableFriendsProvider
   */
  public static TaggableFriendsProvider getInstance(Context evnofenApp) {
    // Lazily created and unsynchronized, so two threads calling at once can each build an
    // instance; both share the same DatabaseHelper instance either way.
    if (instance == null) {
      instance = new TaggableFriendsProvider(evnofenApp);
    }
    return instance;
  }

  /***
   * Get a cursor to the Table and return all entries in the DB.
   *
   * @return a cursor pointing to the results of the Table
   */
  public Cursor getTaggableFriends() {
    // A null constraint takes the unfiltered branch, so every row is returned and the null
    // exclusion list is never read.
    return this.getTaggableFriends(null, null);
  }

  /***
   * Get existing TaggableFriend Items in the system
   *
   * @param itemsToFilter  filter to exclude entires in the system
   * @param constranit used to filter results
   * @return a Cursor pointing to a list of results from the SQLite Database
   */
  public synchronized Cursor getTaggableFriends(final CharSequence constranit, List<TaggableFriend> itemsToFilter) {
    // The caller owns the returned cursor and must close it; this method never closes it.
    SQLiteDatabase db = mOpenHelper.getReadableDatabase();
    Cursor cursor;
    // An empty or null constraint returns every row and skips itemsToFilter entirely, so
    // exclusions apply only when searching.
    if (constranit != null && constranit.length() != 0) {

      //Not the most optimal query to execute, however, the first names and last names
      //are stored in separate columns. String matching needs to be executed per token.
      //First token match should be AND with second token, etc.
      final StringTokenizer st = new StringTokenizer(constranit.toString());
      // Each whitespace-separated token must match the first or last name, and all tokens must
      // match. For "ann sm" the clause is ( (first LIKE %ann% OR last LIKE %ann%) AND (first LIKE
      // %sm% OR last LIKE %sm%) ).
      StringBuffer selection = new StringBuffer();
      List<String> selectionArgs = new ArrayList<String>();
      selection.append("( ");
      while (st.hasMoreTokens()) {
        final String token = st.nextToken();
        //First Name or Last Name
        selection.append(" ( "
            + FIRST_NAME + " LIKE ?"
            + " OR "
            + LAST_NAME +  " LIKE ?"
            + " ) ");
        // Two arguments per token, one for each placeholder in the clause above, in the same
        // order. Tokens are bound as arguments, so quotes in them need no escaping, but % and _
        // still act as LIKE wildcards.
        selectionArgs.add("%" + token + "%");
        selectionArgs.add("%" + token + "%");

        //If not last token
        if (st.hasMoreTokens()) {
          selection.append(" AND ");
        }
      }
      // The token group is closed before any exclusions are added, so each AND below applies to
      // the whole name match rather than to the last OR.
      selection.append(" ) ");

      //Append any filters
      if (itemsToFilter != null) {
        for(TaggableFriend tg : itemsToFilter) {

          // A friend with a URL is excluded by URL; otherwise it is excluded by Facebook ID. This
          // mirrors the key choice in delete and remove.
          if (!StringUtil.isNullOrEmpty(tg.getUrl())) {
            // IS NOT also keeps rows whose url column is NULL, which a plain != comparison would
            // drop.
            selection.append(" AND " + URL + " IS NOT ?");
            selectionArgs.add(tg.getUrl());
          } else {
            selection.append(" AND " + FBID + " IS NOT ?");
            selectionArgs.add(String.valueOf(tg.getFBID()));
          }
        }
      }

      // Placeholders and the argument list grow together, two per token and one per exclusion, so
      // their counts always agree.
      cursor = db.query(
          TABLE_NAME,
          Columns,
          selection.toString(),
          selectionArgs.toArray(new String[selectionArgs.size()]), // token and filter arguments
          null,
          null, // no having
          null // no sort order
      );

    } else {
      cursor = db.query(
          TABLE_NAME,
          Columns,
          null, // no selection
          null, // no where arguments
          null,
          null, // no having
          null // no sort order
      );
    }

    return cursor;
  }

  /***
   * Gets the number of persisted TaggableFriend items in the db
   *
   * @return the number of taggable friendnd items in the db
   */
  public synchronized long getNumberTaggableFriends() {
    SQLiteDatabase db = mOpenHelper.getReadableDatabase();
    // Counts every row regardless of type.
    return DatabaseUtils.queryNumEntries(db, TABLE_NAME);
  }

  /***
   * Add some list of TaggableFriends to the internal database
   */
  public void add(TaggableFriend... taggleFriends) {
    if(taggleFriends != null && taggleFriends.length > 0) {
      int entriesPerIteration = MAX_ENTRIES_PER_INSERTION;
      // One batch per 20 entries plus one more. For 45 friends this gives 3 batches covering 0-19,
      // 20-39 and 40-44. For 40 friends it also gives 3, and the last batch inserts nothing
      // because its offset is past the end.
      int iterations = (taggleFriends.length)/(entriesPerIteration) + 1;
      for (int i = 0; i < iterations; i++ ) {
        // Each batch runs in its own transaction, so a failure partway through leaves earlier
        // batches committed.
        this.insertValues(entriesPerIteration, i*MAX_ENTRIES_PER_INSERTION, taggleFriends);
      }
    }
  }

  /***
   * Insert the records into the SQLite db
   *
   * @param entries_per_page how many entries should be inserted at once
   * @param offset gives insight to the offset to begin from the given taggableFriends array
   * @param taggleFriends array of TaggableFriend items
   */
  private synchronized void insertValues(int entries_per_page, int offset, TaggableFriend[] taggleFriends) {
    SQLiteDatabase db = mOpenHelper.getWritableDatabase();

    db.beginTransaction();
    try {
      // The second bound stops the final, shorter batch at the end of the array.
      for(int i = 0; i < entries_per_page && (offset+i) < taggleFriends.length; i++) {
        ContentValues contentValues = taggleFriends[(offset + i)].getContentValues();
        // REPLACE overwrites an existing row that conflicts on a unique key instead of failing the
        // batch.
        SQLiteDatabaseUtil.insertWithOnConflict(db, TABLE_NAME, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
      }
      // Without this call, endTransaction rolls back every insert in the batch.
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  /***
   * Remove an item from the db.
   *
   * @param taggableFriend to be removed
   * @returns number of records deleted
   */
  public synchronized int delete(TaggableFriend taggableFriend) {
    SQLiteDatabase db = mOpenHelper.getWritableDatabase();
    int count;
    // Rows are matched by URL when one is present; only friends without a URL fall back to the
    // Facebook ID.
    if (!StringUtil.isNullOrEmpty(taggableFriend.getUrl())) {
      count = db.delete(TABLE_NAME, URL + " = ?", new String[]{taggableFriend.getUrl()});
    } else {
      count = db.delete(TABLE_NAME, FBID + " = ?", new String[]{taggableFriend.getFBID()});
    }
    return count;
  }

  /***
   * Delete all records associated with this table.
   */
  public synchronized void clear() {
    SQLiteDatabase db = mOpenHelper.getWritableDatabase();
    db.delete(
        TABLE_NAME,
        null,
        null);
  }

  /***
   * Remove a list of TaggableFriendsItems from the internal database
   */
  public void remove(TaggableFriend... taggableFriends) {
    // Not synchronized, unlike the other writers; all deletes share a single transaction, so
    // either every listed friend is removed or none is.
    SQLiteDatabase db = mOpenHelper.getWritableDatabase();
    try {
      db.beginTransaction();
      for (TaggableFriend tg : taggableFriends) {
        if (!StringUtil.isNullOrEmpty(tg.getUrl())) {
          db.delete(TABLE_NAME, URL + " = ?", new String[]{tg.getUrl()});
        } else if (!StringUtil.isNullOrEmpty(tg.getFBID())) {
          db.delete(TABLE_NAME, FBID + " = ?", new String[]{tg.getFBID()});
        }
      }
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

}
