/*
 * Bundles a guide with its nearby guides and its spots. An instance is either built directly
 * through the public constructor or parsed from JSON by fromJSON, which uses the private
 * constructor and fills the fields afterward.
 */
package com.evnofen.model;

import com.evnofen.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NearbyGuidesResponse {

    private NearbyGuidesResponse() {
    }

    public NearbyGuidesResponse(Guide guide, ArrayList<Spot> spots, List<Guide> nearbyGuides) {
        this.guide = guide;
        this.nearbyGuides = nearbyGuides;
        this.spots = spots;
    }

    private Guide guide;
    private List<Guide> nearbyGuides;
    private ArrayList<Spot> spots;

    /**
     * Returns null for a null input. Absent keys are not checked here: optJSONObject and
     * optJSONArray pass null on to Guide.fromJSON and JSONUtil.optArray.
     */
    public static NearbyGuidesResponse fromJSON(JSONObject res) {

        if (res == null)
            return null;

        final NearbyGuidesResponse response = new NearbyGuidesResponse();
        response.guide =  Guide.fromJSON(res.optJSONObject("guide"));

        // Each element object of the array goes through the callback, which is Guide.fromJSON here
        // and Spot.fromJson for spots below.
        response.nearbyGuides =  JSONUtil.optArray(res.optJSONArray("nearby_guides"), new JSONUtil.LambdaJson<Guide>() {
            public Guide getObject(JSONObject object) {
                return Guide.fromJSON(object);
            }
        });

        response.spots = JSONUtil.optArray(res.optJSONArray("spots"), new JSONUtil.LambdaJson<Spot>() {
            public Spot getObject(JSONObject object) {
                return Spot.fromJson(object);
            }
        });



        return response;
    }

    public Guide getGuide() {
        return guide;
    }

    public List<Guide> getNearbyGuides() {
        return nearbyGuides;
    }

    public ArrayList<Spot> getSpots() {
        return spots;
    }
}
