/*
 * Group a guide belongs to, built from JSON or from the guide's own database row and written back
 * as extra guide columns. Missing group data falls back to the shared DEFAULT_GUIDE_GROUP
 * instance. Coordinates are boxed Doubles so that absent values stay null, and
 * getGuideContentValues then omits the coordinate columns.
 */
package com.evnofen.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.evnofen.util.JSONUtil;

import org.json.JSONObject;

public class GuideGroup {

    private static final String NAME = "name";
    private static final String URL = "url";
    private static final String LAT = "lat";
    private static final String LNG = "lng";

    private String url;
    private String name;
    private Double lat;
    private Double lng;

    /**
     * A single shared instance, returned whenever the JSON object or the group url column is
     * missing. Callers all get the same object.
     */
    private static final GuideGroup DEFAULT_GUIDE_GROUP = new GuideGroup(
            "/guide_group/default",
            "All Guides",
            30.6d,
            97.4d
    );

    private GuideGroup(String url, String name, Double lat, Double lng) {
        this.url = url;
        this.name = name;
        this.lat = lat;
        this.lng = lng;
    }

    private GuideGroup() {
    }

    /**
     * A NULL group url column means no group was stored, and the default is returned. lat and lng
     * are read only when their columns are non-NULL, so they can stay null.
     */
    public static GuideGroup fromGuideCursor(Cursor cursor){
        if(cursor.isNull(cursor.getColumnIndex(Guide.GUIDE_GROUP_URL))){
            return DEFAULT_GUIDE_GROUP;
        }

        GuideGroup guideGroup = new GuideGroup();
        guideGroup.url = cursor.getString(cursor.getColumnIndex(Guide.GUIDE_GROUP_URL));
        if(!cursor.isNull(cursor.getColumnIndex(Guide.GUIDE_GROUP_LAT))){
            guideGroup.lat = cursor.getDouble(cursor.getColumnIndex(Guide.GUIDE_GROUP_LAT));
        }
        if(!cursor.isNull(cursor.getColumnIndex(Guide.GUIDE_GROUP_LNG))){
            guideGroup.lng = cursor.getDouble(cursor.getColumnIndex(Guide.GUIDE_GROUP_LNG));
        }
        guideGroup.name = cursor.getString(cursor.getColumnIndex(Guide.GUIDE_GROUP_NAME));
        return guideGroup;
    }

    /**
     * A key must be present and not JSON null to set a coordinate. Otherwise the coordinate stays
     * null.
     */
    public static GuideGroup fromJSON(final JSONObject jsonObject) {
        if(jsonObject == null){
            return DEFAULT_GUIDE_GROUP;
        }

        GuideGroup guideGroup = new GuideGroup();
        guideGroup.url = JSONUtil.optString(jsonObject, URL);
        guideGroup.name = JSONUtil.optString(jsonObject, NAME);
        guideGroup.lat = (jsonObject.has(LAT) && !jsonObject.isNull(LAT)) ? jsonObject.optDouble(LAT) : null;
        guideGroup.lng = (jsonObject.has(LNG) && !jsonObject.isNull(LNG)) ? jsonObject.optDouble(LNG) : null;
        return guideGroup;
    }

    /**
     * To include in guide content values
     */
    public ContentValues getGuideContentValues() {
        // Columns are named by Guide's GUIDE_GROUP_* constants so they merge into the guide's own
        // row.
        final ContentValues cv = new ContentValues();
        cv.put(Guide.GUIDE_GROUP_URL, getUrl());
        cv.put(Guide.GUIDE_GROUP_NAME, getName());
        // Coordinate and derived columns are written only when both values exist. The formula is
        // the one Guide uses: lat 30.6 gives latRad 0.5341, then cos(0.2670) = 0.9646 and
        // sin(0.2670) = 0.2639.
        if(lat != null && lng != null){
            cv.put(Guide.GUIDE_GROUP_LAT, getLat());
            cv.put(Guide.GUIDE_GROUP_LNG, getLng());
	        double latRad = getLat() * Math.PI / 180;
	        cv.put(Guide.GUIDE_GROUP_LAT_RAD, latRad);
            cv.put(Guide.GUIDE_GROUP_LNG_RAD, getLng() * Math.PI / 180);
	        cv.put(Guide.GUIDE_GROUP_LAT_COS_2, Math.cos(latRad / 2));
            cv.put(Guide.GUIDE_GROUP_LAT_SIN_2, Math.sin(latRad / 2));
        }
        return cv;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    /**
     * Unboxes lat, so calling it while lat is null throws NullPointerException. getLng behaves the
     * same way.
     */
    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }


    /**
     * Equality and hashCode use url alone, so the name and coordinates are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof GuideGroup)) return false;

        GuideGroup that = (GuideGroup) o;

        if (url != null ? !url.equals(that.url) : that.url != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return url != null ? url.hashCode() : 0;
    }

}
