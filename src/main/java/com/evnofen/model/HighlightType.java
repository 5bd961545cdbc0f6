/*
 * One highlight category parsed from JSON. Absent or JSON-null text fields become null. Two image
 * sizes are read from the nested image_urls object: square_50 fills imageUrl and square_100 fills
 * imageUrl100. Equality and hashing use url alone.
 */
package com.evnofen.model;

import java.io.Serializable;

import org.json.JSONObject;

public class HighlightType implements Serializable {

    private String name;
    private String imageUrl;
    private String url;
    private String prompt;
    private String description;
    private String imageUrl100;

    public static HighlightType fromJSON(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        HighlightType highlightType = new HighlightType();
        // isNull is true for a missing key as well as for JSON null, so both cases leave the field
        // null.
        highlightType.name = jsonObject.isNull("name") ? null : jsonObject.optString("name");
        highlightType.url = jsonObject.isNull("url") ? null : jsonObject.optString("url");
        highlightType.prompt = jsonObject.isNull("prompt") ? null : jsonObject.optString("prompt");
        highlightType.description = jsonObject.isNull("description") ? null : jsonObject.optString("description");
        // Each size is set only when its key holds a non-null value. Otherwise that URL stays
        // null.
        if (!jsonObject.isNull("image_urls")) {
            final JSONObject imageUrlsJSON = jsonObject.optJSONObject("image_urls");
            if (!imageUrlsJSON.isNull("square_100")) {
                highlightType.imageUrl100 = imageUrlsJSON.optString("square_100");
            }
            if (!imageUrlsJSON.isNull("square_50")) {
                highlightType.imageUrl = imageUrlsJSON.optString("square_50");
            }
        }

        return highlightType;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getUrl() {
        return url;
    }

    public String getPrompt() {
        return prompt;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl100() {
        return imageUrl100;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof HighlightType)) return false;

        HighlightType that = (HighlightType) o;

        if (url != null ? !url.equals(that.url) : that.url != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return url != null ? url.hashCode() : 0;
    }
}
