/*
 * Links one user to one story as a row of story_id and user_id, built from two ids or from a
 * cursor and written back by getContentValues.
 */
package com.evnofen.model;

import android.content.ContentValues;
import android.database.Cursor;

public class StoryUser {
	private String userUrl;
	private String storyId;

	private StoryUser() {
	}

	public StoryUser(String userId, String storyId) {
		// The user id is kept in userUrl and written to the user_id column.
		this.userUrl =  userId;
		this.storyId = storyId;
	}

	public static StoryUser fromCursor(Cursor cursor) {
		StoryUser storyUser = new StoryUser();
		storyUser.storyId = cursor.getString(cursor.getColumnIndex("story_id"));
		storyUser.userUrl = cursor.getString(cursor.getColumnIndex("user_id"));
		return storyUser;
	}

	public ContentValues getContentValues() {
		ContentValues user = new ContentValues();
		user.put("story_id", this.storyId);
		user.put("user_id", this.userUrl);
		return user;
	}
}
