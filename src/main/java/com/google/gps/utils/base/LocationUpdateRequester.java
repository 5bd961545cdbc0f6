/*
 * Base class of the platform-specific requesters. Subclasses share the LocationManager passed in
 * and decide how an active or passive request is made, with fixes delivered to a pending intent.
 */
package com.google.gps.utils.base;

import android.app.PendingIntent;
import android.location.Criteria;
import android.location.LocationManager;

/**
 * Requests active and passive location updates delivered to pending intents, in the way the
 * platform supports best.
 */
public abstract class LocationUpdateRequester {
    protected LocationManager locationManager;

    /**
     * Protected, so instances come only from subclasses such as those
     * PlatformSpecificImplementationFactory returns.
     */
    protected LocationUpdateRequester(LocationManager locationManager) {
        this.locationManager = locationManager;
    }

    /**
     * Requests updates from the provider that best meets the criteria.
     */
    public abstract void requestLocationUpdates(long minTime, long minDistance, Criteria criteria,
            PendingIntent pendingIntent);

    /**
     * Requests the fixes that other applications ask for, where the platform has them.
     */
    public abstract void requestPassiveLocationUpdates(PendingIntent pendingIntent);
}
