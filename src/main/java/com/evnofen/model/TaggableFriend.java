/*
 * A friend who can be tagged, moved between JSON, database rows, Parcels and User objects.
 * Identity rests on the FBID and url pair, used by both equals and hashCode. The Parcel path
 * writes and reads five strings in the same order. The deleted flag is set only by fromJSON and is
 * neither parcelled nor stored, and it is what a SyncModel of these friends uses to split them
 * into live and deleted lists.
 */
package com.evnofen.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class TaggableFriend implements Parcelable, Deletable {
	private String firstName;
	private String lastName;
	private String imageUrl;
	private String FBID;
	private String url;
	private boolean deleted = false;

	/**
	 * Only firstName is preset, to empty text; the other fields start null.
	 */
	public TaggableFriend() {
		this.firstName = "";
	}

	/**
	 * Reads the five strings in the order writeToParcel writes them; deleted is not carried and
	 * comes back false.
	 */
	private TaggableFriend(Parcel p) {
		this.firstName = p.readString();
		this.lastName = p.readString();
		this.imageUrl = p.readString();
		this.FBID = p.readString();
		this.url = p.readString();
	}

	/**
	 * FBID is not taken from the User, so it stays null, and equality then rests on url with a
	 * null FBID.
	 */
	public TaggableFriend(User u) {
		this.firstName = u.getFirstName();
		this.lastName = u.getLastName();
		this.imageUrl = u.getImageUrl();
		this.url = u.getUrl();
	}

	/**
	 * deleted is not read from the row, so friends loaded here always report isDeleted false.
	 */
	public static TaggableFriend fromCursor(Cursor cursor) {
		TaggableFriend t = new TaggableFriend();
		t.firstName = cursor.getString(cursor.getColumnIndex("first_name"));
		t.lastName = cursor.getString(cursor.getColumnIndex("last_name"));
		t.imageUrl = cursor.getString(cursor.getColumnIndex("image_url"));
		t.FBID = cursor.getString(cursor.getColumnIndex("fbid"));
		t.url = cursor.getString(cursor.getColumnIndex("url"));
		return t;
	}

	public static TaggableFriend fromJSON(JSONObject jsonObject) {
		TaggableFriend taggleFriend = new TaggableFriend();
		// A missing or JSON-null value gives a Java null for the names and image, but empty text
		// for fb_id and url.
		taggleFriend.setFirstName(jsonObject.isNull("first_name") ? null : jsonObject.optString("first_name"));
		taggleFriend.setLastName(jsonObject.isNull("last_name") ? null : jsonObject.optString("last_name"));
		taggleFriend.setImageUrl(jsonObject.isNull("image_url") ? null : jsonObject.optString("image_url"));
		// The JSON key is fb_id while the database column is fbid.
		taggleFriend.setFBID(jsonObject.isNull("fb_id") ? "" : jsonObject.optString("fb_id"));
		taggleFriend.setUrl(jsonObject.isNull("url") ? "" : jsonObject.optString("url"));
		taggleFriend.deleted = jsonObject.optBoolean("deleted", false);
		return taggleFriend;
	}

	/**
	 * Returns the user's first name
	 */
	public String getFirstName() {
		return firstName;
	}

	/**
	 * Returns the user's last name
	 */
	public String getLastName() {
		return lastName;
	}

	/**
	 * Returns a URL to the user's image.
	 */
	public String getImageUrl() {
		return imageUrl;
	}

	/**
	 * Returns the user's FBID (Facebook Identifier)
	 */
	public String getFBID() {
		return FBID;
	}

	/**
	 * Returns the user's URL
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * Returns the first name and last name of the user.
	 */
	public String getName() {
		// Joins first and last name with a space and trims the ends: "Ann" and "" give "Ann"; a
		// null part is joined as the text "null".
		String name = this.getFirstName() + " " + this.getLastName();
		return name.trim();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof TaggableFriend))
			return false;

		TaggableFriend that = (TaggableFriend) o;

		// Equal only when both FBID and url match, with null matching null.
		return (this.FBID != null ? this.FBID.equals(that.FBID) : that.FBID == null) 

				&& (this.url != null ? this.url.equals(that.url) : that.url == null);

	}

	@Override
	public int hashCode() {

		int result = this.FBID != null ? this.FBID.hashCode() : 0;
		// Combines the same two fields as equals, with the usual 31 multiplier, so equal friends
		// hash alike.
		result = 31 * result + (this.url != null ? this.url.hashCode() : 0);

		return result;
	}

	@Override
	public String toString() {
		// Only the first name, which may be null after fromJSON.
		return this.firstName;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order here must match the Parcel constructor, which reads these strings back in
		// sequence.
		dest.writeString(this.firstName);
		dest.writeString(this.lastName);
		dest.writeString(this.imageUrl);
		dest.writeString(this.FBID);
		dest.writeString(url);
	}

	public static final Parcelable.Creator<TaggableFriend> CREATOR = new Parcelable.Creator<TaggableFriend>() {
		public TaggableFriend createFromParcel(Parcel in) {
			return new TaggableFriend(in);
		}

		public TaggableFriend[] newArray(int size) {
			return new TaggableFriend[size];
		}
	};


	public ContentValues getContentValues() {
		ContentValues contentValues = new ContentValues();
		// Every row gets _id 1 and type 1; the deleted flag is not stored.
		contentValues.put("_id", 1);
		contentValues.put("first_name", this.firstName);
		contentValues.put("last_name", this.lastName);
		contentValues.put("image_url", this.imageUrl);
		contentValues.put("url", this.url);
		contentValues.put("fbid", this.FBID);
		contentValues.put("type", 1);
		return contentValues;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setFBID(String fBID) {
		FBID = fBID;
	}

	@Override
	public boolean isDeleted() {
		return deleted;
	}

}
