/*
 * Holds one photo of a story, created in three ways: parsed from an API JSON object, rebuilt from
 * a database cursor row, or made locally for an upload that has not happened yet.
 * getPhotoContentValues writes the fields under the same column names that fromCursor reads back,
 * so a column change has to be made in both places. A locally made photo starts PENDING, and sync
 * hands it to a PhotoUploadFormTask together with its story url, bitmap uri and stored
 * orientation. Equality and hash code depend only on the PhotoUrlSet.
 */
package com.evnofen.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.evnofen.EvnofenApp;
import com.evnofen.provider.UserProvider;
import com.evnofen.task.PhotoUploadFormTask;
import com.evnofen.util.DateUtil;
import com.evnofen.util.JSONUtil;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONObject;

public class Photo implements Serializable, StoryEvent, DelayedModel {

  /**
   * Codes returned by getOrientation; the orientation passed to the upload constructor is stored
   * as given and not checked against them.
   */
  public static final int ORIENTATION_PORTRAIT = 0;
  public static final int ORIENTATION_LANDSCAPE = 1;
  public static final int ORIENTATION_SQUARE = 2;
    /**
     * Defaults to SYNCED, so photos parsed from JSON count as synced; the upload constructor sets
     * PENDING and fromCursor restores the stored code.
     */
    private SyncState syncState = SyncState.SYNCED;
    private String url;
  private PhotoUrlSet photoUrlSet;
  private int height;
  private int width;
  private User user;
  private String message;
  private Date createdAt;
  private String checkinUrl;
  private String resourceUrl;
  private Spot spot;
    private String storyUrl;
    /**
     * Boxed so an unset id (null) can be told apart; getId reports 0 for it, and
     * getPhotoContentValues then leaves the _id column out.
     */
    private Long id;
    private String photoKey;
    private String localPhotoFile;
    /**
     * Orientation as passed at creation; it is saved and given to the upload task, while
     * getOrientation ignores it and derives the value from width and height.
     */
    private int orientation;
    /**
     * Stored and read under the column name upload_progress.
     */
    private int uploadProcess;
    private String bitmapUri;
    private boolean isLoadingPlaceholder;

    /**
     * Used only by the factory methods, so fields start at their defaults and syncState at SYNCED.
     */
    private Photo() {
    }

    /**
     * Creates a photo for upload: createdAt is the current time and syncState is PENDING; url, url
     * set, photo key and id stay null until set later.
     */
    public Photo(User user, String localPhotoFile, String bitmapUri, int orientation, int width, int height, String story_url) {
        this.user=user;
        this.localPhotoFile=localPhotoFile;
        this.bitmapUri=bitmapUri;
        this.orientation=orientation;
        this.createdAt=new Date();
        this.width=width;
        this.height=height;
        this.syncState=SyncState.PENDING;
        this.storyUrl=story_url;

    }

  /**
   * Sets only the flag; createdAt stays null, and getPhotoContentValues needs a non-null createdAt
   * because it calls getTime on it.
   */
  public Photo(boolean isLoadingPlaceholder) {
    this.isLoadingPlaceholder = isLoadingPlaceholder;
  }

    /**
     * Builds one database row for this photo; every key here must match a column read in
     * fromCursor, except spot_url, which fromCursor does not read.
     */
    public ContentValues getPhotoContentValues() {
        ContentValues contentValues = new ContentValues();
        // The _id is included only once an id is known, so a photo without one writes no _id
        // value.
        if (this.id!=null) {
            contentValues.put("_id", this.id);
        }
        contentValues.put("story_id", this.storyUrl);
        contentValues.put("created_at", this.getCreatedAt().getTime());
        if (this.getPhotoUrlSet()!=null) {
            contentValues.put("highRes320480", this.getPhotoUrlSet().getHighRes320x480());
            contentValues.put("lowRes320480", this.getPhotoUrlSet().getLowRes320x480());

            // square_10 is written only when non-empty, while the other four sizes are written as
            // they are, null included.
            if (this.getPhotoUrlSet().getSquare_10()!=null && this.getPhotoUrlSet().getSquare_10().length()>0) {
                contentValues.put("square_10", this.getPhotoUrlSet().getSquare_10());
            }
            contentValues.put("square_100", this.getPhotoUrlSet().getSquare_100());
            contentValues.put("square_50", this.getPhotoUrlSet().getSquare_50());
            contentValues.put("square_75", this.getPhotoUrlSet().getSquare_75());
        }
        contentValues.put("height", this.height);
        contentValues.put("width", this.width);
        contentValues.put("url", this.getUrl());
        // An empty string is stored when there is no user; fromCursor passes whatever is stored to
        // UserProvider.getUserByURL.
        contentValues.put("user_url", this.getUser() != null ? this.getUser().getUrl() : "");
        if (this.getSpot() != null) {
            contentValues.put("spot_url", this.getSpot().getUrl());
        }
        if (this.photoKey!=null) {
            contentValues.put("photo_key", this.photoKey);
        }
        contentValues.put("local_photo_file", this.localPhotoFile);
        contentValues.put("upload_progress", this.uploadProcess);
        // The sync state is stored as its integer code and mapped back with SyncState.get when
        // read.
        contentValues.put("sync_state", this.syncState.getCode());
        contentValues.put("bitmap_uri", this.bitmapUri);
        contentValues.put("orientation", this.orientation);
        return contentValues;
  }

