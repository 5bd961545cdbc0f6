/*
 * Syncs the signed-in user's friends' stories as a one-shot run, not a repeating one. The base
 * class calls parseItems, syncNewItems, removeDeletedItems and broadcastSyncUpdates in that order
 * on a successful response. The started and stopped broadcasts from the lock overrides bracket
 * each run. The interval and retry action names are registered in the base class's service map, so
 * alarms with those actions are routed back here. The class is also in the boot-time start list.
 */
package com.evnofen.service.sync;

import android.content.Intent;
import android.os.Bundle;

import com.evnofen.EvnofenApp;
import com.evnofen.model.ApiResponse;
import com.evnofen.model.Story;
import com.evnofen.model.SyncModel;
import com.evnofen.service.StoryHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class StoryListSyncService extends SyncService<Story> {

	public static final String SERVICE_NAME = "StoryListSyncService";

	public static final long SYNC_INTERVAL = 1000 * 60 * 5;

	/**
	 * Twelve hours in milliseconds (43,200,000).
	 */
	public static final long BACKGROUND_SYNC_INTERVAL = 1000 * 60 * 60 * 12;

	/**
	 * The base class's routing adds HardRefresh to an interval-alarm start, and HardRefresh
	 * cancels any pending alarms.
	 */
	public static final String INTENT_NAME_SYNC_INTERVAL = "com.evnofen.sync.story.INTERVAL";
	public static final String INTENT_NAME_SYNC_RETRY = "com.evnofen.sync.story.RETRY";
	public static final String INTENT_ACTION_LIST_UPDATED = "INTENT_ACTION_LIST_UPDATED";

	/* Sync state broadcasts */
	public static final String INTENT_ACTION_SYNC_STARTED = "INTENT_ACTION_SYNC_STARTED";
	public static final String INTENT_ACTION_SYNC_STOPPED = "INTENT_ACTION_SYNC_STOPPED";
	
	/**
	 * Used as the page size only before any server sync time has been stored.
	 */
	private static final int STORY_FIRST_LOAD = 15;
	
	public static final int MAX_STORIES_TO_SYNC = 50;
	
	public StoryListSyncService() {
		super( SERVICE_NAME );
	}
	
	protected void removeDeletedItems(ArrayList<Story> deletedItems) {
		StoryHelper.removeStories(getApp(), deletedItems);
	}

	/**
	 * The new-stories counter grows by the item count on each successful sync, then one list
	 * broadcast carries that count. After it comes one story broadcast per item, so 3 items send 4
	 * broadcasts.
	 */
	protected void broadcastSyncUpdates(SyncModel<Story> model) {
		((EvnofenApp) getApplication()).getPreferences().appendNewStoriesCount(model.getItems().size());

		Intent broadcastIntent = new Intent(INTENT_ACTION_LIST_UPDATED);
		broadcastIntent.putExtra("NUM_STORIES_UPDATED", model.getItems().size());
		getApplication().sendBroadcast(broadcastIntent);
		List<Story> items =  model.getItems();
		for (int i = 0; i < items.size(); i++) {
			Intent storyIntent = new Intent("BROADCAST_EVENT_STORY_UPDATED");
			storyIntent.putExtra("STORY_ID", items.get(i).getId());
			((EvnofenApp)getApplication()).sendBroadcast(storyIntent);
		}
	}

	protected SyncModel<Story> parseItems(ApiResponse apiResponse) throws JSONException {
		return SyncModel.<Story>fromJSON(apiResponse.getResponseJson(), "stories", new SyncModel.JsonModelParser<Story>() {
			@Override
			public Story getObject(JSONObject jsonObject) {
				Story story = Story.fromJSON(jsonObject);
				// Stories whose user list is null or empty come back as null instead of a story.
				return (story.getUsers() == null || story.getUsers().size() == 0) ? null : story;
			}
		});
	}

	protected void syncNewItems(ArrayList<Story> newStories) {
		StoryHelper.addOrUpdateStories((EvnofenApp) getApplicationContext(), newStories);
	}

	@Override
	public String getSyncUrl() {
		// With no stored server sync time the query asks for 15 items, otherwise for 50.
		return ((EvnofenApp) getApplication()).getCurrentUserProvider().getUrl() 
			+ "/friends/stories?per_page=" + (getLastServerSyncTime() == null ? STORY_FIRST_LOAD : MAX_STORIES_TO_SYNC);
	}

	@Override
	protected long getSyncInterval() {
		// isRepeating is false, so this interval is scheduled only when a failed sync has used up
		// the 9s and 27s retries.
		return BACKGROUND_SYNC_INTERVAL;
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
		return false;
	}

	@Override
	NameValuePair[] getAPIParameter(Bundle extras) {
		return null;
	}
	@Override
	protected void lockSyncRunning( ScheduledNetworkService service, EvnofenApp app ) {
		// The base call marks this class as running before the started broadcast goes out.
		super.lockSyncRunning( this, app );

		Intent broadcastIntent = new Intent( INTENT_ACTION_SYNC_STARTED );
		app.sendBroadcast( broadcastIntent );
	}

	/**
	 * Unlocks sync running
	 */
	@Override
	protected void releaseSyncRunning() {
		// The stopped broadcast goes out after the running flag is cleared.
		super.releaseSyncRunning();
		Intent broadcastIntent = new Intent( INTENT_ACTION_SYNC_STOPPED );
		getApplication().sendBroadcast( broadcastIntent );
	}
}
