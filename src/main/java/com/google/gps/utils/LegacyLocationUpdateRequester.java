/*
 * Active requests go to the one best enabled provider picked at call time. A provider enabled
 * later is not used until requestLocationUpdates is called again.
 */
package com.google.gps.utils;

import android.app.PendingIntent;
import android.location.Criteria;
import android.location.LocationManager;

import com.google.gps.utils.base.LocationUpdateRequester;

/**
 * Requests active updates from the best enabled provider for the criteria; there is no passive
 * provider before Froyo, so passive requests are ignored.
 */
public class LegacyLocationUpdateRequester extends LocationUpdateRequester {
    public LegacyLocationUpdateRequester(LocationManager locationManager) {
        super(locationManager);
    }

    @Override
    public void requestLocationUpdates(long minTime, long minDistance, Criteria criteria,
            PendingIntent pendingIntent) {
        // With no enabled provider nothing is requested; LocationUpdatingReceiver asks again once
        // its best provider turns on.
        String provider = locationManager.getBestProvider(criteria, true);
        if (provider != null) {
            // minDistance is a long here and is widened to the float that the platform call takes;
            // fixes are delivered through the pending intent.
            locationManager.requestLocationUpdates(provider, minTime, minDistance, pendingIntent);
        }
    }

    @Override
    public void requestPassiveLocationUpdates(PendingIntent pendingIntent) {
        // No passive provider on this platform.
    }
}
