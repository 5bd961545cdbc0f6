/*
 * Reads and writes rows of the "photos" table through a shared DatabaseHelper, with one lazily
 * created instance and most methods synchronized on it. addUpdatePhoto is the single write path
 * for whole photos. When no id is given, it resolves the row id by url or photo key and cancels a
 * pending upload notification for a matched keyed photo. It then updates or inserts and stores the
 * id back on the Photo. Other methods fetch photos by id, url or story, delete a story's synced
 * photos, and patch upload progress, sync state or the photo key of one row.
 */
package com.evnofen.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.evnofen.EvnofenApp;
import com.evnofen.model.Photo;
import com.evnofen.model.SyncState;
import com.evnofen.service.PhotoUploadService;
import com.evnofen.util.StringUtil;

import java.util.ArrayList;

public class PhotoProvider {
    public static final String PHOTO_LOWRES320x480    = "lowRes320480";
    public static final String PHOTO_HIGHRES320x480   = "highRes320480";
    public static final String PHOTO_SQUARE_100       = "square_100";
    public static final String PHOTO_SQUARE_75        = "square_75";
    public static final String PHOTO_SQUARE_50        = "square_50";
    public static final String PHOTO_SQUARE_10        = "square_10";
    /**
     * Column names used in this class's queries; ID is the row id column that every single-row
     * update and lookup here matches.
     */
    public static final String URL                    = "url";
    public static final String ID                     = "_id";
    public static final String STORY_ID               = "story_id";
    public static final String LOCAL_PHOTO_FILE       = "local_photo_file";
    public static final String BITMAP_URI             = "bitmap_uri";
    public static final String SYNC_STATE             = "sync_state";
    public static final String UPLOAD_PROGRESS        = "upload_progress";
    public static final String CAMERA_ORIENTATION     = "orientation";
    public static final String WIDTH                  = "width";
    public static final String HEIGHT                 = "height";
    public static final String SPOT_URL               = "spot_url";
    public static final String MORE_PHOTOS            = "more_photos";
    public static final String USER_URL               = "user_url";
    public static final String CREATED_AT             = "created_at";
    public static final String PHOTO_KEY              = "photo_key";
    public static final String TABLE_NAME             = "photos";

    private static final String LOG_TAG = "PhotoProvider";

    private DatabaseHelper mOpenHelper;
    private        Context context;

    private static PhotoProvider instance = null;


    private PhotoProvider(final Context evnofenApp) {
        mOpenHelper = DatabaseHelper.getInstance(evnofenApp);
        context = evnofenApp;
    }


    /**
     * Synchronized, so concurrent first calls create one instance; the Context from the first call
     * is kept.
     */
    public static synchronized PhotoProvider getInstance(final Context evnofenApp) {
        if(instance == null) {
            instance = new PhotoProvider(evnofenApp);
        }
        return instance;
    }

    /**
     * Passing -1 makes addUpdatePhoto search for an existing row before deciding to insert.
     */
    public synchronized long addPhoto(final Photo photo) {
        return addUpdatePhoto(photo, -1, mOpenHelper.getWritableDatabase());
    }

    /**
     * Takes the caller's database so the write can join a transaction the caller has open.
     */
    public synchronized long addPhoto(final Photo photo, final SQLiteDatabase db) {
        return addUpdatePhoto(photo, -1, db);
    }

    public synchronized long addUpdatePhoto(final Photo photo, long photoID) {
        return addUpdatePhoto(photo, photoID, mOpenHelper.getWritableDatabase());
    }

    /**
     * Only a negative photoID triggers the lookup. A positive one updates that row directly, while
     * 0 skips both lookup and update and inserts a new row. On insert failure
     * SQLiteDatabase.insert returns -1, which is then set as the photo id.
     */
    public synchronized long addUpdatePhoto(final Photo photo, long photoID, final SQLiteDatabase db) {
        if (photoID < 0) {
            photoID = getExisitingPhotoID(photo.getUrl(), photo.getPhotoKey());
            if (!StringUtil.isNullOrEmpty(photo.getPhotoKey())) {
                if (photoID > 0) {
                    final EvnofenApp app = (EvnofenApp) context.getApplicationContext();
                    // Runs for a match by either url or key; the row id, narrowed to int, is
                    // passed as the notification id.
                    PhotoUploadService.cancelPhotoNotification(app, (int)photoID);
                }
            }
        }
        if (photoID > 0) {
            db.update(TABLE_NAME, photo.getPhotoContentValues(), ID + " = " + photoID, null);
            photo.setId(photoID);
        } else {
            photoID = db.insert(TABLE_NAME, null, photo.getPhotoContentValues());
            photo.setId(photoID);
        }
        return photoID;
    }

