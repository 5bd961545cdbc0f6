/*
 * Picks an implementation by checking the GPSConstants flags, and falls back to the Legacy classes
 * on older platforms. The last-location finder is the legacy one on every level.
 */
package com.google.gps.utils;

import android.content.Context;
import android.location.LocationManager;

import com.evnofen.util.GPSConstants;
import com.google.gps.utils.base.ILastLocationFinder;
import com.google.gps.utils.base.LocationUpdateRequester;
import com.google.gps.utils.base.SharedPreferenceSaver;

/**
 * Hands out the implementation that suits the running platform level.
 */
public class PlatformSpecificImplementationFactory {
    public static ILastLocationFinder getLastLocationFinder(Context context) {
        return new LegacyLastLocationFinder(context);
    }

    public static LocationUpdateRequester getLocationUpdateRequester(LocationManager locationManager) {
        // Order matters: checking SUPPORTS_FROYO first would give Gingerbread-capable platforms
        // the Froyo classes.
        if (GPSConstants.SUPPORTS_GINGERBREAD) {
            return new GingerbreadLocationUpdateRequester(locationManager);
        }
        return GPSConstants.SUPPORTS_FROYO ? new FroyoLocationUpdateRequester(locationManager)
                : new LegacyLocationUpdateRequester(locationManager);
    }

    public static SharedPreferenceSaver getSharedPreferenceSaver(Context context) {
        if (GPSConstants.SUPPORTS_GINGERBREAD) {
            return new GingerbreadSharedPreferenceSaver(context);
        }
        return GPSConstants.SUPPORTS_FROYO ? new FroyoSharedPreferenceSaver(context)
                : new LegacySharedPreferenceSaver(context);
    }
}
