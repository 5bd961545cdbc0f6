/*
 * Parses the spots array of a response and splits it into two lists by each spot's trending flag,
 * keeping response order within each. When there is no spots array, both lists stay null rather
 * than empty.
 */
package com.evnofen.model;

import com.evnofen.util.Lists;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpotListingModel implements Serializable {

    private List<Spot> nearbySpots;
    private List<Spot> trendingSpots;

    /**
     * jsonObject must not be null; optJSONArray gives null when spots is missing or not an array.
     */
    public SpotListingModel(JSONObject jsonObject) {
        JSONArray spotsArray = jsonObject.optJSONArray("spots");
        if (spotsArray != null) {
            ArrayList<Spot> spotsForSorting = Lists.newArrayList();
            nearbySpots = Lists.newArrayList();
            trendingSpots = Lists.newArrayList();
            for (int i = 0; i < spotsArray.length(); i++) {
                Spot spot = Spot.fromJson(spotsArray.optJSONObject(i));
                spotsForSorting.add(spot);
            }
            for (Spot spot : spotsForSorting) {
                if (spot.isTrending()) {
                    trendingSpots.add(spot);
                } else {
                    nearbySpots.add(spot);
                }
            }
        }
    }

    public List<Spot> getNearbySpots() {
        return nearbySpots;
    }

    public List<Spot> getTrendingSpots() {
        return trendingSpots;
    }
}
