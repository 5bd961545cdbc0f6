/*
 * Models a user of the service, built from a server JSON object, from a local database cursor, or
 * from a few known fields. The JSON constructor fills profile text, counts, links to related
 * resources, follow states and settings. getContentValues and fromCursor store and restore only
 * the url, first and last name and image url, under the columns _id, firstname, lastname and
 * image_url. Identity rests on the url alone, and as a FollowItem the class exposes the follow and
 * decline urls.
 */
package com.evnofen.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.evnofen.EvnofenApp;
import com.evnofen.task.ApproveOrDenyFollowerTask;
import com.evnofen.util.JSONUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class User implements Serializable, ApproveOrDenyFollowerTask.FollowItem
{
	/**
	 * Number appended as with_stories by getUrlWithStoryPreview.
	 */
	private static final int PREVIEW_STORIES_COUNT = 3;

	private String firstName;
	private String lastName;
	private String name;
	private String url;
	private String imageUrl;
	private String bio;
	private String imageUrl200;
	private String largeImageUrl;
	private String website;
	private String twitterUsername;
	private String hometown;
	private String highlightsUrl;
	private String pinsUrl;
	private String photosUrl;
	private int pinsCount;
	private int highlightsCount;
	private String facebookUrl;
	private String listUrl;
	private int listCount;
	private String followingUrl;
	private int followingCount;
	private String followersUrl;
	private int followersCount;
	
	private String followUrl;
	private String blockUrl;
	private String declineUrl;
	private String friendRequestUrl;
	
	private String pendingUrl;
	private int pendingCount;
	
	/**
	 * Parsed from "follows_me_state" in the JSON constructor, and can be replaced later through
	 * setFollowsMeState.
	 */
	public enum FollowsMeStates
	{
		following,
		not_following,
		pending,
		not_applicable
	}
	
	private FollowsMeStates followsMeState;
	
	/**
	 * Parsed from "followed_by_me_state" in the JSON constructor, and can be replaced later
	 * through setFollowedByMeState.
	 */
	public enum FollowedByMeStates
	{
		blocking,
		following,
		not_following,
		pending,
		not_applicable
	}
	
	private FollowedByMeStates followedByMeState;

	private Settings settings;

	private int stampsCount;

	private String stampsUrl;

	private User()
	{
		// private constructor should only be used in the static fromCursor() function
	}

	/**
	 * The name is copied, and rebuilt from the copied first and last name only when it is null.
	 * Only names, url and image url are copied; counts, states and links stay at their
	 * defaults.
	 */
	public User(User user)
	{
		firstName = user.firstName;
		lastName = user.lastName;
		name = user.name;
		if (name == null)
		{
			setNameInternal();
		}
		url = user.url;
		imageUrl = user.imageUrl;
	}

	public User(String firstName, String lastName, String url, String imageUrl)
	{
		this.firstName = firstName;
		this.lastName = lastName;
		this.url = url;
		this.imageUrl = imageUrl;
	}

	/**
	 * Copies the four basic fields from a taggable friend and leaves name null, so getName returns
	 * null while getFirstName returns the friend's first name.
	 */
	public User(TaggableFriend tf)
	{
		firstName = tf.getFirstName();
		lastName = tf.getLastName();
		url = tf.getUrl();
		imageUrl = tf.getImageUrl();
	}

	public User(JSONObject json)
	{
		// A "name" key wins over first and last name, and only without it is the name built from
		// the parts.
		if (json.has("name"))
		{
			name = json.optString("name");
		}
		else if (json.has("first_name"))
		{
			firstName = json.optString("first_name");
			lastName = json.optString("last_name");
			setNameInternal();
		}

		url = json.optString("url");

		// First and last name are read again whichever branch ran above, so a missing or null key
		// leaves them null even when "name" was present.
		firstName = json.isNull("first_name") ? null : json.optString("first_name");

		lastName = json.isNull("last_name") ? null : json.optString("last_name");

		imageUrl = json.isNull("image_url") ? null : json.optString("image_url");
		// A square_100 entry under "image_urls" overrides "image_url" when both are present.
		if (!json.isNull("image_urls"))
		{
			JSONObject urls = json.optJSONObject("image_urls");
			if (!urls.isNull("square_100"))
			{
				imageUrl = urls.optString("square_100");
			}
		}

		imageUrl200 = json.isNull("_image_url_200") ? null : json.optString("_image_url_200");

		// Overwritten a few lines down, where a missing or null hometown becomes "".
		hometown = json.optString("hometown");
		// optInt yields 0 for a missing or non-numeric count.
		pinsCount = json.optInt("pins_count");
		pinsUrl = json.optString("pins_url");

		// Unlike the url fields, bio, hometown and facebookUrl fall back to "" rather than null
		// when the key is missing or null.
		bio = json.isNull("bio") ? "" : json.optString("bio");

		hometown = json.isNull("hometown") ? "" : json.optString("hometown");
		photosUrl = json.optString("photos_url", null);

		twitterUsername = json.isNull("twitter_username") ? null : json.optString("twitter_username");

		facebookUrl = json.isNull("facebook_url") ? "" : json.optString("facebook_url");

		highlightsUrl = json.isNull("highlights_url") ? null : json.optString("highlights_url");
		highlightsCount = json.optInt("highlights_count");

		largeImageUrl = json.isNull("large_image_url") ? null : json.optString("large_image_url");

		// List url and count come from a nested "lists" object, and without it they stay null and
		// 0.
		JSONObject listObj = json.optJSONObject("lists");
		if (listObj != null)
		{
			listUrl = JSONUtil.optString(listObj, "url");
			listCount = listObj.optInt("count");
		}

		followersCount = json.optInt("followers_count");
		followersUrl = JSONUtil.optString(json, "followers_url");
		followingCount = json.optInt("following_count");
		followingUrl = JSONUtil.optString(json, "following_url");
		
		website = JSONUtil.optString(json, "website");

		followsMeState = JSONUtil.optEnum(json, "follows_me_state", FollowsMeStates.class);
		followedByMeState = JSONUtil.optEnum(json, "followed_by_me_state", FollowedByMeStates.class);
		followUrl = JSONUtil.optString(json, "follow_url");
		declineUrl = JSONUtil.optString(json, "decline_url");
		blockUrl = JSONUtil.optString(json, "block_url");
		friendRequestUrl = JSONUtil.optString(json, "friend_request_url");
		
		pendingCount = json.optInt("pending_count", 0);
		pendingUrl = JSONUtil.optString(json, "pending_url");

		// A JSON-built user always gets a Settings, a default one when the key is absent. Users
		// from the other constructors or fromCursor keep it null.
		settings = !json.isNull("settings") ? Settings.fromJSON(json.optJSONObject("settings")) : new Settings();
		
		stampsCount = json.optInt("stamps_count", 0);
		stampsUrl = JSONUtil.optString(json, "stamps_url");
	}

	/**
	 * Joins first and last name with a space and trims, so "Ann" and "" give "Ann". If either part
	 * is null, the name keeps its earlier value.
	 */
	private void setNameInternal()
	{
		if (firstName != null && lastName != null)
		{
			name = firstName + " " + lastName;
			name = name.trim();
		}
	}

	public static User fromJSON(JSONObject json)
	{
		return new User(json);
	}


	public String getUrl()
	{
		return url;
	}
	
	/**
	 * Appends the preview query, e.g. "/users/7" becomes "/users/7?with_stories=3".
	 */
	public String getUrlWithStoryPreview()
	{
		return url + "?with_stories=" + PREVIEW_STORIES_COUNT;
	}

	public String getFirstName()
	{
		// falls back to the first word of the full name when only the name is known
		return firstName == null && name != null ? name.split(" ")[0] : firstName;
	}

	public String getLastName()
	{
		return lastName;
	}

	public String getName()
	{
		return name;
	}

	public String getImageUrl()
	{
		return imageUrl;
	}

	/**
	 * Keeps only url and name, and getFirstName then derives the first name from the name.
	 */
	public User(String url, String name)
	{
		this.url = url;
		this.name = name;
	}

	public String getBio()
	{
		return bio;
	}

	public String getWebsite()
	{
		return website;
	}

	public String getTwitterUsername()
	{
		return twitterUsername;
	}

	public String getHometown()
	{
		return hometown;
	}

	public String getHighlightsUrl()
	{
		return highlightsUrl;
	}

	public String getPinsUrl()
	{
		return pinsUrl;
	}

	public String getPhotosUrl()
	{
		return photosUrl;
	}

	public int getPinsCount()
	{
		return pinsCount;
	}

	@Override
	public String getDeclineUrl()
	{
		return declineUrl;
	}

	@Override
	public String getFollowUrl()
	{
		return followUrl;
	}

	public String getBlockUrl()
	{
		return blockUrl;
	}

	public String getFacebookUrl()
	{
		return facebookUrl;
	}

	/**
	 * Gets the url for a larger image to load (may be null)
	 */
	public String getImageUrl200()
	{
		return imageUrl200;
	}

	/**
	 * Gets the url for the max resolution image (may be null)
	 */
	public String getLargeImageUrl()
	{
		return largeImageUrl;
	}

	/**
	 * Two users are equal when their urls are equal, both null included. Every other field is
	 * ignored, which matches hashCode.
	 */
	@Override
	public boolean equals(Object o)
	{
		if (this == o)
		{
			return true;
		}
		if (!(o instanceof User))
		{
			return false;
		}

		User user = (User) o;

		return url != null ? url.equals(user.url) : user.url == null;

	}

	@Override
	public int hashCode()
	{
		return url != null ? url.hashCode() : 0;
	}

	public int getListCount()
	{
		return listCount;
	}

	public String getListUrl()
	{
		return listUrl;
	}
	
	public int getFollowingCount()
	{
		return followingCount;
	}

	public String getFollowingUrl()
	{
		return followingUrl;
	}

	public int getFollowersCount()
	{
		return followersCount;
	}

	public String getFollowersUrl()
	{
		return followersUrl;
	}

	/**
	 * Row for the local user table. The first name stored here may come from the name fallback in
	 * getFirstName.
	 */
	public ContentValues getContentValues()
	{
		ContentValues values = new ContentValues();
		values.put("_id", getUrl());
		values.put("firstname", getFirstName());
		values.put("lastname", getLastName());
		values.put("image_url", getImageUrl());
		return values;
	}

	/**
	 * Reads a row shaped like getContentValues output. Null name columns become "", so
	 * setNameInternal always builds a name, e.g. "Ann" and null give "Ann". The image url stays
	 * null when its column is null.
	 */
	public static User fromCursor(Cursor cursor)
	{
		User user = new User();
		user.url = cursor.getString(cursor.getColumnIndex("_id"));

		if (!cursor.isNull(cursor.getColumnIndex("firstname")))
		{
			user.firstName = cursor.getString(cursor.getColumnIndex("firstname"));
		}
		else
		{
			user.firstName = "";
		}
		if (!cursor.isNull(cursor.getColumnIndex("lastname")))
		{
			user.lastName = cursor.getString(cursor.getColumnIndex("lastname"));
		}
		else
		{
			user.lastName = "";
		}
		if (!cursor.isNull(cursor.getColumnIndex("image_url")))
		{
			user.imageUrl = cursor.getString(cursor.getColumnIndex("image_url"));
		}

		user.setNameInternal();

		return user;
	}

	public int getHighlightsCount()
	{
		return highlightsCount;
	}

	public FollowsMeStates getFollowsMeState()
	{
		return followsMeState;
	}
	
	public FollowedByMeStates getFollowedByMeState()
	{
		return followedByMeState;
	}

	/**
	 * Appends "/stories" to the profile url, e.g. "/users/7/stories".
	 */
	public String getStoriesUrl()
	{
		return getUrl() + "/stories";
	}

	public void setFollowedByMeState(FollowedByMeStates state)
	{
		followedByMeState = state;
	}

	/**
	 * The null check runs first and && short-circuits, so the url comparison happens only when a
	 * current user is present.
	 */
	public boolean isMe(final EvnofenApp app)
	{
		return !app.getCurrentUserProvider().isCurrentUserNull() && app.getCurrentUserProvider().getUrl().equals(getUrl());
	}

	public void setFollowsMeState(FollowsMeStates state)
	{
		followsMeState = state;
	}

	public int getPendingCount()
	{
		return pendingCount;
	}

	public String getPendingUrl()
	{
		return pendingUrl;
	}

	public void setImageUrl200(String imageUrl)
	{
		imageUrl200 = imageUrl;
	}

	public void setImageUrl(String imageUrl)
	{
		this.imageUrl = imageUrl;
	}

	public void setLargeImageUrl(String largeUrl)
	{
		largeImageUrl = largeUrl;
	}

	public Settings getSettings()
	{
		return settings;
	}

	public void setFollowUrl(String followUrl)
	{
		this.followUrl = followUrl;
	}

	public void setDeclineUrl(String declineUrl)
	{
		this.declineUrl = declineUrl;
	}

	public String getFriendRequestUrl()
	{
		return friendRequestUrl;
	}

	public int getStampsCount()
	{
		return stampsCount;
	}

	public String getStampsUrl()
	{
		return stampsUrl;
	}

}
