/*
 * Gathers the users and timeline events (comments and photos) attached to a spot. fromJSON builds
 * a story from a response, keeping only comment and photo activities and counting comments as it
 * goes. getContentValues stores only the scalar columns plus the spot url, like columns and a
 * summary type. fromCursor rebuilds users, photos, comments and the spot by querying separate
 * providers with the story url, then sorts the merged events by creation time. Equality, hashing
 * and getId all rest on url.
 */
package com.evnofen.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.evnofen.provider.CommentProvider;
import com.evnofen.provider.PhotoProvider;
import com.evnofen.provider.SpotsProvider;
import com.evnofen.provider.StoryUserProvider;
import com.evnofen.util.DateUtil;
import com.evnofen.util.JSONUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Story implements Serializable, Deletable {


    public static final String TABLE_NAME = "stories";
    public static final String CREATED_AT = "created_at";
    public static final String ID = "_id";
    public static final String UPDATED_AT = "updated_at";
    public static final String SPOT_URL = "spot_url";
    public static final String PARTICIPATION_STATE = "partcipation_state";
    public static final String SORT_BY = "sort_by";

    private Date updatedAt;
    private Spot spot;
    private Date createdAt;
    private Like like;
    private String url;
    /**
     * Start empty, so getters and isPartOfStory never meet null lists; fromCursor replaces both
     * with the lists the providers return.
     */
    private ArrayList<User> users = new ArrayList<User>();
    private ArrayList<StoryEvent> activities = new ArrayList<StoryEvent>();
    /**
     * Filled only by getPhotos, on its first call.
     */
    private List<Photo> photos;
    private int commentCount = 0;
    private boolean deleted = false;
    /**
     * fromJSON overwrites this default with the result of optEnum, which can be null;
     * getContentValues then leaves out the participation column.
     */
    private PartcipationStates partcipationState = PartcipationStates.cannot_join;
    /**
     * Defaults to the time the object was created; fromJSON keeps this when sort_by is missing or
     * JSON null.
     */
    private Date sortBy = new Date();

    private Story() {
    }

    /**
     * Creates a story whose spot carries only a name, url and list image; both dates and sortBy
     * are set to now, the user and event lists are empty and the state is cannot_join.
     */
    public Story(String url, String spotName, String spotUrl, String spotImageUrl) {
        this.url = url;
        this.spot = new Spot();
        this.spot.name = spotName;
        this.spot.url = spotUrl;
        this.spot.listImageUrl = spotImageUrl;
        updatedAt = new Date();
        createdAt = new Date();
    }

    public static Story fromJSON(JSONObject jsonObject) {
        return fromJSON(jsonObject, null);
    }

    /**
     * Returns null for null input. The given spot is used only when it is non-null and
     * JSONUtil.optString finds no spot value; otherwise the embedded spot object is parsed and the
     * argument is ignored.
     */
    public static Story fromJSON(JSONObject jsonObject, Spot spot) {
        Story story;
        if (jsonObject == null)
            story = null;
        else {
            story = new Story();
            story.url = JSONUtil.optString(jsonObject, "url");
            // isNull covers both a missing key and JSON null, leaving sortBy at its creation-time
            // default.
            if (!jsonObject.isNull("sort_by"))
                story.sortBy = DateUtil.parse(JSONUtil.optString(jsonObject, "sort_by"));
            story.updatedAt = DateUtil.parse(JSONUtil.optString(jsonObject, "updated_at"));
            story.createdAt = DateUtil.parse(JSONUtil.optString(jsonObject, "created_at"));

            if (spot != null && JSONUtil.optString(jsonObject, "spot") == null)
                story.spot = spot;
            else
                story.spot = Spot.fromJson(jsonObject.optJSONObject("spot"));
            if (!jsonObject.isNull("users")) {
                JSONArray users = jsonObject.optJSONArray("users");
                for (int i = 0; i < users.length(); i++) {
                    JSONObject jsonObject1 = users.optJSONObject(i);
                    User storyUser = new User(jsonObject1);
                    story.users.add(storyUser);
                }
            }
            if (!jsonObject.isNull("activities")) {
                JSONArray activities = jsonObject.optJSONArray("activities");
                for (int i = 0; i < activities.length(); i++) {
                    JSONObject jsonObject1 = activities.optJSONObject(i);

                    StoryEvent storyEvent = null;
                    // A missing or unknown type gives null, and that activity is dropped.
                    StoryType storyType = JSONUtil.optEnum(jsonObject1, "type", StoryType.class);
                    if (storyType == null)
                        continue;

                    // Types other than comment and photo leave storyEvent null, and such
                    // activities are not added.
                    switch (storyType) {
                        case comment:
                            // getId returns url, so url has to be read before the activities, as
                            // it is above.
                            storyEvent = Comment.fromJson(jsonObject1, story.getId());
                            // Counted whenever the type is comment, even if Comment.fromJson
                            // returns null and no event is added.
                            story.commentCount++;
                            break;
                        case photo:
                            storyEvent = Photo.fromJson(jsonObject1, story.getId());
                            break;
                    }
                    if (storyEvent != null)
                        story.activities.add(storyEvent);
                }
            }

            if (jsonObject.has("resources")) {
                JSONObject resources = jsonObject.optJSONObject("resources");
                if (resources != null && resources.has("likes")) {
                    story.like = Like.fromJSON(resources.optJSONObject("likes"));
                }
            }

            // Replaces the cannot_join default, and gives null when the value is missing or
            // unknown.
            story.partcipationState = JSONUtil.optEnum(jsonObject, "participation_state", PartcipationStates.class);
            story.deleted = jsonObject.optBoolean("deleted", false);
        }
        return story;
    }


    public Date getUpdatedAt() {
        return updatedAt;
    }

    public Spot getSpot() {
        return spot;
    }

    public String getUrl() {
        return url;
    }

    public List<User> getUsers() {
        return users;
    }

    public List<StoryEvent> getActivities() {
        return activities;
    }

    /**
     * Built from activities on the first call and cached, so activities added later do not appear.
     * Each event of type photo is cast to Photo.
     */
    public List<Photo> getPhotos() {
        if (photos == null) {
            photos = new ArrayList<Photo>();
            for (StoryEvent e : getActivities()) {
                if (e.getStoryType() == StoryType.photo)
                    photos.add((Photo) e);
            }
        }
        return photos;
    }

    public int getCommentCount() {
        return commentCount;
    }

    @Override
    public boolean isDeleted() {
        return deleted;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Story)) return false;

        Story story = (Story) o;

        return !(url != null ? !url.equals(story.url) : story.url != null);

    }

    @Override
    public int hashCode() {
        return url != null ? url.hashCode() : 0;
    }

    /**
     * Stores all three dates as epoch milliseconds, so updatedAt, createdAt and sortBy must be
     * non-null. Computing the summary type calls getPhotos, which caches the photo list. Like
     * columns are merged in only when a like exists.
     */
    public ContentValues getContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put(ID, getUrl());
        contentValues.put(UPDATED_AT, getUpdatedAt().getTime());
        contentValues.put(CREATED_AT, getCreatedAt().getTime());
        contentValues.put(SORT_BY, getSortBy().getTime());
        if (getSpot() != null)
            contentValues.put(SPOT_URL, getSpot().getUrl());
        contentValues.put(StoryActivityModel.EVENTTYPE, StoryActivityModel.getStorySummaryType(this));
        if(like!=null)
            contentValues.putAll(like.getContentValues());
        if (partcipationState != null)
            contentValues.put(PARTICIPATION_STATE, partcipationState.toString());

        return contentValues;
    }

    /**
     * Reads the story columns, then loads the spot by its url and the users, photos and comments
     * by the story url from their providers. commentCount is the number of comments loaded. The
     * participation column must hold a constant name, because Enum.valueOf throws on null or
     * unknown text.
     */
    public static Story fromCursor(Cursor cursor, Context context) {
        Story story = new Story();
        story.url = cursor.getString(cursor.getColumnIndex(ID));
        story.sortBy = new Date(cursor.getLong(cursor.getColumnIndex(SORT_BY)));
        story.updatedAt = new Date(cursor.getLong(cursor.getColumnIndex(UPDATED_AT)));
        story.createdAt = new Date(cursor.getLong(cursor.getColumnIndex(CREATED_AT)));
        if (!cursor.isNull(cursor.getColumnIndex(SPOT_URL)))
            story.spot = SpotsProvider.getInstance(context).getSpotByURL(cursor.getString(cursor.getColumnIndex(SPOT_URL)));
        story.users = StoryUserProvider.getInstance(context).getAllUserForStory(story.getUrl());
        ArrayList<Photo> photos = PhotoProvider.getInstance(context).getPhotosForStory(story.getUrl());
        ArrayList<Comment> comments = CommentProvider.getInstance(context).getCommentsForStory(story.getUrl());
        ArrayList<StoryEvent> storyEvents = new ArrayList<StoryEvent>();
        storyEvents.addAll(photos);
        storyEvents.addAll(comments);
        story.commentCount = comments.size();
        // Sorts oldest first: a comment at 10:00 comes before a photo at 10:05. Collections.sort
        // is stable, so on equal times photos stay ahead of comments because they were added
        // first.
        Collections.sort(storyEvents, new Comparator<StoryEvent>() {
            @Override
            public int compare(StoryEvent object1, StoryEvent object2) {
                return object1.getCreatedAt().compareTo(object2.getCreatedAt());
            }
        });

        story.activities = storyEvents;
        story.partcipationState = Enum.valueOf(PartcipationStates.class, cursor.getString(cursor.getColumnIndex(PARTICIPATION_STATE)));
        story.like = Like.fromCursor(cursor);
        return story;
    }

    public void setSpot(Spot spot) {
        this.spot = spot;
    }

    /**
     * Scans the users in order and stops at the first whose url equals userUrl; each user url must
     * be non-null.
     */
    public boolean isPartOfStory(String userUrl) {
        boolean result = false;
        for (User u : this.users) {
            if (u.getUrl().equals(userUrl)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Only for a story with one or more comments and exactly one user: returns the message of the
     * first comment, in activity order, whose user equals that user. Any other case returns null.
     */
    public String getFirstCommentIfSingleUser() {
        if (getCommentCount() > 0 && getUsers().size() == 1) {
            for (StoryEvent e : getActivities()) {
                if (e.getStoryType().equals(StoryType.comment)) {
                    Comment comment = (Comment) e;
                    if (comment.getUser().equals(getUsers().get(0)))
                        return comment.getMessage();
                }
            }
        } else
            return null;
        return null;
    }

    /**
     * The url serves as the id, so it matches the _id column written by getContentValues.
     */
    public String getId() {
        return url;
    }

    public Like getLike() {
        return like;
    }

    public PartcipationStates getPartcipationState() {
        return partcipationState;
    }

    public Date getSortBy() {
        return sortBy;
    }

    public Date getCreatedAt() {
        return createdAt;
    }
}
