package com.evnofen.service.sync;

import com.evnofen.model.ApiResponse;
import com.evnofen.model.Deletable;
import com.evnofen.model.SyncModel;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * Template for syncs whose response holds a list of new items and a list of deleted items.
 */
public abstract class SyncService<T extends Deletable> extends ScheduledNetworkService{
	
	public SyncService(String name) {
		super(name);
	}

	/**
	 * Implementers of SyncService must provide a SyncModel<T> for json response 
	 * @param apiResponse
	 */
	protected abstract SyncModel<T> parseItems(ApiResponse apiResponse) throws JSONException;
	
	/**
	 * Implementers of SyncService must provide steps for sync updates.
	 * @param items from parseItems above
	 */
	protected abstract void syncNewItems(ArrayList<T> items);
	
	/**
	 * Implementers of SyncService must provide steps for removing deleted items.
	 * @param deletedItems from parseItems above
	 */
	protected abstract void removeDeletedItems(ArrayList<T> deletedItems);
	
	
	/**
	 * Implementers of SyncService should provide any broadcasts/intents that should occur after processSyncResult is called
	 * @param model from parseItems above
	 */
	protected abstract void broadcastSyncUpdates(SyncModel<T> model);

	/**
	 * Parses the response, stores new items, removes deleted ones and
	 * broadcasts the updates
	 */
	@Override
	public void processSyncResult(ApiResponse apiResponse) throws JSONException {
		// Parse errors propagate, and the caller treats them as a failed sync with backoff.
		// Nothing is stored until parsing has succeeded.
		SyncModel<T> model = parseItems(apiResponse);
		// New items are stored before deleted ones are removed, so an item present in both lists
		// ends up removed.
		syncNewItems(model.getItems());
		removeDeletedItems(model.getDeletedItems());
		// Broadcasts go out only after both store changes, so listeners read updated data.
		broadcastSyncUpdates(model);
	}
}
