/*
 * Fetches the signed-in user from "/users/me" as a non-repeating ScheduledNetworkService and hands
 * the parsed result to the app's current-user provider. The overrides supply the endpoint, the two
 * intent action names, no request parameters, API version "2" and a two-hour interval.
 * processSyncResult is where the response is used.
 */
package com.evnofen.service.sync;

import android.os.Bundle;
import android.util.Log;

import com.evnofen.EvnofenApp;
import com.evnofen.model.ApiResponse;
import com.evnofen.model.CurrentUser;

import org.apache.http.NameValuePair;
import org.json.JSONException;

public class CurrentUserScheduledNetworkService extends ScheduledNetworkService {
    public static final String INTENT_NAME_SYNC_INTERVAL = "com.evnofen.sync.user.me.INTERVAL";
    public static final String INTENT_NAME_SYNC_RETRY = "com.evnofen.sync.user.me.RETRY";

    /**
     *  sync interval is 2 hours
     */
    public static final long SYNC_INTERVAL = 2 * 60 * 60 * 1000;

    public static final String LOG_TAG = "CurrentUserScheduledNetworkService";
    public static final String SERVICE_NAME = "CurrentUserScheduledNetworkService";

    @Override
    protected boolean isRepeating() {
        return false;
    }

    public CurrentUserScheduledNetworkService() {
        super(SERVICE_NAME);
    }


    @Override
    void processSyncResult(ApiResponse result) throws JSONException {
        // A null result makes no provider call at all.
        if (result != null) {
            try {
                // optJSONObject yields null when the response has no "user" object. Any exception
                // from parsing or storing is caught below, so a bad payload is only logged.
                CurrentUser currentUser = new CurrentUser(result.getResponseJson().optJSONObject("user"));
                EvnofenApp app = (EvnofenApp) getApplicationContext();
                // The raw response body goes along with the parsed user, so the provider receives
                // both forms of the same data.
                app.getCurrentUserProvider().setCurrentUserFromApi(currentUser, result.getResponseBody(), app);
            } catch (Exception e) {
                Log.e(LOG_TAG,e.toString());
            }
        }
    }

    @Override
    String getSyncUrl() {
        return "/users/me";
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
    NameValuePair[] getAPIParameter(Bundle extras) {
        return null;
    }


    /**
     * Two hours is 2*60*60*1000 = 7,200,000 ms.
     */
    public long getSyncInterval() {
        return SYNC_INTERVAL;
    }

    protected String getApiVersion() {
        return "2";
    }

}
