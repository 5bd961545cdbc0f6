/*
 * Starts and stops location tracking for the app. The constructor builds a fine-accuracy criteria
 * and two broadcast pending intents, one for LocationChangedReceiver and one for
 * PassiveLocationChangedReceiver. getLocationAndUpdatePlaces looks up a recent last-known fix in
 * the background and passes it to LocationUpdateService, then registers active and passive
 * updates. requestLocationUpdates also re-requests when the active provider is disabled or the
 * best provider becomes enabled, and it arms a timer that calls disableLocationUpdates. The timer
 * and receiver registrations are shared state, touched only from synchronized methods.
 */
package com.evnofen.service;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;

import com.google.gps.utils.PlatformSpecificImplementationFactory;
import com.google.gps.utils.base.ILastLocationFinder;
import com.google.gps.utils.base.LocationUpdateRequester;
import com.google.gps.utils.base.SharedPreferenceSaver;
import com.evnofen.EvnofenApp;
import com.evnofen.model.Coordinates;
import com.evnofen.receiver.LocationChangedReceiver;
import com.evnofen.receiver.PassiveLocationChangedReceiver;
import com.evnofen.util.GPSConstants;

import java.util.Timer;

/**
 * Requests active and passive location updates for the app and hands new
 * fixes to LocationUpdateService. Updates are switched off again after a
 * fifteen-minute timeout.
 */
public class LocationUpdatingReceiver {
	private final EvnofenApp app;
	private static final String LOG_TAG = "LocationUpdatingReceiver";
	private LocationManager locationManager;

	private Timer timeoutTimer;
	/**
	 * 15000 * 60 = 900,000 ms, which is fifteen minutes, the same span as FIFTH_TEEN_MINUTES.
	 */
	private static final int TIMEOUT_MILLIS = 15000 * 60; // Fifteen minutes

	/**
	 * LocationUpdateService broadcasts this action from saveNewLocation after it stores a new best
	 * fix.
	 */
	public static final String INTENT_ACTION_NEW_BEST_GPS_LOCATION = "INTENT_ACTION_NEW_BEST_GPS_LOCATION";

	protected ILastLocationFinder lastLocationFinder;
	protected LocationUpdateRequester locationUpdateRequester;

	public static final int FIFTH_TEEN_MINUTES = 1000 * 60 * 15;
	/**
	 * Passed with MIN_DISTANCE 0, so active updates are limited by the two-second interval and not
	 * by distance moved.
	 */
	public static final int MIN_TIME = 1000 * 2; // Two seconds
	public static final int MIN_DISTANCE = 0;
	public static final float LOCATION_UPDATE_QUIT_ACCURACY = 60f;
	protected Criteria criteria;
	protected PendingIntent locationListenerPendingIntent;
	protected PendingIntent locationListenerPassivePendingIntent;

	protected PackageManager packageManager;
	protected SharedPreferences prefs;
	protected SharedPreferences.Editor prefsEditor;
	protected SharedPreferenceSaver sharedPreferenceSaver;

	private static LocationUpdatingReceiver instance = null;

	/**
	 * Keeps one instance in the static field, creating it on the first call with the given app and
	 * returning the stored one afterwards.
	 */
	public synchronized LocationUpdatingReceiver getInstance(EvnofenApp app) {
		if (instance == null) {
			instance = new LocationUpdatingReceiver(app);
		}
		return instance;
	}

	/**
	 * Sets up the location criteria, pending intents and helpers.
	 */
	public LocationUpdatingReceiver(EvnofenApp evnofenApp) {
		app = evnofenApp;

		packageManager = app.getPackageManager();
		locationManager = (LocationManager) app
				.getSystemService(Context.LOCATION_SERVICE);

		prefs = app.getSharedPreferences(
				GPSConstants.SHARED_PREFERENCE_FILE,
				Activity.MODE_PRIVATE);
		prefsEditor = prefs.edit();

		sharedPreferenceSaver = PlatformSpecificImplementationFactory
				.getSharedPreferenceSaver(app);

		// Marks in the shared preferences that location setup has run, and writes it through the
		// platform-specific saver.
		prefsEditor.putBoolean(GPSConstants.SP_KEY_RUN_ONCE, true);
		sharedPreferenceSaver.savePreferences(prefsEditor);

		criteria = new Criteria();
		// The same criteria is used for requesting active updates and for choosing the best
		// provider in requestLocationUpdates.
		criteria.setAccuracy(Criteria.ACCURACY_FINE);

		Intent locIntent = new Intent(app, LocationChangedReceiver.class);
		// Both pending intents use request code 0 but target different receiver classes, so they
		// stay distinct; FLAG_UPDATE_CURRENT reuses an existing one instead of creating a
		// duplicate.
		locationListenerPendingIntent = PendingIntent.getBroadcast(app, 0,
				locIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		Intent locPassiveIntent = new Intent(app,
				PassiveLocationChangedReceiver.class);
		locationListenerPassivePendingIntent = PendingIntent.getBroadcast(app,
				0, locPassiveIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		lastLocationFinder = PlatformSpecificImplementationFactory
				.getLastLocationFinder(app);
		// Fixes that the finder reports later go through oneShotLastLocationUpdateListener into
		// updateLocation with the refresh flag set.
		lastLocationFinder.setChangedLocationListener(oneShotLastLocationUpdateListener);

		locationUpdateRequester = PlatformSpecificImplementationFactory
				.getLocationUpdateRequester(locationManager);
	}

	public void getLocationAndUpdatePlaces(final boolean findNearbyVenues) {
		AsyncTask<Void, Void, Void> lastLocationFinderTask = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				// Returns the best fix within MAX_DISTANCE and no older than now minus MAX_TIME.
				// It can be null, and updateLocation then does nothing.
				Location lastKnownBestLocation = lastLocationFinder
						.getLastBestLocation(GPSConstants.MAX_DISTANCE,
								System.currentTimeMillis()
										- GPSConstants.MAX_TIME);
				// Force a refresh only while no current coordinates are known.
				boolean needToUpdate = app.getCurrentCoordinates() == null
						|| app.getCurrentCoordinates().getValue() == Coordinates.UNKNOWN;

				updateLocation(lastKnownBestLocation, GPSConstants.DEFAULT_RADIUS, needToUpdate);
				return null;
			}
		};
		// The lookup runs off the calling thread, and requestLocationUpdates below runs at once
		// without waiting for it.
		lastLocationFinderTask.execute();

		requestLocationUpdates();
	}

