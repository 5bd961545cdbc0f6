/*
 * Parses a list resource from JSON into a name, url and description, the owning user, square image
 * urls, a nested Like, and the photo and spot urls with their counts. The nested sections
 * image_urls, user and resources are read only when present, so missing ones leave fields null or
 * counts 0. Equality and hash use the url alone, and toString gives the name.
 */
package com.evnofen.model;

import com.evnofen.util.JSONUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class ListModel implements Serializable {
    private String name;
    private String url;
    private String description;
    private Like like;
    private User user;
    private String photosUrl;
    private int photosCount;
    private String spotsUrl ;
    private int spotsCount;
    private String square100;
    private String square200;

    /**
     * Keys read by fromJSON. URL and COUNT are reused inside the photos and spots sections as well
     * as at the top level.
     */
    public static String NAME = "name";
    public static String LIKES = "likes";
    public static String URL = "url";
    public static String DESCRIPTION = "description";
    public static String USER = "user";
    public static String RESOURCES = "resources";
    public static String PHOTOS = "photos";
    public static String SPOTS = "spots";
    public static String COUNT = "count";
    public static String SQUARE_100 = "square_100";
    public static String SQUARE_200 = "square_200";

    public String getName() {
        return name;
    }

    public Like getLike() {
        return like;
    }

    public String getUrl() {
        return url;
    }

    public String getDescription() {
        return description;
    }

    public User getUser() {
        return user;
    }

    public String getPhotosUrl() {
        return photosUrl;
    }

    public int getPhotosCount() {
        return photosCount;
    }

    public String getSpotsUrl() {
        return spotsUrl;
    }

    public int getSpotsCount() {
        return spotsCount;
    }

    /**
     * Returns null for a null input, which is what ListModelResponse relies on when its list key
     * is missing.
     */
    public static ListModel fromJSON(JSONObject res ) {
        if ( res == null)
            return null ;

        ListModel list = new ListModel();

        list.name = JSONUtil.optString(res,NAME) ;
        list.url =  JSONUtil.optString(res,URL) ;
        list.description = JSONUtil.optString(res,DESCRIPTION)  ;

        // The square image urls nest under image_urls; when that key is absent, both stay null.
        if (!res.isNull("image_urls")){
            JSONObject imageUrls = res.optJSONObject("image_urls") ;
            list.square100 = JSONUtil.optString(imageUrls,SQUARE_100)  ;
            list.square200 = JSONUtil.optString(imageUrls, SQUARE_200) ;
        }

        // The user is left null when the key is absent or JSON null.
        if (!res.isNull(USER))
            list.user = User.fromJSON(res.optJSONObject(USER)) ;


        // resources groups likes, photos and spots, and each is read only when non-null. Photos
        // and spots each carry their own url and count. For example, resources
        // {photos:{url:u,count:3}} gives photosUrl u, photosCount 3, spotsUrl null and spotsCount
        // 0.
        if (!res.isNull(RESOURCES)){
            JSONObject resources = res.optJSONObject(RESOURCES) ;
            if (!resources.isNull(LIKES))
                list.like = Like.fromJSON(resources.optJSONObject(LIKES)) ;

            if (!resources.isNull(PHOTOS)){
                JSONObject photos = resources.optJSONObject(PHOTOS) ;

                list.photosUrl = JSONUtil.optString(photos, URL) ;
                list.photosCount = photos.optInt(COUNT) ;
            }

            if (!resources.isNull(SPOTS)){
                JSONObject spots = resources.optJSONObject(SPOTS) ;

                list.spotsUrl = JSONUtil.optString(spots, URL) ;
                list.spotsCount = spots.optInt(COUNT) ;
            }
        }

        return list;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ListModel)) return false;

        ListModel listModel = (ListModel) o;

        // Only url decides equality, and two null urls are equal.
        if (url != null ? !url.equals(listModel.url) : listModel.url != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return url != null ? url.hashCode() : 0;
    }

    @Override
    public String toString() {
        // Returns the name, which is null when the JSON had none.
        return name;
    }

    public String getSquare100() {
        return square100;
    }

    public String getSquare200() {
        return square200;
    }
}
