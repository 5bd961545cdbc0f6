/*
 * Adds nothing to the Froyo requester; passive updates come from the inherited request.
 */
package com.google.gps.utils;

import android.location.LocationManager;

public class GingerbreadLocationUpdateRequester extends FroyoLocationUpdateRequester {
    public GingerbreadLocationUpdateRequester(LocationManager locationManager) {
        super(locationManager);
    }
}
