/*
 * A story row for a story shown with one user: it keeps the first user's name and image and, when
 * the story has comments, the comment returned by getFirstCommentIfSingleUser. It is built from a
 * Story or from a cursor, writes one extra column for that comment, and has type code 3.
 */
package com.evnofen.model;

import android.content.ContentValues;
import android.database.Cursor;

public class StoryListItemStorySingleUser extends StoryListItemStory {

	String firstPersonComment;

	public StoryListItemStorySingleUser() {
	}

	/**
	 * Reads user 0 with no size check, so the story needs at least one user.
	 */
	public StoryListItemStorySingleUser(Story storyObj) {
		this.storyId = storyObj.getId();
		this.sortBy = storyObj.getSortBy().getTime();
		this.spotName = storyObj.getSpot().getName();
		this.spotImageUrl = storyObj.getSpot().getListImageUrl();
		this.address = storyObj.getSpot().getAddress().toString();

		this.createdAt = storyObj.getCreatedAt().getTime();

		this.user1Name = storyObj.getUsers().get(0).getFirstName();
		this.user1ImageUrl = storyObj.getUsers().get(0).getImageUrl();

		// numTotalUsers keeps the real size of the user list even though numExtraUsers is fixed at
		// 0 here.
		this.numTotalUsers = storyObj.getUsers().size();
		this.numComments = storyObj.getCommentCount();
		this.numExtraUsers = 0;
		this.numComments = storyObj.getCommentCount();
		// With no comments the field stays null, and getContentValues then writes null to
		// single_user_first_comment.
		if (this.numComments > 0) {
			this.firstPersonComment = storyObj.getFirstCommentIfSingleUser();
		}
	}

	@Override
	public ContentValues getContentValues() {
		ContentValues values = super.getContentValues();

		values.put("single_user_first_comment", this.firstPersonComment);
		return values;
	}

	@Override
	public int getStoryFriendType() {
		return 3;
	}

	/**
	 * Reads back each column getContentValues writes except type, which this class fixes at 3.
	 */
	public static StoryListItemStorySingleUser fromCursor(Cursor cursor) {
		StoryListItemStorySingleUser retVal = new StoryListItemStorySingleUser();
		retVal.storyId = cursor.getString(cursor.getColumnIndex("story_id"));
		retVal.sortBy = cursor.getLong(cursor.getColumnIndex("sort_by"));
		retVal.spotName = cursor.getString(cursor.getColumnIndex("spot_name"));
		retVal.spotImageUrl = cursor.getString(cursor.getColumnIndex("spot_image_url"));
		retVal.createdAt = cursor.getLong(cursor.getColumnIndex("created_at"));
		retVal.address = cursor.getString(cursor.getColumnIndex("address"));

		retVal.user1Name = cursor.getString(cursor.getColumnIndex("user_1_name"));
		retVal.user1ImageUrl = cursor.getString(cursor.getColumnIndex("user_1_image_url"));

		retVal.numExtraUsers = cursor.getInt(cursor.getColumnIndex("num_users"));
		retVal.numComments = cursor.getInt(cursor.getColumnIndex("num_comments"));
		retVal.firstPersonComment = cursor.getString(cursor.getColumnIndex("single_user_first_comment"));
		retVal.numTotalUsers = cursor.getInt(cursor.getColumnIndex("num_total_users"));

		retVal.sortBy = cursor.getLong(cursor.getColumnIndex("sort_by"));

		return retVal;
	}

	public String getFirstPersonComment() {
		return firstPersonComment;
	}

}
