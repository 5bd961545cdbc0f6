/*
 * Reads and writes the story_users table, which links user URLs to story ids. Stories, users and
 * callers reach it through one shared instance. Links are added with replace-on-conflict, and can
 * be removed one at a time or all at once for a story, while the user rows themselves stay. It
 * also reads the full user rows linked to a story.
 */
package com.evnofen.provider;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.evnofen.database.sqlite.SQLiteDatabaseUtil;
import com.evnofen.model.StoryUser;
import com.evnofen.model.User;

import java.util.ArrayList;

public class StoryUserProvider {
	private static  String LOG_TAG = "StoryUserProvider";

	/**
	 * Table and column names are public so other providers can query story_users directly.
	 */
	public static final String TABLE_NAME = "story_users";
	public static final String STORY_ID = "story_id";
	public static final String USER_ID = "user_id";
	private static StoryUserProvider instance;

	private DatabaseHelper mOpenHelper;
	private final Context mContext;

	public StoryUserProvider(Context context) {
		mContext = context;
		mOpenHelper = DatabaseHelper.getInstance(context);
	}

    public static synchronized StoryUserProvider getInstance(Context context) {
        if (instance == null) {
            instance = new StoryUserProvider(context);
        }
        return instance;
    }
	
	/**
	 * The subquery gathers the user ids linked to the story, and the outer query returns their
	 * user rows. The list is empty when there are no links or the query throws.
	 */
	public ArrayList<User> getAllUserForStory(String storyUrl) {
		StringBuilder sqlQuery = new StringBuilder();
		ArrayList<User> users = new ArrayList<User>();
		sqlQuery.append("select users.* from users where _id IN (select " + USER_ID + " from " + TABLE_NAME + " where "+STORY_ID +" = ?)");
		Cursor c = null;
		try {
			SQLiteDatabase db = mOpenHelper.getReadableDatabase();
			c = db.rawQuery(sqlQuery.toString(), new String[]{storyUrl});
			if (c.moveToFirst()) {
				do{
					User user = User.fromCursor(c);
					users.add(user);
				}while (c.moveToNext());
					
			}
		} catch (Exception ex) {
			Log.e(LOG_TAG, String.valueOf(ex.getMessage()));
		} finally {
			if (c != null) c.close();
		}
		return users;
	}

	public void addStoryUser(User friend, String storyUrl) {
		addOrUpdateUser(friend, storyUrl);
	}
	
	private void addOrUpdateUser(User user, String storyUrl) {
		insertOrUpdate(new StoryUser(user.getUrl(), storyUrl));
	}

	/**
	 * Uses this provider's own writable database, not a handle passed in by a caller.
	 * CONFLICT_REPLACE means adding an existing link overwrites it instead of failing.
	 */
	private void insertOrUpdate(StoryUser user) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		SQLiteDatabaseUtil.insertWithOnConflict(db, TABLE_NAME, null, user.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
	}
	
	/**
	 * Returns true only when at least one link row was deleted; a failure is logged and gives
	 * false.
	 */
	public boolean removeUsersStoryAssociation(User user, String storyId) {
		int rowsAff = 0;
		try {
			SQLiteDatabase db = mOpenHelper.getWritableDatabase();
			rowsAff = db.delete(TABLE_NAME, StoryUserProvider.USER_ID +" = ? AND "+StoryUserProvider.STORY_ID+" = ?", new String[]{user.getUrl(), storyId});
		} catch (Exception ex) {
			Log.e(LOG_TAG, String.valueOf(ex.getMessage()));
		}
		return rowsAff > 0 ;
	}

	/**
	 * Runs on the caller's database handle, so it joins any transaction open there. Exceptions are
	 * not caught here.
	 */
	public void deleteUserStoryRelationsOfStory(String storyId, SQLiteDatabase db) {
		db.delete(TABLE_NAME, "story_id = ?", new String[]{storyId});
	}

}
