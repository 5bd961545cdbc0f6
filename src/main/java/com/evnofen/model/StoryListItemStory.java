/*
 * Shared base for story rows in the list: it holds the spot, address, first user and count fields,
 * writes them as columns on top of the base ones, and treats two items as equal when their story
 * ids match.
 */
package com.evnofen.model;

import android.content.ContentValues;

public abstract class StoryListItemStory extends StoryListItem {

	String spotName;
	String spotImageUrl;
	String address;
	String user1Name;
	String user1ImageUrl;
	int numComments;
	int numExtraUsers;
	int numTotalUsers;


	/**
	 * Column num_users receives numExtraUsers, not the full user count; the full count goes to
	 * num_total_users.
	 */
	@Override
	public ContentValues getContentValues() {
		ContentValues values = super.getContentValues();
		values.put("spot_name", this.spotName);
		values.put("spot_image_url", this.spotImageUrl);
		values.put("address", this.address);
		values.put("user_1_name", this.user1Name);
		values.put("user_1_image_url", this.user1ImageUrl);
		values.put("num_comments", this.numComments);
		values.put("num_users", this.numExtraUsers);
		values.put("num_total_users", this.numTotalUsers);
		return values;
	}

	public String getSpotName() {
		return spotName;
	}

	public String getSpotImageUrl() {
		return spotImageUrl;
	}

	public String getAddress() {
		return address;
	}

	public String getUser1Name() {
		return user1Name;
	}

	public String getUser1ImageUrl() {
		return user1ImageUrl;
	}

	public int getNumExtraUsers() {
		return numExtraUsers;
	}

	public int getNumComments() {
		return numComments;
	}

	public int getNumTotalUsers() {
		return numTotalUsers;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		// Any StoryListItem is accepted, photo rows included, so a story row equals any list item
		// that has the same storyId.
		if (!(o instanceof StoryListItem))
			return false;

		StoryListItem that = (StoryListItem) o;

		return this.storyId != null ? this.storyId.equals(that.storyId) : that.storyId == null;

	}

	@Override
	public int hashCode() {
		// Matches equals: storyId alone, 0 when it is null.
		return this.storyId != null ? this.storyId.hashCode() : 0;
	}

}
