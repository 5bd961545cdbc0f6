/*
 * Highlight parsed from JSON with its nested spot, user, highlight types and optional like. Two
 * variants parse the same way, then replace the spot or user with an object the caller already
 * has. Equality and hashing use url alone.
 */
package com.evnofen.model;

import com.evnofen.util.DateUtil;
import com.evnofen.util.JSONUtil;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class Highlight implements Serializable {

    private static final String LOG_TAG = "Highlight";

    private Spot spot;

    private String imageUrl;
    private Date updatedAt;
    private String url;
    private String comment;
    private User user;
    private List<HighlightType> highlightTypes;
    private Like like;

    /**
     * Returns null for null input. The isNull checks turn a missing or JSON-null value into a Java
     * null rather than the text "null" that optString gives for JSON null.
     */
    public static Highlight fromJSON(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        Highlight highlight = new Highlight();
        highlight.comment = jsonObject.isNull("comment") ? null : jsonObject.optString("comment");
        highlight.spot = Spot.fromJson(jsonObject.optJSONObject("spot"));
        highlight.updatedAt = DateUtil.parse(jsonObject.optString("updated_at"));
        highlight.imageUrl = jsonObject.isNull("image_url") ? null : jsonObject.optString("image_url");
        highlight.url = jsonObject.isNull("url") ? null : jsonObject.optString("url");
        // A missing or null "user" leaves user null. Otherwise the object is passed to the User
        // constructor.
        highlight.user = jsonObject.isNull("user") ? null : new User(jsonObject.optJSONObject("user"));

        // Each object in highlight_types is turned into a HighlightType by the anonymous callback.
        highlight.highlightTypes = JSONUtil.optArray(jsonObject.optJSONArray("highlight_types"), new JSONUtil.LambdaJson<HighlightType>() {
            @Override
            public HighlightType getObject(final JSONObject jsonObject) {
                return HighlightType.fromJSON(jsonObject);
            }
        });

        if (jsonObject.has("resources")) {
            // If "resources" is present but not an object, resourcesObject is null and no like
            // is read.
            final JSONObject resourcesObject = jsonObject.optJSONObject("resources");
            if (resourcesObject != null && resourcesObject.has("likes")) {
                highlight.like = Like.fromJSON(resourcesObject.optJSONObject("likes"));
            }
        }

        return highlight;
    }

    /**
     * The spot parsed from the JSON is replaced by the caller's spot. Null JSON yields null, not a
     * Highlight that carries only the spot.
     */
    public static Highlight fromJsonAndSpot(JSONObject jsonObject, Spot spot) {
        Highlight highlight = null;
        if (jsonObject != null) {
            highlight = Highlight.fromJSON(jsonObject);
            highlight.spot = spot;
        }
        return highlight;
    }

    /**
     * Same as fromJsonAndSpot, but the parsed user is replaced by the given one.
     */
    public static Highlight fromJsonAndUser(JSONObject jsonObject, User user) {
        Highlight highlight = null;
        if (jsonObject != null) {
            highlight = Highlight.fromJSON(jsonObject);
            highlight.user = user;
        }
        return highlight;
    }

    public String getComment() {
        return comment;
    }

    public Spot getSpot() {
        return spot;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public String getUrl() {
        return url;
    }

    public List<HighlightType> getHighlightTypes() {
        return highlightTypes;
    }

    public User getUser() {
        return user;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Highlight)) return false;

        Highlight highlight = (Highlight) o;

        if (url != null ? !url.equals(highlight.url) : highlight.url != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return url != null ? url.hashCode() : 0;
    }
}
