/*
 * Fetches the current user's visited-spot URLs from the server and stores them through
 * VisitedSpotsProvider. It subclasses ScheduledNetworkService, and each override supplies a value
 * the base class reads: request URL, parameters, retry and interval intent action names, interval,
 * repeat flag and API version. processSyncResult reads the "urls" array of the response and hands
 * every entry to the provider in a single add call.
 */
package com.evnofen.service.sync;

import android.os.Bundle;
import android.util.Log;

import com.evnofen.EvnofenApp;
import com.evnofen.model.ApiResponse;
import com.evnofen.provider.VisitedSpotsProvider;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

public class VisitedSpotsSyncService extends ScheduledNetworkService {
	public static final String LOG_TAG = "VisitedSpotsService";

	public static final String INTENT_NAME_SYNC_RETRY = "com.evnofen.sync.visitedspots.RETRY";
	public static final String INTENT_NAME_SYNC_INTERVAL = "com.evnofen.sync.visitedspots.INTERVAL";
	public static final String SERVICE_NAME = "VisitedSpotsSyncService";
	// every 48 minutes
	public static final long SYNC_INTERVAL = 1000l * 60l * 48l;

	public VisitedSpotsSyncService() {
		super(SERVICE_NAME);
	}

	@Override
	void processSyncResult(ApiResponse result) throws JSONException {
		// Any failure, such as a response without a "urls" key, is logged and swallowed here, so
		// nothing is added and no exception leaves this method.
		try {
			JSONArray visitedSpotsJSONArray = result.getResponseJson().getJSONArray("urls");
			String[] visitedSpotsArray = new String[visitedSpotsJSONArray.length()];
			for (int i = 0; i < visitedSpotsJSONArray.length(); i++) {
				visitedSpotsArray[i] = visitedSpotsJSONArray.getString(i);
			}
			// The whole array is built before this call so the provider receives all URLs at once;
			// an empty "urls" array is passed through as an empty array.
			VisitedSpotsProvider.getInstance(getApplicationContext()).add(visitedSpotsArray);
		} catch (Exception e) {
			Log.e(LOG_TAG, e.toString());
		}
	}

	@Override
	String getSyncUrl() {
		return ((EvnofenApp) getApplicationContext()).getCurrentUserProvider().getVisitedSpotsUrlsUrl();
	}

	@Override
	NameValuePair[] getAPIParameter(Bundle bundle) {
		// The request carries no parameters of its own.
		return null;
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
	protected long getSyncInterval() {
		return SYNC_INTERVAL;
	}

	@Override
	protected boolean isRepeating() {
		// visited spots sync never repeats itself
		return false;
	}

	@Override
	protected String getApiVersion() {
		return "1";
	}
}
