/*
 * Holds one user notification (tagging, new photo, comment, like or follow) and converts it
 * between three forms: server JSON via fromJSON, a database row via fromCursor, and a row to write
 * via getContentValues. The string constants serve as column names, and a few also as JSON keys.
 * The int TYPE_ codes are what a row stores, while JSON carries the matching _STR names. Each type
 * fills only its own subset of fields, and the per-type switch in each converter decides which
 * columns are read or written, so the three switches must change together when a type or column is
 * added.
 */
package com.evnofen.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.evnofen.task.ApproveOrDenyFollowerTask;
import com.evnofen.util.DateUtil;
import com.evnofen.util.JSONUtil;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Besides plain getters, isDeleted, getFollowUrl and getDeclineUrl are overrides of interface
 * methods, so other code can treat a notification as a deletable item or as a follow item.
 */
public class EvnofenNotification implements Serializable, Deletable, ApproveOrDenyFollowerTask.FollowItem {

	/**
	 * Numeric type codes stored in the type column; 0, the field default, means the JSON type
	 * string matched none of them.
	 */
	public static final int TYPE_USERTAGGING = 1;
	public static final int TYPE_PHOTO = 2;
	public static final int TYPE_COMMENT = 3;
	public static final int TYPE_LIKE = 4;
	public static final int TYPE_FOLLOWING = 5;
	/**
	 * Values of the JSON type field; fromJSON also uses each one as the key of the nested object
	 * holding that type's payload.
	 */
	public static final String TYPE_USERTAGGING_STR = "user_tagging";
	public static final String TYPE_PHOTO_STR = "photo";
	public static final String TYPE_COMMENT_STR = "comment";
	public static final String TYPE_LIKE_STR = "like";
	public static final String TYPE_FOLLOWING_STR = "following";
	
	/**
	 * Column names for the notification table; TYPE, READ and URL also serve as top-level JSON
	 * keys.
	 */
	public static final String KEY 					= "id";
	public static final String TYPE 				= "type";
	public static final String READ 				= "read";
	public static final String URL 					= "url";
	public static final String CREATED_AT 			= "created_at";
	public static final String USER_FIRST_NAME 		= "user_first_name";
	public static final String USER_LAST_NAME 		= "user_last_name";
	public static final String USER_URL 			= "user_url";
	public static final String USER_IMAGE_URL 		= "user_image_url";
	public static final String STORY_URL 			= "story_url";
	public static final String STORY_SPOT_NAME 		= "story_spot_name";
	public static final String STORY_SPOT_URL 		= "story_spot_url";
	public static final String STORY_SPOT_IMAGE_URL = "story_spot_image_url";
	
	/* User tagging */
	public static final String USER_TAGGED_1_FIRST_NAME 	= "user_tagged_1_first_name";
	public static final String USER_TAGGED_1_LAST_NAME 		= "user_tagged_1_last_name";
	public static final String USER_TAGGED_1_URL 			= "user_tagged_1_url";
	public static final String USER_TAGGED_1_IMAGE_URL 		= "user_tagged_1_image_url";
	public static final String USER_TAGGED_2_FIRST_NAME 	= "user_tagged_2_first_name";
	public static final String USER_TAGGED_2_LAST_NAME 		= "user_tagged_2_last_name";
	public static final String USER_TAGGED_2_URL 			= "user_tagged_2_url";
	public static final String USER_TAGGED_2_IMAGE_URL 		= "user_tagged_2_image_url";
	public static final String USER_TAGGED_3_FIRST_NAME 	= "user_tagged_3_first_name";
	public static final String USER_TAGGED_3_LAST_NAME 		= "user_tagged_3_last_name";
	public static final String USER_TAGGED_3_URL 			= "user_tagged_3_url";
	public static final String USER_TAGGED_3_IMAGE_URL 		= "user_tagged_3_image_url";
	/**
	 * Holds the full count of tagged users, which can be larger than the three users whose columns
	 * exist.
	 */
	public static final String USER_TAGGED_NUM 				= "user_tagged_num";
	
	/* Photo */
	public static final String PHOTO_URL 			= "photo_url";
	public static final String PHOTO_SQUARE_100_URL = "photo_square_100_url";
	
	/* Comment */
	public static final String COMMENT_MESSAGE = "comment_message";
	public static final String COMMENT_URL = "comment_url";
	
	/* Follow */
	public static final String FOLLOW_STATUS = "follow_status";
	public static final String FOLLOW_TYPE = "follow_type";
	public static final String FOLLOW_URL = "follow_url";
	public static final String DECLINE_URL = "decline_url";
	public static final String MUTUAL_FOLLOW = "mutual_follow";
	
