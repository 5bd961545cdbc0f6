/*
 * Syncs the current user's notifications every 20 minutes from the user's URL plus
 * "/notifications". The "notifications" array is parsed into EvnofenNotification objects. New
 * items are added and deleted ones removed through the NotificationsProvider instance. A broadcast
 * with no extras then tells listeners the list changed. The request path depends on what the
 * current-user provider's getUrl returns at the moment getSyncUrl is called.
 */
package com.evnofen.service.sync;

import android.content.Intent;
import android.os.Bundle;

import com.evnofen.EvnofenApp;
import com.evnofen.model.ApiResponse;
import com.evnofen.model.EvnofenNotification;
import com.evnofen.model.SyncModel;
import com.evnofen.provider.NotificationsProvider;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationSyncService extends SyncService<EvnofenNotification>{
    public static final String SERVICE_NAME = "NotificationSyncService";

    public static final String INTENT_ACTION_LIST_UPDATED = "INTENT_ACTION_LIST_UPDATED";
    public static final String INTENT_NAME_SYNC_RETRY = "com.evnofen.sync.notification.RETRY";
    public static final String INTENT_NAME_SYNC_INTERVAL = "com.evnofen.sync.notification.INTERVAL";


    //sync interval is 20 minutes
    public static final long SYNC_INTERVAL = 20 * 60 * 1000;
    

    public NotificationSyncService() {
        super(SERVICE_NAME);
    }

    @Override
    protected void removeDeletedItems(ArrayList<EvnofenNotification> itemsToDelete) {
        // The whole list of deleted notifications is handed to the provider in a single call.
        NotificationsProvider.getInstance(getApp()).removeNotificationsByUrl(itemsToDelete);
    }



    /**
     * Listeners get a bare "com.evnofen.notification.added" action with no extras, whatever the
     * size of syncData.
     */
    @Override
    protected void broadcastSyncUpdates(SyncModel<EvnofenNotification> syncData) {
        Intent addedIntent = new Intent("com.evnofen.notification.added");
        // Sent with the service as context, whereas the guide sync broadcasts through
        // getApplication().
        sendBroadcast(addedIntent);
    }

    @Override
    protected SyncModel<EvnofenNotification> parseItems(ApiResponse result) throws JSONException {
        // Reads the "notifications" array from the response and maps each element through
        // EvnofenNotification.fromJSON.
        return SyncModel.fromJSON(result.getResponseJson(), "notifications", new SyncModel.JsonModelParser<EvnofenNotification>() {
            @Override
            public EvnofenNotification getObject(JSONObject jsonObject) {
                return EvnofenNotification.fromJSON(jsonObject);
            }
        });
    }

    @Override
    protected void syncNewItems(ArrayList<EvnofenNotification> items) {
        // The list is copied into an array of matching size for the provider's add call. Here the
        // service itself is the context passed to getInstance.
        NotificationsProvider.getInstance(this).add(items.toArray(new EvnofenNotification[items.size()]));
    }

    @Override
    String getSyncUrl() {
        // Example: if getUrl() returns "/users/42", the sync path is "/users/42/notifications".
        return ((EvnofenApp)getApplication()).getCurrentUserProvider().getUrl()+"/notifications";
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
    protected long getSyncInterval() {
        return SYNC_INTERVAL;
    }
}