  /**
   * Returns null for null input; otherwise fills a new photo from the API keys, leaving id, local
   * file, bitmap uri and orientation at their defaults.
   */
  public static Photo fromJson(JSONObject json) {
    if (json==null)
      return null;
    Photo photo = new Photo();
    photo.createdAt = DateUtil.parse(json.optString("created_at"));
    photo.message = json.optString("message");
		// photo_urls wins when present and not JSON null; image_urls is tried only otherwise, and
		// when neither applies photoUrlSet stays null.
		if(!json.isNull("photo_urls")){
			photo.photoUrlSet = PhotoUrlSet.fromJson(json.optJSONObject("photo_urls"));
		} else {
            if (json.has("image_urls")){
                photo.photoUrlSet = PhotoUrlSet.fromJson(json.optJSONObject("image_urls"));
            }
        }
    photo.url = json.optString("url");
    // A user object is built only when the key is present and not JSON null.
    if(!json.isNull("user")) {
      photo.user = new User(json.optJSONObject("user"));
    }
    photo.height = json.optInt("height");
    photo.width = json.optInt("width");
    if(!json.isNull("spot"))
      photo.spot = Spot.fromJson(json.optJSONObject("spot"));
        // The story url comes from the "url" field of the nested story object, not from a
        // top-level key.
        if(!json.isNull("story"))
            photo.storyUrl = JSONUtil.optString(json.optJSONObject("story"), "url");
    photo.checkinUrl = json.optString("checkin_url");
        // optString gives an empty string for a missing key, so photoKey is then non-null and
        // getPhotoContentValues writes it.
        photo.photoKey = json.optString("photo_key");
    photo.resourceUrl = JSONUtil.optString(json, "resource_url");
    return photo;
  }

    /**
     * The cursor must sit on a row containing every column named here. A PhotoUrlSet is always
     * created, even when all its columns are null. Message, spot, checkin url and resource url are
     * not read and stay null.
     */
    public static Photo fromCursor(Cursor cursor, Context context) {
        Photo photo = new Photo();
        photo.id = cursor.getLong(cursor.getColumnIndex("_id"));
        photo.storyUrl = cursor.getString(cursor.getColumnIndex("story_id"));
        photo.setUrl(cursor.getString(cursor.getColumnIndex("url")));
        long timestamp = cursor.getLong(cursor.getColumnIndex("created_at"));
        // A stored timestamp of zero or less leaves createdAt null.
        if (timestamp>0) photo.setCreatedAt(new Date(timestamp));
        photo.photoUrlSet = new PhotoUrlSet();
        photo.photoUrlSet.setHighRes320x480(cursor.getString(cursor.getColumnIndex("highRes320480")));
        photo.photoUrlSet.setLowRes320x480(cursor.getString(cursor.getColumnIndex("lowRes320480")));
        photo.photoUrlSet.setSquare_10(cursor.getString(cursor.getColumnIndex("square_10")));
        photo.photoUrlSet.setSquare_100(cursor.getString(cursor.getColumnIndex("square_100")));
        photo.photoUrlSet.setSquare_50(cursor.getString(cursor.getColumnIndex("square_50")));
        photo.photoUrlSet.setSquare_75(cursor.getString(cursor.getColumnIndex("square_75")));
        photo.photoKey = cursor.getString(cursor.getColumnIndex("photo_key"));
        photo.localPhotoFile = cursor.getString(cursor.getColumnIndex("local_photo_file"));
        photo.height = cursor.getInt(cursor.getColumnIndex("height"));
        photo.width = cursor.getInt(cursor.getColumnIndex("width"));
        photo.uploadProcess = cursor.getInt(cursor.getColumnIndex("upload_progress"));
        // The user is looked up again by its stored url instead of being read from the row.
        photo.user = UserProvider.getInstance(context).getUserByURL(cursor.getString(cursor.getColumnIndex("user_url")));
        photo.syncState = SyncState.get(cursor.getInt(cursor.getColumnIndex("sync_state")));
        photo.bitmapUri = cursor.getString(cursor.getColumnIndex("bitmap_uri"));
        photo.orientation = cursor.getInt(cursor.getColumnIndex("orientation"));

        return photo;
    }