	/**
	 * Row id, set only by fromCursor; JSON-built notifications keep 0, and getContentValues never
	 * writes it.
	 */
	private long 	key;
	private int 	type;
	private boolean read;
	private String 	url;
	private Date 	createdAt;
	/**
	 * Length of the JSON users array, not the number of non-null userTagged slots.
	 */
	private int 	userTaggedNum;

	private User 	user;
	/**
	 * For tagging, the first three tagged users in array order; for following, userTagged1 holds
	 * the second party (user_2) while user holds user_1.
	 */
	private User 	userTagged1;
	private User 	userTagged2;
	private User 	userTagged3;
	
	private String 	followStatus;
	private String 	followType;
	
	/**
	 * Set only for likes, which leave user and story null, so a like's row gets no user or story
	 * columns.
	 */
	private User 	likeUser;
	private Story 	likeStory;
	private String 	likeUrl;
	private String 	likeType;
	
	private Comment comment;
	private Photo 	photo;
	private Story 	story;

	private String  followUrl;
	private String  declineUrl;
	/**
	 * 1 when the follow is mutual, 0 otherwise, so it fits an integer column directly.
	 */
	private int     mutualFollow;

	/**
	 * Read only from JSON; fromCursor leaves it false and getContentValues does not write it.
	 */
	private boolean deleted = false;

	/**
	 * Returns null for null input. A missing or unknown type string leaves type at 0, so no case
	 * matches and only read, url and deleted are filled.
	 */
	public static EvnofenNotification fromJSON(JSONObject json) {
		if (json == null) return null;

		EvnofenNotification notification = new EvnofenNotification();
		String typeAsString = json.optString(TYPE);
		if (typeAsString.equals(TYPE_PHOTO_STR)) {
			notification.type = TYPE_PHOTO;
		} else if (typeAsString.equals(TYPE_COMMENT_STR)) {
			notification.type = TYPE_COMMENT;
		} else if (typeAsString.equals(TYPE_USERTAGGING_STR)) {
			notification.type = TYPE_USERTAGGING;
		} else if (typeAsString.equals(TYPE_LIKE_STR)) {
			notification.type = TYPE_LIKE;
		} else if (typeAsString.equals(TYPE_FOLLOWING_STR)) {
			notification.type = TYPE_FOLLOWING;
		}
		notification.read = json.optBoolean(READ);
		notification.url = json.optString(URL);

		JSONObject data;
		switch (notification.type) {
			case TYPE_USERTAGGING: 
				data = json.optJSONObject(TYPE_USERTAGGING_STR);
				notification.user = User.fromJSON(data.optJSONObject("tagger"));
				notification.story = Story.fromJSON(data.optJSONObject("story"));
				notification.createdAt = DateUtil.parse(data.optString("created_at"));
				// For tagging, userTaggedNum keeps the whole array length, but at most three users
				// are parsed. With 5 users, num is 5 and the loop runs for i = 0 to 2. With 2
				// users, it runs for i = 0 to 1.
				JSONArray users = data.optJSONArray("users");
				int length = users.length();
				notification.userTaggedNum = length;
				if (length > 2) length = 3;
				for (int i = 0; i < length; i++) {
					// Maps the loop index to the matching fixed slot, since there is no array
					// field.
					switch (i) {
						case 0: notification.userTagged1 = User.fromJSON(users.optJSONObject(i)); break;
						case 1: notification.userTagged2 = User.fromJSON(users.optJSONObject(i)); break;
						case 2: notification.userTagged3 = User.fromJSON(users.optJSONObject(i)); break;
					}
				}
				break;
			case TYPE_PHOTO: 
				data = json.optJSONObject(TYPE_PHOTO_STR);
				notification.photo = Photo.fromJson(data);
				notification.user = User.fromJSON(data.optJSONObject("user"));
				notification.story = Story.fromJSON(data.optJSONObject("story"));
				notification.createdAt = DateUtil.parse(data.optString("created_at"));
				break;
			case TYPE_COMMENT: 
				data = json.optJSONObject(TYPE_COMMENT_STR);
				notification.comment = Comment.fromJson(data);
				notification.user = User.fromJSON(data.optJSONObject("user"));
				notification.story = Story.fromJSON(data.optJSONObject("story"));
				notification.createdAt = DateUtil.parse(data.optString("created_at"));
				break;
			case TYPE_LIKE:
				data = json.optJSONObject(TYPE_LIKE_STR);
				// Likes fill likeUser and likeStory instead of user and story.
				notification.likeUser = User.fromJSON(data.optJSONObject("user"));
				notification.likeStory = Story.fromJSON(data.optJSONObject("story"));
				notification.createdAt = DateUtil.parse(data.optString("created_at"));
				break;
			case TYPE_FOLLOWING:
				data = json.optJSONObject("following");
                notification.createdAt = DateUtil.parse(data.optString("created_at"));
                notification.followType = JSONUtil.optString(data, "type");
                notification.followStatus = JSONUtil.optString(data, "status");
                // user_1 goes to user and user_2 goes to userTagged1, the same slot that the
                // database columns for following use.
                notification.user = User.fromJSON(data.optJSONObject("user_1"));
                notification.userTagged1 = User.fromJSON(data.optJSONObject("user_2"));
                notification.followUrl = JSONUtil.optString(data, "follow_url");
                notification.declineUrl = JSONUtil.optString(data, "decline_url");
                // Turns the boolean into 1 or 0 so it matches the integer that fromCursor reads
                // back.
                notification.mutualFollow = data.optBoolean("mutual_follow", false) ? 1 : 0;
                // Runs after followUrl and declineUrl are assigned, copying both links onto the
                // user_1 object as well.
                notification.user.setFollowUrl(notification.followUrl);
                notification.user.setDeclineUrl(notification.declineUrl);
				break;
		}

		notification.deleted = json.optBoolean("deleted", false);
		return notification;
	}

