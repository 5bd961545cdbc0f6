/*
 * Handles the broadcasts that LocationManager sends for a pending-intent location request. A new
 * fix goes to LocationUpdateService with the default radius, and a provider state change is
 * re-broadcast under an app action. Intents with neither extra are ignored.
 */
package com.evnofen.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.evnofen.service.LocationUpdateService;
import com.evnofen.util.GPSConstants;

/**
 * Receives the fixes of the active location updates and hands each to LocationUpdateService. A
 * change of the provider's state is passed on so that LocationUpdatingReceiver can request updates
 * again when it was disabled.
 */
public class LocationChangedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // KEY_LOCATION_CHANGED is present only on fix broadcasts; provider state broadcasts carry
        // KEY_PROVIDER_ENABLED instead.
        Location location = intent.getParcelableExtra(LocationManager.KEY_LOCATION_CHANGED);
        if (location != null) {
            Intent updateIntent = new Intent(context, LocationUpdateService.class);
            updateIntent.putExtra(GPSConstants.EXTRA_KEY_LOCATION, location);
            updateIntent.putExtra(GPSConstants.EXTRA_KEY_RADIUS, GPSConstants.DEFAULT_RADIUS);
            context.startService(updateIntent);
        } else if (intent.hasExtra(LocationManager.KEY_PROVIDER_ENABLED)) {
            Intent providerIntent = new Intent(GPSConstants.ACTIVE_LOCATION_UPDATE_PROVIDER_DISABLED);
            // The action is sent for enabling as well as disabling; the copied extras keep
            // KEY_PROVIDER_ENABLED so the listener can tell which.
            providerIntent.putExtras(intent);
            context.sendBroadcast(providerIntent);
        }
    }
}
