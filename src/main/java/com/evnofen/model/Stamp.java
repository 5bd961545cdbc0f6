/*
 * Pairs a spot with the first and last check-in times read from JSON; null input gives a null
 * stamp.
 */
package com.evnofen.model;

import com.evnofen.util.DateUtil;

import java.util.Date;

import org.json.JSONObject;

public class Stamp {

    private Date firstVisitedAt;
    private Date lastVisitedAt;
    private Spot spot;

    public static Stamp fromJson(JSONObject json) {
        Stamp stamp;
        if (json == null) {
            stamp = null;
        } else {
            stamp = new Stamp();
            stamp.spot = Spot.fromJson(json.optJSONObject("spot"));
            // optString gives empty text for a missing key, and DateUtil.parse decides what that
            // becomes.
            stamp.firstVisitedAt = DateUtil.parse(json.optString("first_checkin_at"));
            stamp.lastVisitedAt = DateUtil.parse(json.optString("last_checkin_at"));
        }
        return stamp;
    }

    public Spot getSpot() {
        return spot;
    }

    public Date getFirstVisitedAt() {
        return firstVisitedAt;
    }


    public Date getLastVisitedAt() {
        return lastVisitedAt;
    }
}