	/**
	 * Reads the row the cursor currently points at; the caller must position the cursor. Returns
	 * null for a null cursor.
	 */
	public static EvnofenNotification fromCursor(Cursor cursor) {
		if (cursor == null) return null;

		EvnofenNotification notification = new EvnofenNotification();
		notification.key 	= cursor.getLong(cursor.getColumnIndex(KEY));
		notification.type 	= cursor.getInt(cursor.getColumnIndex(TYPE));
		// read is stored as an integer; exactly 1 means true, and any other value means false.
		notification.read 	= cursor.getInt(cursor.getColumnIndex(READ)) == 1 ? true : false;
		notification.url  	= cursor.getString(cursor.getColumnIndex(URL));
		// created_at holds epoch milliseconds, as written by getContentValues with Date.getTime.
		notification.createdAt = new Date(cursor.getLong(cursor.getColumnIndex(CREATED_AT)));
		
		// A user is rebuilt only when user_url is non-null; the name and image columns may still
		// be null.
		if(!cursor.isNull(cursor.getColumnIndex(USER_URL))) {
			notification.user = new User(cursor.getString(cursor.getColumnIndex(USER_FIRST_NAME)), cursor.getString(cursor.getColumnIndex(USER_LAST_NAME)), cursor.getString(cursor.getColumnIndex(USER_URL)), cursor.getString(cursor.getColumnIndex(USER_IMAGE_URL)));
		}
		String storyUrl = cursor.getString(cursor.getColumnIndex(STORY_URL));
		String storySpotName = cursor.getString(cursor.getColumnIndex(STORY_SPOT_NAME));
		String storySpotUrl = cursor.getString(cursor.getColumnIndex(STORY_SPOT_URL));
		String storySpotImageUrl = cursor.getString(cursor.getColumnIndex(STORY_SPOT_IMAGE_URL));
		// A story needs all four columns. A row written for a story without a spot has only
		// story_url, so it gives back no story.
		if (storyUrl != null && storySpotName != null && storySpotUrl != null && storySpotImageUrl != null) {
			notification.story = new Story(storyUrl, storySpotName, storySpotUrl, storySpotImageUrl);
		}
		
		// Likes have no case here, so likeUser and likeStory are never restored from a row.
		switch (notification.type) {
			case TYPE_USERTAGGING: 
				// Restores as many tagged users as the stored count allows, up to three. A count
				// of 5 gives three users and keeps userTaggedNum at 5.
				notification.userTaggedNum = cursor.getInt(cursor.getColumnIndex(USER_TAGGED_NUM));
				if (notification.userTaggedNum > 0) {
					notification.userTagged1 = new User(cursor.getString(cursor.getColumnIndex(USER_TAGGED_1_FIRST_NAME)), cursor.getString(cursor.getColumnIndex(USER_TAGGED_1_LAST_NAME)), cursor.getString(cursor.getColumnIndex(USER_TAGGED_1_URL)), cursor.getString(cursor.getColumnIndex(USER_TAGGED_1_IMAGE_URL)));
				}
				if (notification.userTaggedNum > 1) {
					notification.userTagged2 = new User(cursor.getString(cursor.getColumnIndex(USER_TAGGED_2_FIRST_NAME)), cursor.getString(cursor.getColumnIndex(USER_TAGGED_2_LAST_NAME)), cursor.getString(cursor.getColumnIndex(USER_TAGGED_2_URL)), cursor.getString(cursor.getColumnIndex(USER_TAGGED_2_IMAGE_URL)));
				}
				if (notification.userTaggedNum > 2) {
					notification.userTagged3 = new User(cursor.getString(cursor.getColumnIndex(USER_TAGGED_3_FIRST_NAME)), cursor.getString(cursor.getColumnIndex(USER_TAGGED_3_LAST_NAME)), cursor.getString(cursor.getColumnIndex(USER_TAGGED_3_URL)), cursor.getString(cursor.getColumnIndex(USER_TAGGED_3_IMAGE_URL)));
				}
				break;
			case TYPE_PHOTO:
				// A photo is rebuilt with only its url and the square_100 size.
				notification.photo = new Photo(false);
				notification.photo.setUrl(cursor.getString(cursor.getColumnIndex(PHOTO_URL)));
				notification.photo.setPhotoUrlSet(new PhotoUrlSet());
				notification.photo.getPhotoUrlSet().setSquare_100(cursor.getString(cursor.getColumnIndex(PHOTO_SQUARE_100_URL)));
				break;
			case TYPE_COMMENT:
				// The comment's author is notification.user, so the user block above must run
				// first; if user_url was null, the author is null.
				notification.comment = new Comment(notification.user, cursor.getString(cursor.getColumnIndex(COMMENT_MESSAGE)), null, SyncState.SYNCED);
				notification.comment.setUrl(cursor.getString(cursor.getColumnIndex(COMMENT_URL)));
				break;
			case TYPE_FOLLOWING:
				notification.followStatus = cursor.getString(cursor.getColumnIndex(FOLLOW_STATUS));
				notification.followType = cursor.getString(cursor.getColumnIndex(FOLLOW_TYPE));
				// A following row always rebuilds userTagged1 from the USER_TAGGED_1 columns.
				notification.userTagged1 = new User(cursor.getString(cursor.getColumnIndex(USER_TAGGED_1_FIRST_NAME)), cursor.getString(cursor.getColumnIndex(USER_TAGGED_1_LAST_NAME)), cursor.getString(cursor.getColumnIndex(USER_TAGGED_1_URL)), cursor.getString(cursor.getColumnIndex(USER_TAGGED_1_IMAGE_URL)));
				notification.followUrl = cursor.getString(cursor.getColumnIndex(FOLLOW_URL));
				notification.declineUrl = cursor.getString(cursor.getColumnIndex(DECLINE_URL));
				notification.mutualFollow = cursor.getInt(cursor.getColumnIndex(MUTUAL_FOLLOW));
                // Relies on user having been built above from a non-null user_url.
                notification.user.setFollowUrl(notification.followUrl);
                notification.user.setDeclineUrl(notification.declineUrl);
				break;
		}
		return notification;
	}
	
