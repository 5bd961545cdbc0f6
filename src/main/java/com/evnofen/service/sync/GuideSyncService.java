/*
 * Syncs the guide list from the fixed path "/guides" on a repeating 24-hour schedule, without
 * asking for authorization. Guides parsed from the "guides" array are added through
 * GuideHelper.addGuides, and deleted ones are passed to GuideHelper.removeGuides. A broadcast then
 * reports how many items the sync returned. These overrides of SyncService<Guide> supply the
 * endpoint, parser, storage steps and broadcast; none of the requests carries parameters.
 */
package com.evnofen.service.sync;

import android.content.Intent;
import android.os.Bundle;

import com.evnofen.model.ApiResponse;
import com.evnofen.model.Guide;
import com.evnofen.model.SyncModel;
import com.evnofen.service.GuideHelper;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class GuideSyncService extends SyncService<Guide>{
    public static final String SERVICE_NAME = "GuideSyncService";
    public static final String INTENT_NAME_SYNC_RETRY = "com.evnofen.sync.guides.RETRY";
    public static final String INTENT_NAME_SYNC_INTERVAL = "com.evnofen.sync.guides.INTERVAL";
    public static final String INTENT_ACTION_GUIDES_UPDATED = "INTENT_ACTION_GUIDES_UPDATED";

    //sync interval is 24 hours
    public static final long SYNC_INTERVAL = 24 * 60 * 60 * 1000;
    public static final String GUIDES_ALL = "/guides";


    public GuideSyncService() {
        super(SERVICE_NAME);
    }

    /**
     * Adds nothing of its own and only delegates to the parent's handling.
     */
    @Override
    public void onHandleIntent(Intent intent) {
        super.onHandleIntent(intent);
    }

    @Override
    protected boolean isAuthorizationRequired() {
        return false;
    }

    @Override
    protected void removeDeletedItems(ArrayList<Guide> itemsToDelete) {
    	GuideHelper.removeGuides(getApp(), itemsToDelete);
    }

    @Override
    protected void broadcastSyncUpdates(SyncModel<Guide> syncData) {
        Intent intent = new Intent(INTENT_ACTION_GUIDES_UPDATED);
        // The count is the full size of syncData.getItems(). For example, 12 parsed guides report
        // 12, whether or not any of them changed.
        intent.putExtra("NUM_ITEMS_UPDATED", syncData.getItems().size());
        // Sent through the application context. Receivers must register for the exact
        // INTENT_ACTION_GUIDES_UPDATED string.
        getApplication().sendBroadcast(intent);
    }

    @Override
    protected SyncModel<Guide> parseItems(ApiResponse result) throws JSONException {
        return SyncModel.fromJSON(result.getResponseJson(), "guides", new SyncModel.JsonModelParser<Guide>() {
            @Override
            public Guide getObject(JSONObject jsonObject) {
                return Guide.fromJSON(jsonObject);
            }
        });
    }

    @Override
    protected void syncNewItems(ArrayList<Guide> items) {
    	// The list is copied into an array of matching size because addGuides takes a Guide array.
    	GuideHelper.addGuides(getApplication(), items.toArray(new Guide[items.size()]));
    }

    @Override
    String getSyncUrl() {
        return GUIDES_ALL;
    }

    @Override
    String getRetryIntentActionName() {
        return INTENT_NAME_SYNC_RETRY;
    }

    @Override
    String getIntervalIntentActionName() {
        return INTENT_NAME_SYNC_INTERVAL;
    }


    @Override
    protected boolean isRepeating() {
        return true;
    }

    @Override
    NameValuePair[] getAPIParameter(Bundle extras) {
        return null;
    }


    @Override
    public long getSyncInterval() {
        return SYNC_INTERVAL;
    }
}
