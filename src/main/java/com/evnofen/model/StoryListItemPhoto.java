/*
 * A photo row of a story list, built either from a Photo and its Story or from a database cursor,
 * and written back through getContentValues as the base columns plus four photo columns. The Photo
 * constructor and fromCursor fill the same seven fields, so a row saved and read back keeps its
 * values.
 */
package com.evnofen.model;

import android.content.ContentValues;
import android.database.Cursor;

public class StoryListItemPhoto extends StoryListItem {

	long photoId;
	String photoUrl;
	String photoImageUrl;
	String photoLocalImageUrl;

	public StoryListItemPhoto() {

	}

	/**
	 * sortBy comes from the story but createdAt from the photo, so every photo of one story shares
	 * the story's sort key while keeping its own creation time.
	 */
	public StoryListItemPhoto(Photo photo, Story story) {
		super();
		this.storyId = story.getId();
		this.sortBy = story.getSortBy().getTime();
		this.photoId = photo.getId();
		this.photoUrl = photo.getUrl();
		// Of the photo's URL set, only the 320x480 image URL is kept.
		this.photoImageUrl = photo.getPhotoUrlSet().getHighRes320x480();
		this.photoLocalImageUrl = photo.getLocalPhotoFile();
		this.createdAt = photo.getCreatedAt().getTime();
	}


	@Override
	public int getStoryFriendType() {
		// Type code 4 marks these photo rows in the type column.
		return 4;
	}


	@Override
	public ContentValues getContentValues() {
		ContentValues retval = super.getContentValues();
		retval.put("photo_id", this.photoId);
		retval.put("photo_url", this.photoUrl);
		retval.put("photo_image_url", this.photoImageUrl);
		// This column name is spelled in upper case, and fromCursor reads the same spelling, so
		// the two must be changed together.
		retval.put("PHOTO_LOCAL_IMAGE_URL", this.photoLocalImageUrl);

		return retval;
	}

	public static StoryListItemPhoto fromCursor(Cursor cursor) {
		StoryListItemPhoto retVal = new StoryListItemPhoto();
		retVal.storyId = cursor.getString(cursor.getColumnIndex("story_id"));
		retVal.sortBy = cursor.getLong(cursor.getColumnIndex("sort_by"));
		retVal.photoId = cursor.getLong(cursor.getColumnIndex("photo_id"));
		retVal.photoUrl = cursor.getString(cursor.getColumnIndex("photo_url"));
		retVal.photoImageUrl = cursor.getString(cursor.getColumnIndex("photo_image_url"));
		retVal.photoLocalImageUrl = cursor.getString(cursor.getColumnIndex("PHOTO_LOCAL_IMAGE_URL"));
		retVal.createdAt = cursor.getLong(cursor.getColumnIndex("created_at"));
		return retVal;
	}

	@Override
	public int hashCode() {
		// Hashes by photoUrl alone; a null URL gives 0.
		return this.photoUrl != null ? this.photoUrl.hashCode() : 0;
	}

	public long getPhotoId() {
		return photoId;
	}

	public String getPhotoImageUrl() {
		return photoImageUrl;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public String getPhotoLocalImageUrl() {
		return photoLocalImageUrl;
	}
}