	/**
	 * Builds a row for insert or update; key and deleted are left out. createdAt must be non-null,
	 * because its getTime is called. User columns are written only when user is set, and spot
	 * columns only when the story has a spot.
	 */
	public ContentValues getContentValues() {
		ContentValues contentValues = new ContentValues();
		contentValues.put(TYPE, type);
		contentValues.put(URL, url);
		// The boolean ends up as 1 or 0 in the database, which matches fromCursor's check for 1.
		contentValues.put(READ, read);
		contentValues.put(CREATED_AT, createdAt.getTime());

		if (user != null) {
			contentValues.put(USER_FIRST_NAME, user.getFirstName());
			contentValues.put(USER_LAST_NAME, user.getLastName());
			contentValues.put(USER_IMAGE_URL, user.getImageUrl());
			contentValues.put(USER_URL, user.getUrl());
		}
		if (story != null) {
			contentValues.put(STORY_URL, story.getUrl());
			if (story.getSpot() != null) {
				contentValues.put(STORY_SPOT_NAME, story.getSpot().getName());
				contentValues.put(STORY_SPOT_URL, story.getSpot().getUrl());
				contentValues.put(STORY_SPOT_IMAGE_URL, story.getSpot().getListImageUrl());
			}
		}
		
		switch (type) {
			case TYPE_USERTAGGING: 
				contentValues.put(USER_TAGGED_NUM, userTaggedNum);
				// Both the count and the slot are checked, so a count larger than the parsed users
				// writes nothing for empty slots.
				if (userTaggedNum > 0 && userTagged1 != null) {
					contentValues.put(USER_TAGGED_1_FIRST_NAME, userTagged1.getFirstName());
					contentValues.put(USER_TAGGED_1_LAST_NAME, userTagged1.getLastName());
					contentValues.put(USER_TAGGED_1_IMAGE_URL, userTagged1.getImageUrl());
					contentValues.put(USER_TAGGED_1_URL, userTagged1.getUrl());
				}
				if (userTaggedNum > 1 && userTagged2 != null) {
					contentValues.put(USER_TAGGED_2_FIRST_NAME, userTagged2.getFirstName());
					contentValues.put(USER_TAGGED_2_LAST_NAME, userTagged2.getLastName());
					contentValues.put(USER_TAGGED_2_IMAGE_URL, userTagged2.getImageUrl());
					contentValues.put(USER_TAGGED_2_URL, userTagged2.getUrl());
				}
				if (userTaggedNum > 2 && userTagged3 != null) {
					contentValues.put(USER_TAGGED_3_FIRST_NAME, userTagged3.getFirstName());
					contentValues.put(USER_TAGGED_3_LAST_NAME, userTagged3.getLastName());
					contentValues.put(USER_TAGGED_3_IMAGE_URL, userTagged3.getImageUrl());
					contentValues.put(USER_TAGGED_3_URL, userTagged3.getUrl());
				}
				break;
			case TYPE_PHOTO: 
				// Requires photo to be set; the square_100 column is written only when that size
				// exists.
				contentValues.put(PHOTO_URL, photo.getUrl());
				if (photo.getPhotoUrlSet() != null && photo.getPhotoUrlSet().getSquare_100() != null)  {
					contentValues.put(PHOTO_SQUARE_100_URL, photo.getPhotoUrlSet().getSquare_100());
				}
				break;
			case TYPE_COMMENT: 
				// Requires comment to be set; the author is not written here, because fromCursor
				// takes it from the user columns.
				contentValues.put(COMMENT_MESSAGE, comment.getMessage());
				contentValues.put(COMMENT_URL, comment.getUrl());
				break;
			case TYPE_FOLLOWING:
			    contentValues.put(FOLLOW_STATUS, followStatus);
			    contentValues.put(FOLLOW_TYPE, followType);
			    // Following stores the second party in the USER_TAGGED_1 columns, so userTagged1
			    // must be non-null.
			    contentValues.put(USER_TAGGED_1_FIRST_NAME, userTagged1.getFirstName());
	            contentValues.put(USER_TAGGED_1_LAST_NAME, userTagged1.getLastName());
	            contentValues.put(USER_TAGGED_1_IMAGE_URL, userTagged1.getImageUrl());
	            contentValues.put(USER_TAGGED_1_URL, userTagged1.getUrl());
	            contentValues.put(FOLLOW_URL, followUrl);
	            contentValues.put(DECLINE_URL, declineUrl);
	            contentValues.put(MUTUAL_FOLLOW, mutualFollow);
				break;
		}
		
		return contentValues;
	}

