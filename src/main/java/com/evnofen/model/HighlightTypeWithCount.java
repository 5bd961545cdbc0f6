package com.evnofen.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Pairs a highlight type with a count parsed from JSON. Equality and hashing depend only on the
 * type, so the count is ignored.
 */
public class HighlightTypeWithCount implements Serializable {

    public static final String COUNT = "count";
    public static final String HIGHLIGHT_TYPE = "highlight_type";
    private HighlightType highlightType;
    private int count;

    private HighlightTypeWithCount() {
    }

    /**
     * Returns null for null input. A missing count becomes 0 and a missing highlight_type gives a
     * null type.
     */
    public static HighlightTypeWithCount fromJSON(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        HighlightTypeWithCount highlightTypeWithCount = new HighlightTypeWithCount();
        highlightTypeWithCount.highlightType = HighlightType.fromJSON(jsonObject.optJSONObject(HIGHLIGHT_TYPE));
        highlightTypeWithCount.count = jsonObject.optInt(COUNT);

        return highlightTypeWithCount;
    }

    public HighlightType getHighlightType() {
        return highlightType;
    }

    public int getCount() {
        return count;
    }

    /**
     * Compares types, which HighlightType compares by url. Entries for the same type with counts 3
     * and 5 are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof HighlightTypeWithCount)) return false;

        HighlightTypeWithCount that = (HighlightTypeWithCount) o;

        if (highlightType != null ? !highlightType.equals(that.highlightType) : that.highlightType != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        return highlightType != null ? highlightType.hashCode() : 0;
    }
}
