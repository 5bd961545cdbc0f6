/*
 * Stores push notifications in the "notifications" table through a shared DatabaseHelper, using
 * one process-wide instance whose public methods are synchronized on it. Readers list rows newest
 * first by created_at and count rows by read flag and type. add writes batches in transactions of
 * up to 20. Where a row with the same url already exists, add updates it instead of adding a
 * second one. It then trims the table to the 50 newest rows and updates the application title bar.
 * addNotification inserts a single row and broadcasts the added notification.
 */
package com.evnofen.provider;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.evnofen.EvnofenApp;
import com.evnofen.R;
import com.evnofen.database.sqlite.SQLiteDatabaseUtil;
import com.evnofen.model.EvnofenNotification;
import com.evnofen.util.DatabaseUtils;

import java.util.ArrayList;
import java.util.List;

public class NotificationsProvider {

    public static final String INTENT_ACTION_NOTIFICATIONS_UPDATED = "com.evnofen.notifications.updated";
    /**
     * Action of the broadcast sent by addNotification after each insert, carrying the notification
     * under the extra "EVNOFEN_NOTIFICATION".
     */
    public static final String INTENT_ACTION_NOTIFICATION_ADDED = "com.evnofen.notification.added";

    private static final String LOG_TAG = "NotificationsProvider";
    public static final String TABLE_NAME = "notifications";

    private final Context       context;
    private       DatabaseHelper mOpenHelper;
    private static NotificationsProvider instance = null;

    /**
     * Upper bound on rows kept after add; trimNotifications deletes older rows beyond it.
     */
    private static final int MAX_NUMBER_NOTIFICATIONS = 50;
    /**
     * Batch size for add: each transaction in insertValues writes at most this many notifications.
     */
    private static final int MAX_ENTRIES_PER_INSERTION = 20;

    private NotificationsProvider(final Context evnofenApp) {
        context = evnofenApp;
        mOpenHelper = DatabaseHelper.getInstance(evnofenApp);
    }

    /**
     * Creates the instance on the first call and keeps the Context given then; later calls ignore
     * their argument.
     */
    public static NotificationsProvider getInstance(final Context evnofenApp) {
        if(instance == null) {
            instance = new NotificationsProvider(evnofenApp);
        }
        return instance;
    }

