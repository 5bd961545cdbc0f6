/*
 * Holds one place's data, filled either from a JSON response (fromJson) or from a stored database
 * row (fromCursor), and turned back into a row by getContentValues. fromJson reads keys in a fixed
 * order so that later, more specific keys win: the location block replaces the top-level lat and
 * lng, and the image_urls squares replace image_url and _image_url_200. Only name, description,
 * coordinates, list image, url and address go into a row and come back out, so a spot rebuilt from
 * the database has its counts at zero and its lists, creator and meta flags at their defaults.
 * Equality and hashing use url alone. Coordinate and address are created on first access when
 * nothing set them.
 */
package com.evnofen.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.evnofen.util.DateUtil;
import com.evnofen.util.JSONUtil;
import com.evnofen.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Spot model.
 */

public class Spot implements Serializable {

    String url;
    String description;
    String listImageUrl;
    int usersCount;
    List<String> websites;
    String twitterUsername;
    String phoneNumber;
    Date createdAt;
    String activityUrl;
    private Like like;
    String cityState;
    private String checkinsUrl;
    String hiResImageUrl;
    double latitude;
    Coordinates coordinate;
    double longitude;
    String name;
    private Address address;
    int radius;
    private boolean strict_radius;
    List<Category> spotCategories;
    User creator;
    int highlightsCount;
    String photosUrl;
    String highlightsUrl;
    private String waypointDescription;
    private List<Highlight> sampleHighlights;
    private List<HighlightTypeWithCount> highlightTypeWithCounts;
    private boolean featured = false;
    private boolean popular = false;
    private boolean trending = false;
    private String hours;

    /**
     * Adds each spot's coordinate in list order. Coordinates are added to a List of Point, so
     * Coordinates is a Point type; the list is returned under the wider wildcard type.
     */
    public static List<? extends Point> getPoints(List<Spot> spots) {
        List<Point> points = new ArrayList<Point>();
        for (Spot s : spots) {
            if (s.getCoordinate() != null) {
                points.add(s.getCoordinate());
            }
        }
        return points;
    }

    /**
     * Appends the query flag directly, so the spot url is expected to carry no query string of its
     * own.
     */
    public static String constructSpotUrl(Spot spot) {
        String spotUrl = spot.getUrl();
        return spotUrl + "?with_highlights=true";
    }

    public String getCityState() {
        return cityState;
    }

