package com.google.gps.utils.base;

import android.location.Location;
import android.location.LocationListener;

/**
 * Finds a last known location and reports later location changes.
 */
public interface ILastLocationFinder {
    /**
     * Returns the best last known location within the given distance and time bounds.
     */
    Location getLastBestLocation(int locationMinDistance, long locationMinTime);

    /**
     * Stops the location finder.
     */
    void cancel();

    /**
     * Listener that receives location changes after the last known location was returned.
     */
    void setChangedLocationListener(LocationListener listener);
}
