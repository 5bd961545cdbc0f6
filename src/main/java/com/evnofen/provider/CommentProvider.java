/*
 * Reads and writes story comments in the comments table of the shared DatabaseHelper database. Any
 * user attached to a comment is passed on to UserProvider using the same database handle. One
 * instance exists per process via getInstance; the Context given on the first call is kept, and
 * later contexts are ignored. Writes are synchronized on the instance; getCommentsForStory is not.
 */
package com.evnofen.provider;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import com.evnofen.database.sqlite.SQLiteDatabaseUtil;
import com.evnofen.model.Comment;
import com.evnofen.model.SyncState;

import java.util.ArrayList;

public class CommentProvider {


    public static final String TABLE_NAME = "comments";


    public static final String ID = BaseColumns._ID;

    public static final String SYNC_STATE = "sync_state";

    public  static final String STORY_ID="story_id";

    public static final String USER_URL = "user_url";

    public static final String MESSAGE = "message";

    public static final String URL = "url";

    public static final String CREATED_AT = "created_at";


    private static final String LOG_TAG = CommentProvider.class.getSimpleName();
    private static CommentProvider instance;

    private DatabaseHelper mOpenHelper;

    private Context context;

    private CommentProvider(Context context) {
        mOpenHelper = DatabaseHelper.getInstance(context);

        this.context = context;
    }

    public static synchronized CommentProvider getInstance(Context evnofenApp) {
        if (instance == null)
            instance = new CommentProvider(evnofenApp);
        return instance;
    }

    public synchronized void addUpdateComment(Comment comment) {
        addUpdateComment(comment, mOpenHelper.getWritableDatabase());
    }

    /**
     * Uses CONFLICT_REPLACE, so a comment whose row conflicts with an existing one, such as one
     * with the same _id, replaces it instead of failing. The db parameter lets a caller reuse a
     * database handle it already holds.
     */
    public synchronized void addUpdateComment(Comment comment,SQLiteDatabase db) {
        // Insert the comment with the ids
        SQLiteDatabaseUtil.insertWithOnConflict(db, TABLE_NAME, null, comment.getCommentContentValues(),
                SQLiteDatabase.CONFLICT_REPLACE);

        if (comment.getUser() != null)
            // Insert all the users
            UserProvider.getInstance(context).addOrUpdateUser(comment.getUser(), db);

    }

    /**
     * A plain insert with no conflict rule. The row id that insert returns (-1 on failure) is
     * written back into the comment and also returned.
     */
    public synchronized long addNewComment(Comment comment) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // Insert the comment
        Long commentId = db.insert(TABLE_NAME, null, comment.getCommentContentValues());

        // Update the comment with the new id
        comment.setId(commentId);

        if (comment.getUser() != null)
            UserProvider.getInstance(context).addOrUpdateUser(comment.getUser(), db);
      
        return commentId;
    }

    public ArrayList<Comment> getCommentsForStory(String storyId) {

        // Get the current Database
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();

        Cursor c = null;
        ArrayList<Comment> comments = new ArrayList<Comment>();

        try {

            // Selects all columns of the rows with the given story id; the id is bound as an
            // argument rather than concatenated into the SQL.
            c = db.query(TABLE_NAME, null, STORY_ID + " = ?", new String[] {
                storyId
            }, null, null, null);
            c.moveToFirst();
            if (c.moveToFirst()) {
                do {
                    Comment comment = Comment.fromCursor(c, context);
                    comments.add(comment);
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            // Any failure is logged, and the list built so far is returned, so callers get an
            // empty or partial list rather than an exception.
            Log.e(LOG_TAG, String.valueOf(e.getMessage()));
        } finally {
            if (c != null)
                c.close();
        }

        return comments;

    }


    /**
     * Removes only this story's rows whose sync state is SYNCED, leaving rows in other sync states
     * in place; the code is compared as its decimal string.
     */
    public synchronized void deleteSyncedCommentsOfStory(String storyId,
                                                         SQLiteDatabase db) {
        db.delete(
                TABLE_NAME,
                STORY_ID
                        + " = ? AND "
                        + SYNC_STATE + " = ?",
                new String[]{
                        storyId,
                        Integer.toString(SyncState.SYNCED.getCode())
                });
    }


}
