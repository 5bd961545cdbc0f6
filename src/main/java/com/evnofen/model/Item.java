/*
 * Holds one item parsed from a JSON object: fromJSON copies each key into a private field, and the
 * getters then expose the fields read-only. Identity rests on the url alone. equals and hashCode
 * treat two items with the same url as the same item whatever their other fields, and two items
 * with a null url as equal.
 */
package com.evnofen.model;

import java.io.Serializable;

import org.json.JSONObject;

public class Item implements Serializable {

    private String name;
    private User previousOwner;
    private String imageUrl;
    private String imageUrl200;
    private String url;
    private String determiner;
    private String detailHtml ;
    private String pickUpUrl ;
    private String dropUrl ;
    private String activityUrl ;
    private boolean reward ;

    private int issueNumber;
    
    /**
     * Returns null for a null input. Each string field is checked with isNull before optString, so
     * a key that is absent or JSON null becomes a null field. Calling optString alone would give
     * an empty string for an absent key.
     */
    public static Item fromJSON(JSONObject res) {
        if (res == null)
            return null;
        
        Item item = new Item();
        
        item.name = res.isNull("name") ? null : res.optString("name");
        
        // previous_owner is built through the User constructor that takes a JSONObject, not
        // through the User.fromJSON factory that ListModel uses.
        item.previousOwner = res.isNull("previous_owner") ? null : new User(res.optJSONObject("previous_owner"));

        item.imageUrl = res.isNull("image_url") ? null : res.optString("image_url");

        item.imageUrl200 = res.isNull("_image_url_200") ? null : res.optString("_image_url_200");

        item.url = res.isNull("url") ? null : res.optString("url");
        
        // A missing or non-numeric issue_number yields 0, so a real 0 cannot be told apart from
        // absence.
        item.issueNumber = res.optInt("issue_number");

        item.determiner = res.isNull("determiner") ? null : res.optString("determiner") ;
        item.pickUpUrl =  res.isNull("pick_up_url") ? null : res.optString("pick_up_url") ;
        item.activityUrl = res.isNull("activity_url")? null : res.optString("activity_url") ;
        item.detailHtml = res.isNull("detail_html")? null : res.optString("detail_html") ;
        item.dropUrl = res.isNull("drop_url")? null : res.optString("drop_url");
        // An absent reward key defaults to false.
        item.reward =  res.optBoolean("reward",false) ;

        return item;
    }

    public String getName() {
        return name;
    }

    public User getPreviousOwner() {
        return previousOwner;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getImageUrl200() {
        return imageUrl200;
    }

    public String getUrl() {
        return url;
    }

    public int getIssueNumber() {
        return issueNumber;
    }

    public String getDeterminer() {
        return determiner;
    }

    public String getPickUpUrl() {
        return pickUpUrl;
    }

    public String getActivityUrl() {
        return activityUrl;
    }

    public String getDetailHtml() {
        return detailHtml;
    }

    public String getDropUrl() {
        return dropUrl;
    }

    public boolean isReward() {
        return reward;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Item)) return false;

        Item item = (Item) o;

        // Only url takes part in equality, and a null url equals another null url.
        if (url != null ? !url.equals(item.url) : item.url != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Matches equals: it is the url's hash, or 0 when the url is null.
        return url != null ? url.hashCode() : 0;
    }
}
