/*
 * Requests passive-provider location updates sent to a pending intent, inheriting everything else
 * from the legacy requester.
 */
package com.google.gps.utils;

import android.app.PendingIntent;
import android.location.LocationManager;
import android.util.Log;

import com.evnofen.util.GPSConstants;

public class FroyoLocationUpdateRequester extends LegacyLocationUpdateRequester {
    public FroyoLocationUpdateRequester(LocationManager locationManager) {
        super(locationManager);
    }

    @Override
    public void requestPassiveLocationUpdates(PendingIntent pendingIntent) {        
        // try to schedule passive location updates
        try {
            // The passive provider only relays fixes that other requesters obtain, throttled here
            // by the shared time and distance limits.
            locationManager.requestLocationUpdates(
                LocationManager.PASSIVE_PROVIDER, GPSConstants.MAX_TIME,
                    GPSConstants.MAX_DISTANCE, pendingIntent);
        } catch (Exception ex) {
            // Any exception is logged and swallowed, so the caller sees no error and simply gets
            // no passive updates.
            Log.w("FroyoLocationUpdateRequester",
                "Attempt to request passive location updates failed from provider failed.");
        }
    }
}
