/*
 * A photo row that also carries how many more photos its story has, stored in the num_extra_photos
 * column on top of the parent's columns. It is built from a Photo and Story or from a cursor, and
 * has type code 5.
 */
package com.evnofen.model;

import android.content.ContentValues;
import android.database.Cursor;

public class StoryListItemPhotoWithIndicator extends StoryListItemPhoto {

	int numAdditonalPhotos;

	public StoryListItemPhotoWithIndicator() {

	}

	/**
	 * Unlike the parent constructor, this one does not set photoLocalImageUrl, so it stays null.
	 */
	public StoryListItemPhotoWithIndicator(Photo photo, Story story) {
		super();
		this.storyId = story.getId();
		this.sortBy = story.getSortBy().getTime();
		this.photoId = photo.getId();
		this.photoUrl = photo.getUrl();
		this.photoImageUrl = photo.getPhotoUrlSet().getHighRes320x480();
		// Photo count minus 3: a story with 7 photos gives 4, and one with 2 photos gives -1.
		this.numAdditonalPhotos = story.getPhotos().size() - 3;
		this.createdAt = photo.getCreatedAt().getTime();
	}


	@Override
	public int getStoryFriendType() {
		return 5;
	}


	@Override
	public ContentValues getContentValues() {
		ContentValues retval = super.getContentValues();
		retval.put("num_extra_photos", this.numAdditonalPhotos);

		return retval;
	}

	/**
	 * No PHOTO_LOCAL_IMAGE_URL column is read here, so rows loaded this way also leave that field
	 * null.
	 */
	public static StoryListItemPhotoWithIndicator fromCursor(Cursor cursor) {
		StoryListItemPhotoWithIndicator retVal = new StoryListItemPhotoWithIndicator();
		retVal.storyId = cursor.getString(cursor.getColumnIndex("story_id"));
		retVal.sortBy = cursor.getLong(cursor.getColumnIndex("sort_by"));
		retVal.photoId = cursor.getLong(cursor.getColumnIndex("photo_id"));
		retVal.photoUrl = cursor.getString(cursor.getColumnIndex("photo_url"));
		retVal.photoImageUrl = cursor.getString(cursor.getColumnIndex("photo_image_url"));
		retVal.numAdditonalPhotos = cursor.getInt(cursor.getColumnIndex("num_extra_photos"));
		retVal.createdAt = cursor.getLong(cursor.getColumnIndex("created_at"));
		return retVal;
	}

	public int getNumAdditonalPhotos() {
		return numAdditonalPhotos;
	}
}
