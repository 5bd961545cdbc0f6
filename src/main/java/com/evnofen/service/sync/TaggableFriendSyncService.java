/*
 * Fetches the user's taggable friends and mirrors them into the TaggableFriendsProvider. Each
 * successful run adds the returned friends, removes the deleted ones, then broadcasts the count of
 * returned friends. The sync runs once per start, not on a repeating schedule. After a failed
 * request, retries come 9 and then 27 seconds later, and a further failure schedules one interval
 * alarm an hour out. The class is not in the boot-time start list.
 */
package com.evnofen.service.sync;

import android.content.Intent;
import android.os.Bundle;

import com.evnofen.EvnofenApp;
import com.evnofen.model.ApiResponse;
import com.evnofen.model.SyncModel;
import com.evnofen.model.TaggableFriend;
import com.evnofen.provider.TaggableFriendsProvider;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class TaggableFriendSyncService extends SyncService<TaggableFriend> {

	public static final String SERVICE_NAME = "FriendsSyncService";

	/**
	 * One hour, 3,600,000 ms, used only after the retry backoff has run out.
	 */
	public static final long SYNC_INTERVAL = 3600 * 1000;	
	
	public static final String INTENT_NAME_SYNC_INTERVAL = "com.evnofen.sync.friends.INTERVAL";
	
	public static final String INTENT_NAME_SYNC_RETRY = "com.evnofen.sync.friends.RETRY";
	
	public static final String INTENT_ACTION_FRIENDS_UPDATED = "INTENT_ACTION_FRIENDS_UPDATED";
	
	public TaggableFriendSyncService() {
		super(SERVICE_NAME);
	}
	
	@Override
	protected void removeDeletedItems(ArrayList<TaggableFriend> deletedItems) {
		TaggableFriendsProvider taggableFriendsProvider = TaggableFriendsProvider.getInstance(getApplicationContext());
		// Sizing the array to the list lets toArray fill it in place.
		taggableFriendsProvider.remove(deletedItems.toArray(new TaggableFriend[deletedItems.size()]));
	}
	
	@Override
	protected void broadcastSyncUpdates(SyncModel<TaggableFriend> model) {
		Intent broadcastIntent = new Intent(INTENT_ACTION_FRIENDS_UPDATED);
		// The count covers every returned friend, whether added or updated.
		broadcastIntent.putExtra("NUM_FRIENDS_UPDATED", model.getItems().size());
		getApplication().sendBroadcast(broadcastIntent);
	}
	
	@Override
	protected SyncModel<TaggableFriend> parseItems(ApiResponse apiResponse) throws JSONException {
		return SyncModel.<TaggableFriend>fromJSON(apiResponse.getResponseJson(), "friends", new SyncModel.JsonModelParser<TaggableFriend>() {
			@Override
			public TaggableFriend getObject(JSONObject jsonObject) {
				return TaggableFriend.fromJSON(jsonObject);
			}
		});
	}

	@Override
	protected void syncNewItems(ArrayList<TaggableFriend> items) {
		TaggableFriendsProvider taggableFriendsProvider = TaggableFriendsProvider.getInstance(getApplicationContext());
		TaggableFriend taggableFriends[] = new TaggableFriend[items.size()]; 
		taggableFriendsProvider.add(items.toArray(taggableFriends));
	}

	@Override
	String getSyncUrl() {
		return ((EvnofenApp) getApplication()).getCurrentUserProvider().getUrl() + "/friends?facebook=1";
	}

	@Override
	protected boolean isRepeating() {
		return false;
	}

	@Override
	NameValuePair[] getAPIParameter(Bundle extras) {
		return null;
	}

	@Override
	public long getSyncInterval() {
		return SYNC_INTERVAL;
	}

	@Override
	String getRetryIntentActionName() { 
		return INTENT_NAME_SYNC_RETRY;
	}

	@Override
	String getIntervalIntentActionName() {
		return INTENT_NAME_SYNC_INTERVAL;
	}
}
