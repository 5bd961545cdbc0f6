/*
 * Scans the last known fixes of all providers and returns the best one. When that fix is too old
 * or too coarse, it starts a one-shot request whose fix goes to the listener set with
 * setChangedLocationListener. The returned location may be stale, or null, while the fresh fix is
 * pending. singleUpdateListener is the one registration shared by getLastBestLocation, cancel and
 * its own callback.
 */
package com.google.gps.utils;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.google.gps.utils.base.ILastLocationFinder;

/**
 * Picks the best last known location of all providers. When it is older than the time bound or
 * coarser than the distance bound, one fresh fix is asked of the best enabled provider and handed
 * to the changed location listener.
 */
public class LegacyLastLocationFinder implements ILastLocationFinder {
    protected Context context;
    protected LocationManager locationManager;
    protected Criteria criteria;
    protected LocationListener locationListener;

    public LegacyLastLocationFinder(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
    }

    /**
     * Among the fixes newer than locationMinTime the most accurate wins; when none is that new,
     * the newest one.
     */
    public Location getLastBestLocation(int locationMinDistance, long locationMinTime) {
        Location bestResult = null;
        for (String provider : locationManager.getAllProviders()) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location == null) {
                continue;
            }
            // locationMinTime is compared with Location.getTime, so it is an absolute time in ms,
            // not an age.
            boolean bestIsRecent = bestResult != null && bestResult.getTime() > locationMinTime;
            if (location.getTime() > locationMinTime) {
                // For example, with fixes at t=50 (accuracy 100) and t=80 (accuracy 30) and
                // minTime 60: t=50 is kept first as the newest old fix, and then t=80, being
                // recent, replaces it.
                if (!bestIsRecent || location.getAccuracy() < bestResult.getAccuracy()) {
                    bestResult = location;
                }
            } else if (!bestIsRecent && (bestResult == null || location.getTime() > bestResult.getTime())) {
                bestResult = location;
            }
        }

        // A fresh fix is requested when nothing was found, when the best fix is not newer than
        // locationMinTime, or when its accuracy radius exceeds locationMinDistance metres. The
        // last-known result is returned either way.
        if (bestResult == null || bestResult.getTime() <= locationMinTime
                || bestResult.getAccuracy() > locationMinDistance) {
            String provider = locationManager.getBestProvider(criteria, true);
            if (provider != null) {
                locationManager.requestLocationUpdates(provider, 0, 0, singleUpdateListener,
                        context.getMainLooper());
            }
        }
        return bestResult;
    }

    public void cancel() {
        locationManager.removeUpdates(singleUpdateListener);
    }

    public void setChangedLocationListener(LocationListener listener) {
        locationListener = listener;
    }

    /**
     * Hands on the first fix and stops listening.
     */
    protected LocationListener singleUpdateListener = new LocationListener() {
        public void onLocationChanged(Location location) {
            locationManager.removeUpdates(singleUpdateListener);
            // locationListener is called without a null check, so it must be set before a fix
            // arrives.
            locationListener.onLocationChanged(location);
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onProviderDisabled(String provider) {
        }
    };
}