	public int getType() {
		return type;
	}

	public long getKey() {
		return key;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public String getUrl() {
		return url;
	}

	public Date getCreatedAt() {
		return createdAt;
	}

	/**
	 * Full tagged count from the source; use the userTagged getters, not this value, to know which
	 * slots hold a user.
	 */
	public int getUserTaggedNum() {
		return userTaggedNum;
	}

	public User getUser() {
		return user;
	}

	public User getUserTagged1() {
		return userTagged1;
	}

	public User getUserTagged2() {
		return userTagged2;
	}

	public User getUserTagged3() {
		return userTagged3;
	}

	public Story getStory() {
		return story;
	}

	public String getFollowStatus() {
		return followStatus;
	}

	public String getFollowType() {
		return followType;
	}

	@Override
	public String getFollowUrl() {
		return followUrl;
	}

	public Story getLikeStory() {
		return likeStory;
	}

	public String getLikeType() {
		return likeType;
	}

	public String getLikeUrl() {
		return likeUrl;
	}

	public User getLikeUser() {
		return likeUser;
	}

	public Comment getComment() {
		return comment;
	}

	/**
	 * 1 for mutual, 0 otherwise.
	 */
	public int getMutualFollow() {
		return mutualFollow;
	}

	@Override
	public String getDeclineUrl() {
		return declineUrl;
	}

	public Photo getPhoto() {
		return photo;
	}

	@Override
	public boolean isDeleted() {
		return deleted;
	}
}
