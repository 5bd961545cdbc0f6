/*
 * Tracks like state for one resource: the total count, whether the current user and their friends
 * like it, and the url to act on. It can be built from an API JSON object or from a database
 * cursor row. getContentValues writes the same five columns that fromCursor reads, so a row
 * round-trips. reverseState flips the user's like locally and moves the count by one to match.
 */
package com.evnofen.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.evnofen.util.JSONUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class Like implements Serializable {
    private boolean userLikes;
    private String url;
    private String resourceUrl;
    private int count;
    private boolean friendsLike;

    /**
     * Names prefixed like_object_ are database column names; the others are JSON keys read by
     * fromJSON.
     */
    public static final String LIKE_OBJECT_COUNT = "like_object_count";

    public static final String URL = "url";
    public static final String RESOURCE_URL = "resource_url";
    public static final String LIKE_OBJECT_URL = "like_object_url";
    public static final String COUNT = "count";
    public static final String LIKE_OBJECT_USER_LIKES = "like_object_users_likes";
    public static final String LIKE_OBJECT_RESOURCE_URL = "like_object_resource_url";
    public static final String FRIENDS_LIKE = "friends_like";
    public static final String FOR_ME = "for_me";
    public static final String LIKED = "liked";
    public static final String LIKE_OBJECT_FRIENDS_LIKE = "like_object_friends_like";

    public boolean isUserLikes() {
        return userLikes;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Returns resource_url from the for_me section of the JSON, or the like_object_resource_url
     * column.
     */
    public String getActionUrl() {
        return resourceUrl;
    }

    public int getCount() {
        return count;
    }

    public static Like fromJSON(JSONObject res) {
        if (res == null)
            return null;
        Like like = new Like();

        like.count = res.optInt(COUNT);
        like.url = JSONUtil.optString(res,URL);

        // User-specific state sits under for_me. When for_me is absent or null, userLikes stays
        // false and resourceUrl stays null.
        if (!res.isNull(FOR_ME)) {
            like.userLikes = res.optJSONObject(FOR_ME).optBoolean(LIKED);
            like.resourceUrl =JSONUtil.optString(res.optJSONObject(FOR_ME),RESOURCE_URL);
        }

        if (!res.isNull(FRIENDS_LIKE)) {
            like.friendsLike = res.optBoolean(FRIENDS_LIKE);
        }

        return like;
    }

    /**
     * Expects the cursor positioned on a row that holds all five like_object_ columns. Booleans
     * are stored as integers, and only 1 reads as true.
     */
    public static Like fromCursor(Cursor cursor) {
        Like like = new Like();
        like.count = cursor.getInt(cursor.getColumnIndex(LIKE_OBJECT_COUNT));
        like.url = cursor.getString(cursor.getColumnIndex(LIKE_OBJECT_URL));
        like.userLikes = cursor.getInt(cursor.getColumnIndex(LIKE_OBJECT_USER_LIKES)) == 1;
        like.resourceUrl = cursor.getString(cursor.getColumnIndex(LIKE_OBJECT_RESOURCE_URL));
        like.friendsLike = cursor.getInt(cursor.getColumnIndex(LIKE_OBJECT_FRIENDS_LIKE)) == 1;
        return like;
    }

    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put(LIKE_OBJECT_COUNT,count);
        values.put(LIKE_OBJECT_URL, url);
        // Booleans are written as 1 or 0 so that fromCursor's == 1 test reads them back.
        values.put(LIKE_OBJECT_USER_LIKES,userLikes ? 1 : 0);
        values.put(LIKE_OBJECT_RESOURCE_URL, resourceUrl);
        values.put(LIKE_OBJECT_FRIENDS_LIKE, friendsLike ? 1 : 0);
        return values;
    }

    /**
     * Example: count 5 with userLikes false becomes count 6 and true, and a second call returns it
     * to 5 and false. Only this object changes; nothing here stores or sends the new state.
     */
    public void reverseState() {
        if (userLikes)
            userDisliked();
        else
            userLiked();
    }

    private void userLiked() {
        userLikes = true;
        count++;
    }

    private void userDisliked() {
        userLikes = false;
        count--;
    }
}