  public boolean isLoadingPlaceholder() {
    return isLoadingPlaceholder;
  }

  private void setMessage(String message) {
    this.message = message;
  }

  @Override
  public Date getCreatedAt() {
    return createdAt;
  }

  public void setCreatedAt(Date date) {
      this.createdAt = date;
  }

  public String getMessage() {
    return message;
  }

	public PhotoUrlSet getPhotoUrlSet() {
		return photoUrlSet;
	}

    @Override
	public StoryType getStoryType() {
		return StoryType.photo;
	}

    @Override
	public String getUrl() {
		return url;
	}

    public void setUrl(String url) {
        this.url = url;
    }

  public User getUser() {
    return user;
  }

	public int getHeight() {
		return height;
	}
	
	public int getWidth() {
		return width;
	}

	public int getOrientation() {
		// Derived only from width and height: 480 wide by 320 high gives LANDSCAPE (1), 320 by 480
		// gives PORTRAIT (0), and 100 by 100, or 0 by 0, gives SQUARE (2).
		return ((width>height) ? ORIENTATION_LANDSCAPE : ((height>width) ? ORIENTATION_PORTRAIT : ORIENTATION_SQUARE));
	}

	public Spot getSpot() {
	  return spot;
	}
	
	public String getCheckinUrl() {
	  return checkinUrl;
	}

	public void setSpot(Spot spot) {
	    this.spot = spot;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public void setCheckinUrl(String checkinUrl) {
        this.checkinUrl = checkinUrl;
    }

  /**
   * Two photos are equal when their url sets are equal, whatever their ids, users or sync states;
   * two photos whose url sets are both null, such as placeholders, are equal.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof Photo)) return false;

    Photo photo = (Photo) o;

    if (photoUrlSet != null ? !photoUrlSet.equals(photo.photoUrlSet) : photo.photoUrlSet != null) return false;

    return true;
  }

  /**
   * Uses the same single field as equals, so equal photos hash alike; a null url set hashes to 0.
   */
  @Override
  public int hashCode() {
    return photoUrlSet != null ? photoUrlSet.hashCode() : 0;
  }

    /**
     * Parses as above, then replaces the story url taken from the nested story object with
     * storyId; jsonObject must not be null, because the result is used without a check.
     */
    public static Photo fromJson(JSONObject jsonObject, String storyId) {
        Photo photo=fromJson(jsonObject);
        photo.storyUrl = storyId;
        return photo;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Reports 0 while no id has been set.
     */
    @Override
    public long getId() {
        return this.id==null?0L:this.id;
    }

    @Override
    public String getStoryUrl() {
        return storyUrl;
    }

    public String getPhotoKey() {
        return photoKey;
    }

    public String getLocalPhotoFile() {
        return localPhotoFile;
    }

    public int getUploadProcess() {
        return uploadProcess;
    }

    public void setUploadProcess(int uploadProcess) {
        this.uploadProcess = uploadProcess;
    }

    public void setPhotoKey(String photoKey) {
        this.photoKey = photoKey;
    }

    @Override
    public SyncState getSyncState() {
        return this.syncState;
    }

    /**
     * Starts a PhotoUploadFormTask for this photo right away, passing the story url, bitmap uri
     * and stored orientation.
     */
    @Override
    public void sync(EvnofenApp context) {
        new PhotoUploadFormTask(context, this.storyUrl, this, this.bitmapUri, this.orientation).execute();
    }

    public String getResourceUrl() {
        return resourceUrl;
    }

    public void setPhotoUrlSet(PhotoUrlSet photoUrlSet) {
        this.photoUrlSet = photoUrlSet;
    }

    public void setSyncState(SyncState syncState) {
        this.syncState = syncState;
    }

    /**
     * Maps a stored integer code the same way fromCursor does.
     */
    public void setSyncState(int syncState) {
        this.syncState = SyncState.get(syncState);
    }

    public String getBitmapUri() {
        return bitmapUri;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