	protected synchronized void requestLocationUpdates() {
		locationUpdateRequester.requestLocationUpdates(MIN_TIME, MIN_DISTANCE, criteria,
				locationListenerPendingIntent);
		locationUpdateRequester.requestPassiveLocationUpdates(
				locationListenerPassivePendingIntent);

		IntentFilter locDisabledIF = new IntentFilter(
				GPSConstants.ACTIVE_LOCATION_UPDATE_PROVIDER_DISABLED);
		// disableLocationUpdates unregisters this receiver, and it tolerates the case where the
		// receiver is not registered.
		app.registerReceiver(locProviderDisabledReceiver,
				locDisabledIF);

		// Track the best *inactive* Location Provider.
		String bestProvider = locationManager.getBestProvider(criteria, false);
		String bestAvailableProvider = locationManager.getBestProvider(criteria,
				true);

		// getBestProvider with false considers every provider, and with true only enabled ones.
		// When the two differ, the best provider is currently off, so a listener is attached to it
		// and its onProviderEnabled calls requestLocationUpdates again.
		if (bestProvider != null) {
			if (!bestProvider.equals(bestAvailableProvider)) {
				// If the best provider isn't available, wait for it to become
				// available.
				locationManager.requestLocationUpdates(bestProvider, 0, 0,
						bestInactiveLocationProviderListener, app
								.getMainLooper());
			}
		}

		// Timeout to remove update. Use a new timer in case one already
		// exists.
    	if (timeoutTimer != null) timeoutTimer.cancel();
		// Cancelling and replacing the timer restarts the window on every call. For example, calls
		// at minute 0 and minute 10 stop updates at minute 25.
		timeoutTimer = new java.util.Timer();
		timeoutTimer.schedule(new java.util.TimerTask() {
			@Override
			public void run() {
				// Runs on the timer's own thread, so it relies on disableLocationUpdates being
				// synchronized.
				disableLocationUpdates();
			}
		}, TIMEOUT_MILLIS);
	}

	public synchronized void disableLocationUpdates() {
		if (timeoutTimer != null) timeoutTimer.cancel();
		
		try {
			// unregisterReceiver throws if the receiver is not registered, for example on a second
			// disable, so that exception is swallowed.
			app.unregisterReceiver(locProviderDisabledReceiver);
		} catch (Exception ex) {
		}

		locationManager.removeUpdates(locationListenerPendingIntent);
		locationManager
				.removeUpdates(bestInactiveLocationProviderListener);
		
		lastLocationFinder.cancel();
		
		// Passive updates stay active unless this constant is set, so fixes from other apps can
		// still arrive after the timeout.
		if (GPSConstants.DISABLE_PASSIVE_LOCATION_WHEN_USER_EXIT) {
			locationManager
			.removeUpdates(locationListenerPassivePendingIntent);
		}
		// Records on the app that tracking is off, after every registration above has been
		// removed.
		app.setLocationUpdating(false);
	}

	protected synchronized void updateLocation(Location location,
			int searchRadiusMeter, boolean cascadeToOneshotService) {
		// A null fix is dropped. A non-null one is sent to LocationUpdateService, which keeps it
		// only if it beats the stored best fix.
		if (location != null) {
			Intent updateIntent = new Intent(app,
					LocationUpdateService.class);
			updateIntent.putExtra(
					GPSConstants.EXTRA_KEY_LOCATION,
					location);
			updateIntent.putExtra(
					GPSConstants.EXTRA_KEY_RADIUS,
					searchRadiusMeter);
			updateIntent.putExtra(GPSConstants.EXTRA_KEY_FORCEREFRESH,
					cascadeToOneshotService);
			app.startService(updateIntent);
		}
	}

	protected LocationListener oneShotLastLocationUpdateListener = new LocationListener() {
		public void onLocationChanged(Location location) {
			// Called by the last-location finder with a fresh fix, and always asks for a refresh.
			updateLocation(location, GPSConstants.DEFAULT_RADIUS, true);
		}

		public void onProviderDisabled(String provider) {
			// Do nothing.
		}

		public void onProviderEnabled(String provider) {
			// Do nothing.
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
			// Do nothing.
		}
	};

	protected LocationListener bestInactiveLocationProviderListener = new LocationListener() {
		public void onLocationChanged(Location location) {
			// Do Nothing.
		}

		public void onProviderDisabled(String provider) {
			// Do Nothing.
		}

		public void onProviderEnabled(String provider) {
			// The previously disabled best provider is now on, so updates are requested again.
			requestLocationUpdates();
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
			// Do Nothing.
		}
	};

	protected BroadcastReceiver locProviderDisabledReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// KEY_PROVIDER_ENABLED defaults to false, so a broadcast without that extra counts as
			// disabled and triggers a new request.
			boolean providerDisabled = !intent.getBooleanExtra(
					LocationManager.KEY_PROVIDER_ENABLED, false);
            if (providerDisabled) {
            	requestLocationUpdates();
            }
		}
	};
    
}
