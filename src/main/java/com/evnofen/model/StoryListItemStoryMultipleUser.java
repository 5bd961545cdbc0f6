/*
 * A story row for stories with several users, keeping the names and images of up to four of them
 * plus counts of the rest and of all users. It is built from a Story, written by getContentValues,
 * and read back by fromCursor, which restores every written column except type. The private
 * no-argument constructor is called only from fromCursor. Type code 2.
 */
package com.evnofen.model;

import android.content.ContentValues;
import android.database.Cursor;

public class StoryListItemStoryMultipleUser extends StoryListItemStory {

	String user2Name;
	String user2ImageUrl;
	String user3Name;
	String user3ImageUrl;
	String user4Name;
	String user4ImageUrl;

	private StoryListItemStoryMultipleUser() {
	}

	/**
	 * Reads user 0 with no size check, so the story must have at least one user.
	 */
	public StoryListItemStoryMultipleUser(Story story) {
		this.storyId = story.getId();
		this.sortBy = story.getSortBy().getTime();
		this.spotName = story.getSpot().getName();
		this.spotImageUrl = story.getSpot().getListImageUrl();
		// The address is stored as the string form of the spot's address object.
		this.address = story.getSpot().getAddress().toString();
		this.createdAt = story.getCreatedAt().getTime();
		this.numComments = story.getCommentCount();
		this.user1Name = story.getUsers().get(0).getFirstName();
		this.user1ImageUrl = story.getUsers().get(0).getImageUrl();
		// extra users are those beyond the ones shown by name
		this.numExtraUsers = story.getUsers().size() - 1;
		// Each later block overwrites numExtraUsers with the user count minus the slots filled so
		// far, so the last block that runs decides it: 1 user gives 0, 3 users give 3-3=0, 6 users
		// give 6-4=2.
		if (story.getUsers().size() > 1) {
			this.user2Name = story.getUsers().get(1).getFirstName();
			this.user2ImageUrl = story.getUsers().get(1).getImageUrl();
			this.numExtraUsers = story.getUsers().size() - 2;
		}

		if (story.getUsers().size() > 2) {
			this.user3Name = story.getUsers().get(2).getFirstName();
			this.user3ImageUrl = story.getUsers().get(2).getImageUrl();
			this.numExtraUsers = story.getUsers().size() - 3;
		}
		// Users past the fourth are not stored by name; they show only through numExtraUsers and
		// numTotalUsers.
		if (story.getUsers().size() > 3) {
			this.user4Name = story.getUsers().get(3).getFirstName();
			this.user4ImageUrl = story.getUsers().get(3).getImageUrl();
			this.numExtraUsers = story.getUsers().size() - 4;
		}

		// Total covers every user, including the four named ones.
		this.numTotalUsers = story.getUsers().size();
	}

	@Override
	public int getStoryFriendType() {
		return 2;
	}

	@Override
	public ContentValues getContentValues() {
		ContentValues values = super.getContentValues();

		// Slots a story did not fill are null and are written as null columns.
		values.put("user_2_name", this.user2Name);
		values.put("user_2_image_url", this.user2ImageUrl);
		values.put("user_3_name", this.user3Name);
		values.put("user_3_image_url", this.user3ImageUrl);
		values.put("user_4_name", this.user4Name);
		values.put("user_4_image_url", this.user4ImageUrl);
		return values;
	}

	public String getUser2ImageUrl() {
		return user2ImageUrl;
	}

	public String getUser2Name() {
		return user2Name;
	}

	public String getUser3ImageUrl() {
		return user3ImageUrl;
	}

	public String getUser3Name() {
		return user3Name;
	}

	public String getUser4ImageUrl() {
		return user4ImageUrl;
	}

	public String getUser4Name() {
		return user4Name;
	}

	/**
	 * The type column is not read; this class fixes the type itself.
	 */
	public static StoryListItemStoryMultipleUser fromCursor(Cursor cursor) {
		StoryListItemStoryMultipleUser retVal = new StoryListItemStoryMultipleUser();
		retVal.storyId = cursor.getString(cursor
				.getColumnIndex("story_id"));
		retVal.sortBy = cursor.getLong(cursor
				.getColumnIndex("sort_by"));
		retVal.spotName = cursor.getString(cursor
				.getColumnIndex("spot_name"));
		retVal.spotImageUrl = cursor.getString(cursor
				.getColumnIndex("spot_image_url"));
		retVal.createdAt = cursor.getLong(cursor
				.getColumnIndex("created_at"));
		retVal.address = cursor.getString(cursor
				.getColumnIndex("address"));

		retVal.user1Name = cursor.getString(cursor
				.getColumnIndex("user_1_name"));
		retVal.user1ImageUrl = cursor.getString(cursor
				.getColumnIndex("user_1_image_url"));
		// Restored from num_users, the column getContentValues fills from numExtraUsers.
		retVal.numExtraUsers = cursor.getInt(cursor
				.getColumnIndex("num_users"));
		retVal.numComments = cursor.getInt(cursor
				.getColumnIndex("num_comments"));

		retVal.user2Name = cursor.getString(cursor
				.getColumnIndex("user_2_name"));
		retVal.user2ImageUrl = cursor.getString(cursor
				.getColumnIndex("user_2_image_url"));

		retVal.user3Name = cursor.getString(cursor
				.getColumnIndex("user_3_name"));
		retVal.user3ImageUrl = cursor.getString(cursor
				.getColumnIndex("user_3_image_url"));

		retVal.user4Name = cursor.getString(cursor
				.getColumnIndex("user_4_name"));
		retVal.user4ImageUrl = cursor.getString(cursor
				.getColumnIndex("user_4_image_url"));
		retVal.numTotalUsers = cursor.getInt(cursor
				.getColumnIndex("num_total_users"));
		return retVal;
	}
}
