/*
 * Adds a spot to a user list with a PUT to the list URL joined with the spot URL. It runs through
 * the minimal HTTP task, which holds only the app. Any description goes as a form parameter, and
 * the request skips the cache and asks for API version 2. Success evicts the list's cached spots
 * and shows a toast, and the response body is never parsed.
 */
package com.evnofen.task;

import android.widget.Toast;

import com.evnofen.EvnofenApp;
import com.evnofen.R;
import com.evnofen.api.CacheStrategy;
import com.evnofen.model.ApiResponse;
import com.evnofen.model.ListModel;
import com.evnofen.model.Spot;
import com.evnofen.provider.HttpCache;
import com.evnofen.util.HttpMethodType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class AddSpotToListTask extends HttpTaskMinimal<Void> {

    private final ListModel listModel;
    /**
     * One map is shared by every instance and filled once in the static block, so every request
     * made by this class uses API version 2.
     */
    private static HashMap options = new HashMap();
    static {
        options.put("OPTION_OVERRIDE_API_VERSION", "2");
    }
    
    public AddSpotToListTask(EvnofenApp app, Spot spot, ListModel listModel, String details) {      
        // The path is plain concatenation: for example, list URL "/lists/7" and spot URL
        // "/spots/9" give "/lists/7/spots/9".
        super(app, HttpMethodType.PUT, listModel.getUrl() + spot.getUrl(), constructPairs(details), CacheStrategy.IGNORE_CACHE_STRATEGY, options);
        this.listModel = listModel;
    }

    private static NameValuePair[] constructPairs(String details) {
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        // A null description yields an empty parameter array instead of a description field.
        if (details !=null) {
            pairs.add(new BasicNameValuePair("description", details));
        }
        return pairs.toArray(new NameValuePair[pairs.size()]);
    }
    
    @Override
    public void handleSuccess(ApiResponse result) {
        // Evicts the list's cached spots so the next fetch shows the added spot.
        HttpCache.getInstance(getApp()).removeApiUrl(listModel.getSpotsUrl());
        Toast.makeText(getApp(), R.string.spot_added, Toast.LENGTH_SHORT).show();
    }

    @Override
    public Void processJson(JSONObject jsonResult) {
        return null;
    }
}
