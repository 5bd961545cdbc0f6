/*
 * Guide model that is built from a server JSON object or from a database row, and flattened back
 * into ContentValues for storage. fromJSON reads each field under the key constants, falls back to
 * geographic_guide for an unknown type, and builds the nested group with GuideGroup.fromJSON.
 * getContentValues writes the same data as columns, with url stored as _id, plus derived radian
 * and half-angle trig columns and the group's own columns. fromCursor reads those columns back.
 * Equality and hashing use url alone.
 */
package com.evnofen.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.evnofen.util.JSONUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Guide implements Serializable, Deletable {
    // attribute fields

	public static final String LOG_TAG = "Guide";
    /**
     * Several of these constants are both JSON keys in fromJSON and column names in
     * getContentValues and fromCursor, for example NAME, LAT, LNG and METRO_ID. Renaming one
     * changes the parsing path and the storage path together.
     */
    public static final String NAME = "name";
    public static final String URL = "url";
    public static final String EXTENDED_NAME = "extended_name";
    public static final String LAT = "lat";
    public static final String LAT_RAD = "lat_rad";
    public static final String LAT_COS_2 = "lat_cos_2";
    public static final String LAT_SIN_2 = "lat_sin_2";
    public static final String LNG = "lng";
    public static final String LNG_RAD = "lng_rad";
    public static final String DESCRIPTION = "description";
    public static final String POSTCARD_IMAGE_URLS = "postcard_image_urls";
    /**
     * Column names for the postcard URLs join this prefix with a size key. "postcard_" + "480x320"
     * gives the column "postcard_480x320". The bare size keys are read inside the
     * postcard_image_urls JSON object.
     */
    public static final String POSTCARD_IMAGE_PREFIX = "postcard_";
    public static final String GUIDE_GROUP_NAME = "guide_group_name";
    public static final String GUIDE_GROUP_URL = "guide_group_url";
    public static final String GUIDE_GROUP_LAT = "guide_group_lat";
    public static final String GUIDE_GROUP_LAT_RAD = "guide_group_lat_rad";
    public static final String GUIDE_GROUP_LAT_COS_2 = "guide_group_lat_cos_2";
    public static final String GUIDE_GROUP_LAT_SIN_2 = "guide_group_lat_sin_2";
    public static final String GUIDE_GROUP_LNG = "guide_group_lng";
    public static final String GUIDE_GROUP_LNG_RAD = "guide_group_lng_rad";
    public static final String POSTCARD_IMAGE_URL_SMALL = "240x160";
    public static final String POSTCARD_IMAGE_URL_LARGE = "480x320";
    public static final String METRO_NAME = "metro_name";
    public static final String METRO_ID = "metro_id";
    public static final String DEFAULT = "default";
    public static final String GUIDE_TYPE = "guide_type";
    public static final String PIN_IMAGE_URLS = "pin_image_urls";
    /**
     * The pin size keys serve twice: as keys inside the pin_image_urls JSON object and,
     * unprefixed, as column names.
     */
    public static final String PIN_IMAGE_URL_100 = "square_100";
    public static final String PIN_IMAGE_URL_200 = "square_200";
    public static final String MAP_BOUNDS_NORTH = "map_bounds_north";
    public static final String MAP_BOUNDS_EAST = "map_bounds_east";
    public static final String MAP_BOUNDS_SOUTH = "map_bounds_south";
    public static final String MAP_BOUNDS_WEST = "map_bounds_west";
    public static final String _ID = "_id";
    /**
     * JSON key of the nested group object that is passed to GuideGroup.fromJSON.
     */
    private static final String GUIDE_GROUP = "group";

    // end attribute fields

    private String pinImageUrl100;
    private String pinImageUrl200;
    private String name;
    private String longName;
    private String url;
    private double latitude;
    private double longitude;
    private String description;
    private int metroId;
    private boolean isDefault;
    private String postcardImageUrlLarge;
    private String postCardImageUrlSmall;
    private String metroName;
    private GuideType guideType;
    private MapBounds mapBounds;
    private GuideGroup guideGroup;
    /**
     * Set only by fromJSON. getContentValues does not store it, so a Guide built by fromCursor
     * reports false.
     */
    private boolean deleted = false;

    /**
     * Used by the factories, which fill the fields one by one.
     */
    private Guide() {
    }

    /**
     * Fills only url and the small postcard URL, which is what GuideCouple needs. guideType and
     * guideGroup stay null, so getContentValues cannot be called on such an instance.
     */
    public Guide(String url, String postCardImageUrlSmall) {
        this.url = url;
        this.postCardImageUrlSmall = postCardImageUrlSmall;
    }

    public String getName() {
        return name;
    }

    public String getLongName() {
        return longName;
    }

    public String getUrl() {
        return url;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getDescription() {
        return description;
    }

    public int getMetroId() {
        return metroId;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public String getPostcardImageUrlLarge() {
        return postcardImageUrlLarge;
    }

    public String getPostCardImageUrlSmall() {
        return postCardImageUrlSmall;
    }

    public String getMetroName() {
        return metroName;
    }

    public GuideType getGuideType() {
        return guideType;
    }

    public String getPinImageUrl100() {
        return pinImageUrl100;
    }

    public String getPinImageUrl200() {
        return pinImageUrl200;
    }


    public MapBounds getMapBounds() {
        return mapBounds;
    }

    public GuideGroup getGuideGroup() {
        return guideGroup;
    }

    /**
     * Returns null for a null object or one with no keys. With org.json, a missing lat or lng
     * becomes NaN, a missing metro_id becomes 0 and a missing default becomes false.
     */
    public static Guide fromJSON(final JSONObject jsonObject) {
        Guide guide = null;
        if (jsonObject != null && jsonObject.keys().hasNext()) {
            guide = new Guide();
            guide.name = JSONUtil.optString(jsonObject, NAME);
            guide.longName = JSONUtil.optString(jsonObject, EXTENDED_NAME);
            guide.url = JSONUtil.optString(jsonObject, URL);
            guide.latitude = jsonObject.optDouble(LAT);
            guide.longitude = jsonObject.optDouble(LNG);
            guide.description = JSONUtil.optString(jsonObject, DESCRIPTION);
            guide.metroId = jsonObject.optInt(METRO_ID);
            guide.metroName = JSONUtil.optString(jsonObject, METRO_NAME);
            guide.isDefault = jsonObject.optBoolean(DEFAULT, false);
            // The two postcard sizes are read only when postcard_image_urls is present. Otherwise
            // both URLs stay null.
            if (jsonObject.has(POSTCARD_IMAGE_URLS)) {
                guide.postcardImageUrlLarge = JSONUtil.optString(jsonObject.optJSONObject(POSTCARD_IMAGE_URLS), POSTCARD_IMAGE_URL_LARGE);
                guide.postCardImageUrlSmall = JSONUtil.optString(jsonObject.optJSONObject(POSTCARD_IMAGE_URLS), POSTCARD_IMAGE_URL_SMALL);
            }
            // Enum valueOf throws IllegalArgumentException for a name that no constant has. That
            // case is logged and the type defaults to geographic_guide.
            try {
                guide.guideType = GuideType.valueOf(JSONUtil.optString(jsonObject, GUIDE_TYPE));
            } catch (IllegalArgumentException e) {
            	Log.e(LOG_TAG, "An unknown guide type was received: " + JSONUtil.optString(jsonObject, GUIDE_TYPE));
            	
                guide.guideType = GuideType.geographic_guide;
            }

            if (jsonObject.has(PIN_IMAGE_URLS)) {
                guide.pinImageUrl100 = JSONUtil.optString(jsonObject.optJSONObject(PIN_IMAGE_URLS), PIN_IMAGE_URL_100);
                guide.pinImageUrl200 = JSONUtil.optString(jsonObject.optJSONObject(PIN_IMAGE_URLS), PIN_IMAGE_URL_200);
            }
            // When map_bounds is absent, mapBounds stays null. Any missing side inside it defaults
            // to 0.
            JSONObject mapBoundsJson = jsonObject.optJSONObject("map_bounds");
            if (mapBoundsJson != null) {
                guide.mapBounds = new MapBounds(
                        mapBoundsJson.optDouble("north", 0),
                        mapBoundsJson.optDouble("east", 0),
                        mapBoundsJson.optDouble("south", 0),
                        mapBoundsJson.optDouble("west", 0)
                );
            }
            // GuideGroup.fromJSON returns the shared default group when "group" is absent, so this
            // path never leaves guideGroup null.
            guide.guideGroup = GuideGroup.fromJSON(jsonObject.optJSONObject(GUIDE_GROUP));
            guide.deleted = jsonObject.optBoolean("deleted", false);
        }
        return guide;
    }

    /**
     * Returns null for a null array. Otherwise the list has exactly one entry per index, and an
     * element that is not an object, or is an empty object, adds null.
     */
    public static List<Guide> fromJSON(final JSONArray jsonArray) {
        if (jsonArray == null) {
            return null;
        }
        List<Guide> guideList = new ArrayList<Guide>(jsonArray.length());
        for (int i = 0; i < jsonArray.length(); i++) {
            guideList.add(fromJSON(jsonArray.optJSONObject(i)));
        }
        return guideList;
    }

    /**
     * Only url is compared, so two guides with the same url but different names are equal. This
     * matches hashCode.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof Guide)) return false;

        final Guide guide = (Guide) o;

        if (url != null ? !url.equals(guide.url) : guide.url != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return (url != null ? url.hashCode() : 0);
    }

    // database methods

    public ContentValues getContentValues() {
        // Expects guideType and guideGroup to be non-null. Both factories set them, but the
        // two-argument constructor does not.
        final ContentValues cv = new ContentValues();
        // The url becomes the row key, and fromCursor reads _id back into url.
        cv.put(_ID, url);
        cv.put(NAME, name);
        cv.put(EXTENDED_NAME, longName);
        cv.put(LAT, latitude);
        cv.put(LNG, longitude);
        cv.put(DESCRIPTION, description);
        cv.put(METRO_ID, metroId);
        cv.put(METRO_NAME, metroName);
        cv.put(POSTCARD_IMAGE_PREFIX + POSTCARD_IMAGE_URL_LARGE, postcardImageUrlLarge);
        cv.put(POSTCARD_IMAGE_PREFIX + POSTCARD_IMAGE_URL_SMALL, postCardImageUrlSmall);
        cv.put(GUIDE_TYPE, guideType.toString());
        cv.put(PIN_IMAGE_URL_100, pinImageUrl100);
        cv.put(PIN_IMAGE_URL_200, pinImageUrl200);
        // Without bounds, all four columns are 0. fromCursor treats a north of 0 as "no bounds",
        // so a real bound whose north is exactly 0 reads back as null.
        cv.put(MAP_BOUNDS_NORTH, mapBounds != null ? mapBounds.getNorthBound() : 0);
        cv.put(MAP_BOUNDS_EAST, mapBounds != null ? mapBounds.getEastBound() : 0);
        cv.put(MAP_BOUNDS_SOUTH, mapBounds != null ? mapBounds.getSouthBound() : 0);
        cv.put(MAP_BOUNDS_WEST, mapBounds != null ? mapBounds.getWestBound() : 0);
        // Converts degrees to radians and stores the half-angle cosine and sine. Example: lat 45
        // gives latRad 0.7854, then cos(0.3927) = 0.9239 and sin(0.3927) = 0.3827.
        double latRad = getLatitude() * Math.PI / 180;
        cv.put(LAT_RAD, latRad);
        cv.put(LNG_RAD, getLongitude() * Math.PI / 180);
        cv.put(LAT_COS_2, Math.cos(latRad / 2));
        cv.put(LAT_SIN_2, Math.sin(latRad / 2));
        // Adds the group's url and name and, when it has both coordinates, its coordinate and
        // derived columns to the same row.
        cv.putAll(guideGroup.getGuideContentValues());
        return cv;
    }

    /**
     * Reads the row the cursor currently points at. A null cursor yields null. Column names must
     * match the ones getContentValues writes.
     */
    public static Guide fromCursor(final Cursor cursor) {
        Guide guide = null;
        if (cursor != null) {
            guide = new Guide();
            guide.url = cursor.getString(cursor.getColumnIndex(_ID));
            guide.name = cursor.getString(cursor.getColumnIndex(NAME));
            guide.longName = cursor.getString(cursor.getColumnIndex(EXTENDED_NAME));
            guide.latitude = cursor.getDouble(cursor.getColumnIndex(LAT));
            guide.longitude = cursor.getDouble(cursor.getColumnIndex(LNG));
            guide.description = cursor.getString(cursor.getColumnIndex(DESCRIPTION));
            guide.metroId = cursor.getShort(cursor.getColumnIndex(METRO_ID));
            guide.metroName = cursor.getString(cursor.getColumnIndex(METRO_NAME));
            guide.postcardImageUrlLarge = cursor.getString(cursor.getColumnIndex(POSTCARD_IMAGE_PREFIX + POSTCARD_IMAGE_URL_LARGE));
            guide.postCardImageUrlSmall = cursor.getString(cursor.getColumnIndex(POSTCARD_IMAGE_PREFIX + POSTCARD_IMAGE_URL_SMALL));
            // No fallback here, unlike fromJSON. The stored text came from guideType.toString(),
            // so it is an enum constant name.
            guide.guideType = GuideType.valueOf(cursor.getString(cursor.getColumnIndex(GUIDE_TYPE)));
            guide.pinImageUrl100 = cursor.getString(cursor.getColumnIndex(PIN_IMAGE_URL_100));
            guide.pinImageUrl200 = cursor.getString(cursor.getColumnIndex(PIN_IMAGE_URL_200));
            final double northBound = cursor.getDouble(cursor.getColumnIndex(MAP_BOUNDS_NORTH));
            final double eastBound = cursor.getDouble(cursor.getColumnIndex(MAP_BOUNDS_EAST));
            final double southBound = cursor.getDouble(cursor.getColumnIndex(MAP_BOUNDS_SOUTH));
            final double westBound = cursor.getDouble(cursor.getColumnIndex(MAP_BOUNDS_WEST));

            // A north of 0 is the marker written for absent bounds, so no MapBounds is built in
            // that case.
            if (northBound != 0) {
                guide.mapBounds = new MapBounds(northBound, eastBound, southBound, westBound);
            }
            // The group is read from the same row, using the guide_group_* columns.
            guide.guideGroup = GuideGroup.fromGuideCursor(cursor);
        }
        return guide;
    }

    @Override
    public boolean isDeleted() {
        return deleted;
    }

    // end database methods

}