    /**
     * With a non-empty key, a row matching either the url or the key counts, and the first row
     * returned wins when the two match different rows. Without a key only the url is compared.
     * Returns -1 when nothing matches or the query fails.
     */
    private long getExisitingPhotoID(final String photoUrl, final String photoKey) {
        Cursor cursor = null;
        final StringBuilder sqlQuery = new StringBuilder();
        final String[] selectionArgs;
        if (!StringUtil.isNullOrEmpty(photoKey)) {
            sqlQuery.append("select "+ID+" from "+TABLE_NAME+" where "+URL+" = ? OR "+PHOTO_KEY+" = ?;");
            selectionArgs = new String[] { String.valueOf(photoUrl), photoKey };
        } else {
            sqlQuery.append("select "+ID+" from "+TABLE_NAME+" where "+URL+" = ?;");
            selectionArgs = new String[] { String.valueOf(photoUrl) };
        }
        final SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        try {
          cursor = db.rawQuery(sqlQuery.toString(), selectionArgs);
          if (cursor.moveToFirst()) {
              return cursor.getLong(cursor.getColumnIndex(ID));
          }
        } catch (final Exception e) {
            Log.e(LOG_TAG, String.valueOf(e.getMessage()));
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return -1;
    }

    /**
     * Returns a photo only when exactly one row matches, and null otherwise or on a query failure.
     */
    public Photo getPhoto(final long id) {
        Cursor cursor = null;
        final SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        try {
          cursor = db.query(TABLE_NAME, null, ID
                            + " = " + id, null, null, null, null);
            cursor.moveToFirst();
          if (cursor.getCount() == 1) {
            return Photo.fromCursor(cursor, context);
          }
        } catch (final Exception e) {
            Log.e(LOG_TAG, String.valueOf(e.getMessage()));
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    /**
     * Same single-match rule as the id lookup, keyed by url; more than one row with this url
     * yields null.
     */
    public Photo getPhoto(final String photoUrl) {
        Cursor cursor = null;
        final SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        try {
          cursor = db.query(TABLE_NAME, null, URL
                            + " = ?", new String[] { String.valueOf(photoUrl) }, null, null, null);
            cursor.moveToFirst();
          if (cursor.getCount() == 1) {
            return Photo.fromCursor(cursor, context);
          }
        } catch (final Exception e) {
            Log.e(LOG_TAG, String.valueOf(e.getMessage()));
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    /**
     * Returns every photo of the story in query order. The list is empty on no match, and after a
     * failure it holds the rows read so far.
     */
    public synchronized ArrayList<Photo> getPhotosForStory(final String storyId) {
        Cursor cursor = null;
        final SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        final ArrayList<Photo> result = new ArrayList<Photo>();
        try {
            cursor = db.query(TABLE_NAME, null, STORY_ID + " = ?",
                    new String[] {storyId}, null, null, null);
            if (cursor.moveToFirst()) {
                do {
                    result.add(Photo.fromCursor(cursor, context));
                } while (cursor.moveToNext());
            }
        } catch (final Exception e) {
            Log.e(LOG_TAG, String.valueOf(e.getMessage()));
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return result;
    }

    /**
     * Removes only rows of the story whose sync state is SYNCED, leaving pending ones; runs on the
     * caller's database so it can share its transaction.
     */
    public synchronized void deleteSyncedPhotosOfStory(final String storyId, final SQLiteDatabase db) {
        db.delete(TABLE_NAME, STORY_ID + " = ? AND " + SYNC_STATE + " = ?",
                new String[] {storyId, Integer.toString(SyncState.SYNCED.getCode())});
    }

    /**
     * Writes progress and sync state together in one update of the row with this id; an unknown id
     * changes nothing.
     */
    public synchronized void updatePhotoProgress(final long id,
                                                 final int progress,
                                                 final int syncState) {
        final SQLiteDatabase database = mOpenHelper.getWritableDatabase();
        final ContentValues cv = new ContentValues();
        cv.put(UPLOAD_PROGRESS, progress);
        cv.put(SYNC_STATE, syncState);
        database.update(TABLE_NAME, cv, ID + " = " + id, null);
    }

    /**
     * Replaces only the photo key column; later getExisitingPhotoID calls can then match this row
     * by key.
     */
    public synchronized void updatePhotoKey(final long id, final String photoKey) {
        final SQLiteDatabase database = mOpenHelper.getWritableDatabase();
        final ContentValues cv = new ContentValues();
        cv.put(PHOTO_KEY, photoKey);
        database.update(TABLE_NAME, cv, ID + " = " + id, null);
    }

}
