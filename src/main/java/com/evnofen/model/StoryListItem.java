/*
 * Base for one row of a story list: each subclass supplies a numeric type code, and
 * getContentValues writes the shared columns, which subclasses extend with their own.
 */
package com.evnofen.model;

import android.content.ContentValues;

public abstract class StoryListItem {
	long createdAt;
	long sortBy;
	String storyId;

	public StoryListItem() {

	}


	/**
	 * Each subclass returns its own fixed code, stored in the type column.
	 */
	public abstract int getStoryFriendType();

	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		values.put("story_id", this.storyId);
		values.put("type", this.getStoryFriendType());
		values.put("created_at", this.createdAt);
		values.put("sort_by", this.sortBy);
		return values;
	}


	public String getStoryId() {
		return storyId;
	}


	public long getSortBy() {
		return sortBy;
	}


	public long getCreatedAt() {
		return createdAt;
	}
}