    /**
     * Maps each row through EvnofenNotification.fromCursor, newest created_at first. The list is
     * empty, never null, when the table is empty. An exception is logged and stops reading, so
     * rows read before it stay in the list.
     */
    public synchronized List<EvnofenNotification> getAllNotifications() {
        final SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        Cursor cursor = null;
        final List<EvnofenNotification> result = new ArrayList<EvnofenNotification>();
        try {
            cursor = db.query(TABLE_NAME, null, null, null, null, null,
                              "created_at DESC");
            if ((cursor != null) && (cursor.getCount() > 0)) {
                while (cursor.moveToNext()) {
                    final EvnofenNotification notification = EvnofenNotification.fromCursor(cursor);
                    result.add(notification);
                }
            }
        } catch (final Exception e) {
            Log.e(LOG_TAG, String.valueOf(e.getMessage()));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Counts rows whose read flag is 0 across all types; the typed counters below add a type
     * filter to the same condition.
     */
    public synchronized long getNumberOfUnreadPushNotifications() {
        return DatabaseUtils.queryNumEntries(mOpenHelper.getReadableDatabase(), TABLE_NAME,
                                             "read = 0", null);
    }

    public synchronized long getNumberOfUnreadCommentPushNotifications() {
        return DatabaseUtils.queryNumEntries(mOpenHelper.getReadableDatabase(), TABLE_NAME,
                                             "read = 0 AND type = 3",
                                             null);
    }

    public synchronized long getNumberOfUnreadPhotoPushNotifications() {
        return DatabaseUtils.queryNumEntries(mOpenHelper.getReadableDatabase(), TABLE_NAME,
                                             "read = 0 AND type = 2",
                                             null);
    }

    public synchronized long getNumberOfUnreadUserTaggingPushNotifications() {
        return DatabaseUtils.queryNumEntries(mOpenHelper.getReadableDatabase(), TABLE_NAME,
                                             "read = 0 AND type = 1",
                                             null);
    }

    public synchronized long getNumberOfAllPushNotifications() {
        return DatabaseUtils.queryNumEntries(mOpenHelper.getReadableDatabase(), TABLE_NAME, null, null);
    }


    /**
     * Sets read to 1 on every row, so every unread counter above returns 0 afterwards.
     */
    public synchronized void markRead() {
        final ContentValues values = new ContentValues();
        values.put("read", 1);
        mOpenHelper.getWritableDatabase().update(TABLE_NAME, values, null, null);
    }

    public synchronized void markRead(final Long id) {
        final ContentValues values = new ContentValues();
        values.put("read", 1);
        mOpenHelper.getWritableDatabase().update(TABLE_NAME, values, "id = " + id, null);
    }

    /**
     * Inserts one row, with type as the null-column hack, and returns the new row id, or -1 when
     * the insert fails. The broadcast is sent in either case. Unlike add, this path does no url
     * match, type filter or trimming.
     */
    public synchronized long addNotification(final EvnofenNotification notification) {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        final ContentValues values = notification.getContentValues();
        final long result = db.insert(TABLE_NAME, "type", values);
        final Intent addedNotification = new Intent(INTENT_ACTION_NOTIFICATION_ADDED);
        addedNotification.putExtra("EVNOFEN_NOTIFICATION", notification);
        context.sendBroadcast(addedNotification);
        return result;
    }

    public synchronized void add(final EvnofenNotification... evnofenNotfications) {
        if ((evnofenNotfications != null) && (evnofenNotfications.length > 0)) {
            final int entries_per_page = MAX_ENTRIES_PER_INSERTION;
            // Runs length / 20 + 1 passes at offsets 0, 20, 40 and so on. For 45 items the passes
            // write 20, 20 and 5. For exactly 40, the third pass stops before its first item and
            // commits an empty transaction.
            for (int i = 0; i < evnofenNotfications.length / entries_per_page + 1; i++) {
                insertValues(entries_per_page, i * entries_per_page, evnofenNotfications);
            }
            // Trimming runs after all batches, so the table can exceed 50 rows until this point.
            final long numberOfNotifications = getNumberOfAllPushNotifications();
            if (numberOfNotifications > MAX_NUMBER_NOTIFICATIONS) {
                trimNotifications(MAX_NUMBER_NOTIFICATIONS);
            }
            ((EvnofenApp) context.getApplicationContext()).updateTitleBar(context.getString(R.string.you_have_x_new_evnofen_notifications, "" + (evnofenNotfications.length)));
        }
    }
    
    /**
     * Writes up to entries_per_page notifications starting at offset in one transaction. If any
     * step throws, endTransaction runs without setTransactionSuccessful and the whole batch is
     * rolled back.
     */
    private synchronized void insertValues(final int entries_per_page,
                                           final int offset,
                                           final EvnofenNotification[] evnofenNotfications) {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (int i = 0; ((i < entries_per_page) && (offset + i < evnofenNotfications.length)); i++) {
                final int type = evnofenNotfications[offset + i].getType();
                final String url = evnofenNotfications[offset + i].getUrl();
                // Looked up through a readable handle while the transaction is open; -1 means no
                // row has this url.
                final long old_notification_id = getNotificationIdByURL(url);
                if (old_notification_id != -1) {
                    // sync notification
                    final ContentValues values = evnofenNotfications[offset + i].getContentValues();
                    // A matching url is updated whatever the new type, so the type filter below
                    // applies only to new rows.
                    db.update(TABLE_NAME, values, "id = " + old_notification_id, null);
                } else {
                    // insert notification
                    if ((type == 3) ||
                        (type == 2) ||
                        (type == 1) ||
                        (type == 5)) {
                        final ContentValues values = evnofenNotfications[offset + i].getContentValues();
                        SQLiteDatabaseUtil.insertWithOnConflict(db, TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_IGNORE);
                    }
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }


    /**
     * Returns the id of the first row whose url equals the argument, or -1 when none matches or
     * the query fails. A null url is bound as the string "null".
     */
    private synchronized long getNotificationIdByURL(final String url) {
        Cursor cursor = null;
        final StringBuilder sqlQuery = new StringBuilder();
        sqlQuery.append("select id from " + TABLE_NAME + " where url = ?;");
        try {
            final SQLiteDatabase db = mOpenHelper.getReadableDatabase();
            cursor = db.rawQuery(sqlQuery.toString(), new String[] { String.valueOf(url) });
            if (cursor.moveToFirst()) {
                return cursor.getLong(cursor.getColumnIndex("id"));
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
     * Keeps the maxRemain newest rows by reading created_at in descending order and deleting every
     * row at or before the value at position maxRemain. With 53 rows and maxRemain 50, position 50
     * is the 51st newest, so rows 51 to 53 go. A newer row sharing that created_at is removed too,
     * so fewer than maxRemain can remain.
     */
    private synchronized void trimNotifications(final int maxRemain) {
        Cursor cursor = null;
        try {
            final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
            final StringBuilder sqlQuery = new StringBuilder();
            sqlQuery.append("select created_at from " + TABLE_NAME +
                            " order by created_at desc");
            cursor = db.rawQuery(sqlQuery.toString(), null);
            if (cursor.getCount() > maxRemain) {
                cursor.moveToPosition(maxRemain);
                final long oldestCreatedAt = cursor.getLong(cursor.getColumnIndex("created_at"));
                final int removingCount = db.delete(TABLE_NAME,
                                                    "created_at <= " 
                                                    + oldestCreatedAt,
                                                    null);
                Log.i(LOG_TAG, "Removed " + removingCount + " old notifications");
            }
        } catch (final Exception e) {
            Log.e(LOG_TAG, String.valueOf(e.getMessage()));
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Deletes every row whose url matches any given item in one transaction, so a failure on one
     * delete rolls back all of them; an empty list commits nothing.
     */
    public synchronized void removeNotificationsByUrl(final ArrayList<EvnofenNotification> deletedItems) {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        try {
            db.beginTransaction();
            for (final EvnofenNotification notification : deletedItems) {
                db.delete(TABLE_NAME, "url = ?",
                      new String[] { notification.getUrl() });
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

}
