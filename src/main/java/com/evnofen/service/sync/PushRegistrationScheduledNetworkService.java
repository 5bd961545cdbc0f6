/*
 * Registers the device's C2DM registration id with the server. It POSTs service, registration_id
 * and android_device_id to the current user's URL plus "/set_service_credentials". As a
 * non-repeating ScheduledNetworkService it uses API version "1" and a seven-day interval, and
 * takes the registration id from the Bundle extras. The response is not read; processSyncResult
 * only logs. The static handleRegistration sends the same three parameters directly through
 * Api.executeApi, outside the scheduled service, and logs any failure instead of throwing.
 */
package com.evnofen.service.sync;

import android.os.Bundle;
import android.util.Log;

import com.evnofen.EvnofenApp;
import com.evnofen.api.Api;
import com.evnofen.model.ApiResponse;
import com.evnofen.util.HttpMethodType;
import com.evnofen.util.InstallationUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class PushRegistrationScheduledNetworkService extends ScheduledNetworkService {
    public static final String INTENT_NAME_SYNC_INTERVAL = "com.evnofen.sync.pushregistration.INTERVAL";
    public static final String INTENT_NAME_SYNC_RETRY = "com.evnofen.sync.pushregistration.RETRY";
    /**
     * 7*24*60*60*1000 = 604,800,000. This is computed in int arithmetic and stays below
     * Integer.MAX_VALUE (2,147,483,647), so it widens to long intact.
     */
    public static final long SYNC_INTERVAL = 7 * 24 * 60 * 60 * 1000;
    public static final String SET_SERVICE_CREDENTIALS = "/set_service_credentials";



    private static final String LOG_TAG = "PushRegistrationScheduledNetworkService";

    protected boolean isRepeating() {
        return false;
    }

    public PushRegistrationScheduledNetworkService() {
        super("PushRegistrationScheduledNetworkService");
    }

    @Override
    void processSyncResult(ApiResponse result) throws JSONException {
        Log.d(LOG_TAG, "Evnofen C2DM Registration complete");
    }

    @Override
    String getSyncUrl() {
        return getApp().getCurrentUserProvider().getUrl()+SET_SERVICE_CREDENTIALS;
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
        // The null check below covers a null id. An empty string is sent instead, so the
        // android_device_id key is always present.
        String deviceId = InstallationUtil.id(getApplicationContext());
        // extras is dereferenced directly, so it must not be null. Bundle.getString returns null
        // when C2DM_REGISTRATION_ID is absent, and that null becomes the parameter value.
        return new BasicNameValuePair[] {
                new BasicNameValuePair("service", "c2dm"),
                new BasicNameValuePair("registration_id", extras.getString("C2DM_REGISTRATION_ID")),
                new BasicNameValuePair("android_device_id", deviceId != null ? deviceId : "")
        };
    }

    @Override
    protected HttpMethodType getHttpMethodType() {
        return HttpMethodType.POST;
    }

    @Override
    protected long getSyncInterval() {
        return SYNC_INTERVAL;
    }

    @Override
    protected String getApiVersion() {
        return "1";
    }

    /**
     * Needs no service instance and takes the registration id as an argument instead of from a
     * Bundle.
     */
    public static void handleRegistration(EvnofenApp app, String id) {
        try {
            Log.d(LOG_TAG, "Attempting to register c2dm registration id with Evnofen");
            String deviceId;
            deviceId = InstallationUtil.id(app.getApplicationContext());
            // The value returned by executeApi is not kept. Reaching the next log line only means
            // the call did not throw.
            Api.executeApi(app,
                HttpMethodType.POST,
                app.getCurrentUserProvider().getUrl()+SET_SERVICE_CREDENTIALS,
                new BasicNameValuePair("service", "c2dm"),
                new BasicNameValuePair("registration_id", id),
                new BasicNameValuePair("android_device_id", deviceId != null ? deviceId : ""));
            Log.d(LOG_TAG, "Registration complete");
        } catch (Exception e) {
            Log.e(LOG_TAG, "Registration service error", e);
        }
    }
}
