/*
 * Represents a comment on a story, built from API JSON, from a database cursor, or locally with an
 * explicit sync state. getCommentContentValues and fromCursor use the same columns (_id, story_id,
 * message, created_at, url, user_url, sync_state), so a comment can be written and read back. As a
 * DelayedModel, sync posts the message through PostCommentTask to the story's comments path.
 */
package com.evnofen.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.evnofen.EvnofenApp;
import com.evnofen.provider.UserProvider;
import com.evnofen.task.PostCommentTask;
import com.evnofen.util.DateUtil;
import com.evnofen.util.JSONUtil;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONObject;

public class Comment implements Serializable, StoryEvent, DelayedModel {
  private Date createdAt;
  private String message;
  private User user;
  private String url;
  private Long id;
  private String storyId;
  /**
   * Comments from fromJson keep SYNCED. Only the public constructor and fromCursor set another
   * state.
   */
  private SyncState syncState = SyncState.SYNCED;

  private Comment() {
  }

  /**
   * createdAt is stamped with the current time, and id stays null until setId.
   */
  public Comment(User user, String message, String storyId, SyncState syncState) {
    this.user = user;
    this.message = message;
    this.createdAt = new Date();
    this.storyId = storyId;
    this.syncState = syncState;
  }

  /**
   * Null input gives null. storyId and id are not set here; the two-argument overload attaches the
   * story. A "user" key produces a User built from that nested object.
   */
  public static Comment fromJson(JSONObject json) {
    if (json == null) {
      return null;
    }

    Comment result = new Comment();
    result.createdAt = DateUtil.parse(JSONUtil.optString(json, "created_at"));
    result.message = json.optString("message");
    result.url = json.optString("url");

    if (json.has("user")) {
      result.user = new User(json.optJSONObject("user"));
    }
    return result;
  }

  public Date getCreatedAt() {
    return createdAt;
  }

  public String getMessage() {
    return message;
  }

  public StoryType getStoryType() {
    return StoryType.comment;
  }

  public String getUrl() {
    return url;
  }

  public User getUser() {
    return user;
  }

  /**
   * Parses through the one-argument overload, then records the story id that getStoryUrl returns
   * and the story_id column stores.
   */
  public static Comment fromJson(JSONObject json, String storyId) {
    Comment comment = Comment.fromJson(json);
    comment.storyId = storyId;
    return comment;
  }


  /**
   * _id is written only once an id has been assigned. A comment without a user stores "" in
   * user_url.
   */
  public ContentValues getCommentContentValues() {
    ContentValues result = new ContentValues();
    if (id != null) {
      result.put("_id", id);
    }
    result.put("story_id", getStoryUrl());
    result.put("message", getMessage());
    result.put("created_at", getCreatedAt().getTime());
    result.put("url", getUrl());
    result.put("user_url", getUser()!=null ? getUser().getUrl() : "");
    result.put("sync_state", syncState.getCode());
    return result;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public void setCreatedAt(Date createdAt) {
    this.createdAt = createdAt;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public void setUser(User user) {
    this.user = user;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public String getStoryUrl() {
    return storyId;
  }

  /**
   * Restores storyId from the story_id column, so getStoryUrl is set on comments loaded from a
   * cursor.
   */
  public static Comment fromCursor(Cursor cursor, Context context) {
    Comment result = new Comment();
    result.setId(cursor.getLong(cursor.getColumnIndex("_id")));
    result.setCreatedAt(new Date(cursor.getLong(cursor.getColumnIndex("created_at"))));
    result.setMessage(cursor.getString(cursor.getColumnIndex("message")));
    result.setUrl(cursor.getString(cursor.getColumnIndex("url")));
    result.storyId = cursor.getString(cursor.getColumnIndex("story_id"));

    // Only a SQL NULL skips the lookup. The empty string written for a missing user is passed to
    // getUserByURL.
    if (!cursor.isNull(cursor.getColumnIndex("user_url"))) {
      User user = UserProvider.getInstance(context).getUserByURL(cursor.getString(cursor.getColumnIndex("user_url")));
      result.setUser(user);
    }

    result.syncState = SyncState.get(cursor.getInt(cursor.getColumnIndex("sync_state")));
    return result;
  }

  public SyncState getSyncState() {
    return syncState;
  }

  /**
   * Reports 0 while no id has been assigned, so the primitive DelayedModel contract is met.
   */
  public long getId() {
    return id == null ? 0L : id.longValue();
  }

  public void sync(EvnofenApp evnofenApp) {
    // The request path is the story id with "/comments" appended, and the local id is passed along
    // with the message.
    new PostCommentTask(evnofenApp, storyId + "/comments", message, storyId, getId()).execute();
  }
}