    public String getDescription() {
        return description;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getTwitterUsername() {
        return twitterUsername;
    }

    public String getHiResImageUrl() {
        return hiResImageUrl;
    }

    public String getPhotosUrl() {
        return photosUrl;
    }

    public String getActivityUrl() {
        return activityUrl;
    }

    public String getHighlightsUrl() {
        return highlightsUrl;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public String getListImageUrl() {
        return listImageUrl;
    }

    public boolean isTrending() {
        return trending;
    }

    public int getRadius() {
        return radius;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public User getCreator() {
        return creator;
    }

    public List<String> getWebsites() {
        return websites;
    }

    public String getName() {
        return name;
    }

    /**
     * Built once from latitude, longitude and radius and then cached; neither parser sets
     * coordinate, so the values present at the first call are the ones kept. A spot from
     * fromCursor has radius 0 here.
     */
    public Coordinates getCoordinate() {
        if (coordinate == null) {
            coordinate = new Coordinates(latitude, longitude, radius);
        }

        return coordinate;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Never returns null: when no address was parsed, an empty Address is created and stored on
     * the spot, so later calls return that same object.
     */
    public Address getAddress() {
        if (address == null) {
            address = new Address();
        }

        return address;
    }

    public String getWaypointDescription() {
        return waypointDescription;
    }

    /**
     * Returns null for null input. Keys read with optString give empty text when missing, optInt
     * gives 0 and optDouble gives NaN, so a missing lat or lng becomes NaN unless the location
     * block supplies it.
     */
    public static Spot fromJson(JSONObject jsonObject) {
        Spot spot;
        if (jsonObject == null)
            spot = null;
        else {
            spot = new Spot();
            spot.url = jsonObject.optString("url");
            spot.activityUrl = jsonObject.optString("activity_url");
            spot.latitude = jsonObject.optDouble("lat");
            spot.usersCount = jsonObject.optInt("users_count");
            // isNull is true for a missing key and for JSON null, so both give Java null here
            // instead of optString's empty fallback.
            spot.description = jsonObject.isNull("description") ? null : jsonObject.optString("description");
            spot.listImageUrl = jsonObject.isNull("image_url") ? null : jsonObject.optString("image_url");
            spot.longitude = jsonObject.optDouble("lng");
            spot.checkinsUrl = jsonObject.optString("checkins_url");
            spot.name = jsonObject.optString("name");
            spot.radius = jsonObject.optInt("radius_meters");
            JSONArray spotCategories = jsonObject.optJSONArray("spot_categories");
            // An absent or empty array leaves spotCategories null rather than an empty list.
            if (spotCategories != null && spotCategories.length() > 0) {
                spot.spotCategories = new ArrayList<Category>(spotCategories.length());
                for (int i = 0; i < spotCategories.length(); i++) {
                    spot.spotCategories.add(Category.fromJson(spotCategories.optJSONObject(i)));
                }
            }

            // Replaced below by image_urls.square_200 when that key is present.
            spot.hiResImageUrl = jsonObject.optString("_image_url_200");
            spot.strict_radius = jsonObject.optBoolean("strict_radius", false);
            spot.createdAt = DateUtil.parse(JSONUtil.optString(jsonObject, "created_at"));
            // creator is null only when the key is absent.
            spot.creator = jsonObject.has("creator") ? new User(jsonObject.optJSONObject("creator")) : null;

            // Phone, hours, websites and Twitter name stay null when there is no about object.
            JSONObject about = jsonObject.optJSONObject("about");
            if (about != null) {
                spot.phoneNumber = JSONUtil.optString(about, "phone_number");
                spot.hours = JSONUtil.optString(about, "hours");
                spot.websites = JSONUtil.optStringArray(about.optJSONArray("websites"));
                spot.twitterUsername = JSONUtil.optString(about, "twitter_username");
            }

            spot.highlightsCount = jsonObject.optInt("highlights_count");
            spot.highlightsUrl = jsonObject.optString("highlights_url");
            spot.photosUrl = jsonObject.optString("photos_url");
            spot.waypointDescription = JSONUtil.optString(jsonObject, "waypoint_description");
            // The square image sizes, when present, overwrite the list and hi-res images set
            // earlier, so they take priority over image_url and _image_url_200.
            if (jsonObject.has("image_urls")) {
                if (jsonObject.optJSONObject("image_urls").has("square_100"))
                    spot.listImageUrl = jsonObject.optJSONObject("image_urls").optString("square_100");
                if (jsonObject.optJSONObject("image_urls").has("square_200"))
                    spot.hiResImageUrl = jsonObject.optJSONObject("image_urls").optString("square_200");
            }
            // Runs after the top-level lat and lng, so these coordinates win; address is set only
            // here, otherwise getAddress later supplies an empty one.
            JSONObject location = jsonObject.optJSONObject("location");
            if (location != null) {
                spot.latitude = location.optDouble("lat");
                spot.longitude = location.optDouble("lng");
                spot.address = Address.fromJson(location);
            }
            // like stays null unless resources holds a likes entry.
            if (jsonObject.has("resources")) {
                JSONObject resources = jsonObject.optJSONObject("resources");
                if (resources != null && resources.has("likes")) {
                    spot.like = Like.fromJSON(resources.optJSONObject("likes"));
                }
            }
            // Without a meta object the three flags keep their false defaults.
            if (jsonObject.has("meta")) {
                JSONObject meta = jsonObject.optJSONObject("meta");
                spot.trending = meta.optBoolean("trending_now");
                spot.featured = meta.optBoolean("featured");
                spot.popular = meta.optBoolean("popular");
            }

            // Left null when the key is absent; JSONUtil.optArray maps each array element through
            // the callback.
            if (jsonObject.has("highlight_types")) {
                spot.highlightTypeWithCounts = JSONUtil.optArray(jsonObject.optJSONArray("highlight_types"),
                        new JSONUtil.LambdaJson<HighlightTypeWithCount>() {
                            @Override
                            public HighlightTypeWithCount getObject(JSONObject object) {
                                return HighlightTypeWithCount.fromJSON(object);
                            }
                        });
            }

            if (jsonObject.has("highlight_summary")) {
                spot.sampleHighlights = JSONUtil.optArray(jsonObject.optJSONArray("highlight_summary"),
                        new JSONUtil.LambdaJson<Highlight>() {
                            @Override
                            public Highlight getObject(JSONObject object) {
                                return Highlight.fromJSON(object);
                            }
                        });
            }
        }
        return spot;
    }

    public String getCheckinsUrl() {
        return checkinsUrl;
    }

    public Like getLike() {
        return like;
    }

    public List<Highlight> getSampleHighlights() {
        return sampleHighlights;
    }

    public List<HighlightTypeWithCount> getHighlightTypeWithCounts() {
        return highlightTypeWithCounts;
    }

    public boolean isFeatured() {
        return featured;
    }

    public boolean isPopular() {
        return popular;
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Spot spot = (Spot) o;

        // Spots are equal when both urls are equal or both are null; no other field is compared.
        return !(url != null ? !url.equals(spot.url) : spot.url != null);

    }

    @Override
    public int hashCode() {
        // Hashes the same single field as equals, so equal spots share a hash; a null url hashes
        // to 0.
        return url != null ? url.hashCode() : 0;
    }

    /**
     * Writes the columns fromCursor reads, keyed by the url as _id. It also stores precomputed
     * trig values: for latitude 45, lat_rad is about 0.7854, lat_cos_2 is cos(0.3927), about
     * 0.9239, and lat_sin_2 is about 0.3827; lng_rad is the longitude in radians.
     */
    public ContentValues getContentValues() {
        double lat_rad = (getLatitude() * Math.PI / 180);
        ContentValues contentValues = new ContentValues();
        contentValues.put("_id", getUrl());
        contentValues.put("name", getName());
        contentValues.put("latitude", getLatitude());
        contentValues.put("longitude", getLongitude());
        contentValues.put("image_url", getListImageUrl());
        contentValues.put("description", getDescription());
        // getAddress never returns null here, so the check that matters is the text test: address
        // columns are added only when the address renders as non-empty text, otherwise they are
        // left out of the values.
        if (getAddress() != null && !StringUtil.isNullOrEmpty(getAddress().toString())) {
            contentValues.put("address_locality", getAddress().getLocality());
            contentValues.put("address_region", getAddress().getRegion());
        }
        contentValues.put("lat_rad", lat_rad);
        contentValues.put("lng_rad", (getLongitude() * Math.PI / 180));
        contentValues.put("lat_cos_2", Math.cos(lat_rad / 2));
        contentValues.put("lat_sin_2", Math.sin(lat_rad / 2));
        return contentValues;
    }

    /**
     * Reads back only the columns getContentValues writes. The address is rebuilt only when both
     * locality and region are non-null; otherwise getAddress later creates an empty one.
     */
    public static Spot fromCursor(Cursor cursor) {
        Spot spot = new Spot();
        spot.name = cursor.getString(cursor.getColumnIndex("name"));
        spot.description = cursor.getString(cursor.getColumnIndex("description"));
        spot.latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
        spot.longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));
        spot.listImageUrl = cursor.getString(cursor.getColumnIndex("image_url"));
        spot.url = cursor.getString(cursor.getColumnIndex("_id"));

        if (!cursor.isNull(cursor.getColumnIndex("address_locality")) &&
                !cursor.isNull(cursor.getColumnIndex("address_region")))
            spot.address = new Address(cursor.getString(cursor.getColumnIndex("address_locality")),
                    cursor.getString(cursor.getColumnIndex("address_region")));
        return spot;
    }

    public String getHours() {
        return hours;
    }
}
