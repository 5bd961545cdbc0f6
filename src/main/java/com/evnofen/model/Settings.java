/*
 * Holds eight boolean flags from a user profile. fromJSON reads them from top-level keys of the
 * profile JSON, and the getters and setters then read or change them. A change affects only this
 * object.
 */
package com.evnofen.model;

import com.evnofen.util.JSONUtil;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * User settings model.
 */
public class Settings implements Serializable {

  /**
   * JSON keys of the flags; each one fills one field in fromJSON, for example m_f_nearby fills
   * storyNearby and m_gof_nearby fills storyGOFNearby.
   */
  private static final String M_GOF_NEARBY = "m_gof_nearby";
  private static final String M_MY_S_LIKES = "m_my_s_likes";
  private static final String M_MY_S_PHOTOS = "m_my_s_photos";
  private static final String M_MY_S_COMMENTS = "m_my_s_comments";
  private static final String M_F_NEARBY = "m_f_nearby";
  private static final String M_SOCIAL_JOIN = "m_social_join";
  private static final String M_F_TAG_ME = "m_f_tag_me";
  private static final String M_FOLLOW_ME = "m_follow_me";

  /**
   * One field per key above; Java gives false to any flag that fromJSON does not set.
   */
  private boolean followMe;
  private boolean tagMe;
  private boolean socialJoin;
  private boolean storyNearby;
  private boolean storyComments;
  private boolean storyPhotos;
  private boolean storyGOFNearby;
  private boolean storyLikes;

  /**
   * Get the setting json from the specified profile.
   * @param profile the json from the api.
   * @return the setting as a model in this app.
   */
  public static Settings fromJSON(JSONObject profile) {
    // The whole profile object is passed in, so the flags are expected at its top level rather
    // than in a nested settings object. Each value comes from JSONUtil.optBoolean.
    Settings settings = new Settings();
    settings.followMe = JSONUtil.optBoolean(profile, M_FOLLOW_ME);
    settings.tagMe = JSONUtil.optBoolean(profile, M_F_TAG_ME);
    settings.socialJoin = JSONUtil.optBoolean(profile, M_SOCIAL_JOIN);
    settings.storyNearby = JSONUtil.optBoolean(profile, M_F_NEARBY);
    settings.storyComments = JSONUtil.optBoolean(profile, M_MY_S_COMMENTS);
    settings.storyPhotos = JSONUtil.optBoolean(profile, M_MY_S_PHOTOS);
    settings.storyGOFNearby = JSONUtil.optBoolean(profile, M_GOF_NEARBY);
    settings.storyLikes = JSONUtil.optBoolean(profile, M_MY_S_LIKES);
    return settings;
  }

  public boolean isFollowMe() {
    return followMe;
  }

  public boolean isTagMe() {
    return tagMe;
  }

  public boolean isSocialJoin() {
    return socialJoin;
  }

  public boolean isStoryNearby() {
    return storyNearby;
  }

  public boolean isStoryComments() {
    return storyComments;
  }

  public boolean isStoryPhotos() {
    return storyPhotos;
  }

  public boolean isStoryGOFNearby() {
    return storyGOFNearby;
  }

  public boolean isStoryLikes() {
    return storyLikes;
  }

  /**
   * The setters change only the in-memory flags; nothing in this class turns them back into JSON.
   */
  public void setFollowMe(boolean followMe) {
    this.followMe = followMe;
  }

  public void setTagMe(boolean tagMe) {
    this.tagMe = tagMe;
  }

  public void setSocialJoin(boolean socialJoin) {
    this.socialJoin = socialJoin;
  }

  public void setStoryNearby(boolean storyNearby) {
    this.storyNearby = storyNearby;
  }

	public void setStoryComments(boolean storyComments) {
		this.storyComments = storyComments;
	}

	public void setStoryPhotos(boolean storyPhotos) {
		this.storyPhotos = storyPhotos;
	}

	public void setStoryGOFNearby(boolean storyGOFNearby) {
		this.storyGOFNearby = storyGOFNearby;
	}

	public void setStoryLikes(boolean storyLikes) {
		this.storyLikes = storyLikes;
	}

}
