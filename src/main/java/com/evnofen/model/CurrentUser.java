/*
 * Extends User with the signed-in user's posting permissions for three social services and a
 * visited-spots URL. All of these are read from the same JSON as the User fields. getUserView
 * gives a plain User built from this object.
 */
package com.evnofen.model;

import com.evnofen.util.JSONUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class CurrentUser extends User implements Serializable {
    boolean canPostToTwitter;
    boolean canPostToFacebook;
    boolean canPostToFoursquare;
    private String visitedSpotsUrlsUrl;

    public CurrentUser(JSONObject json) {
        super(json);

        // Each flag defaults to false when its key is absent from the JSON.
        canPostToFacebook = json.optBoolean("can_post_to_facebook", false);
        canPostToFoursquare = json.optBoolean("can_post_to_foursquare", false);
        canPostToTwitter = json.optBoolean("can_post_to_twitter", false);

        visitedSpotsUrlsUrl = JSONUtil.optString(json, "_visited_spots_urls_url");
    }

    public boolean canPostToTwitter() {
        return canPostToTwitter;
    }

    public boolean canPostToFacebook() {
        return canPostToFacebook;
    }

    public boolean canPostToFoursquare() {
        return canPostToFoursquare;
    }

    public void setCanPostToFacebook(boolean canPostToFacebook) {
        this.canPostToFacebook = canPostToFacebook;  
    }

    public void setCanPostToFoursquare(boolean canPostToFoursquare) {
        this.canPostToFoursquare = canPostToFoursquare;
    }

    public void setCanPostToTwitter(boolean canPostToTwitter) {
        this. canPostToTwitter = canPostToTwitter;
    }

    public String getVisitedSpotsUrlsUrl() {
        return visitedSpotsUrlsUrl;
    }

    /**
     * Builds a new object through the User(User) constructor, so callers get an instance of exact
     * type User.
     */
    public User getUserView() {
        return new User(this);
    }


}
