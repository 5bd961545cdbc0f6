package com.evnofen.service;

import android.app.Activity;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Bundle;

import com.evnofen.EvnofenApp;
import com.evnofen.model.Coordinates;
import com.evnofen.receiver.ConnectivityChangedReceiver;
import com.evnofen.receiver.LocationChangedReceiver;
import com.evnofen.receiver.PassiveLocationChangedReceiver;
import com.evnofen.util.GPSConstants;

/**
 * Handles location fixes sent as intents: keeps the best fix in shared preferences, publishes it
 * as the app's current coordinates and broadcasts that a new best location exists.
 */
public class LocationUpdateService extends IntentService {
	protected static String LOG_TAG = "LocationUpdateService";
	protected ConnectivityManager cm;
	protected SharedPreferences prefs;
	protected SharedPreferences.Editor prefsEditor;
	private static final int TWO_MINUTES = 1000 * 60 * 2;
	protected boolean lowBattery = false, mobileData = false;
	protected int prefetchCount = 0;

	public LocationUpdateService() {
		super(LOG_TAG);
		// Runs in the constructor so a subclass can switch on intent redelivery before any intent
		// is handled.
		setIntentRedeliveryMode();
	}

	/**
	 * Overridden by subclasses that enable intent redelivery.
	 */
	protected void setIntentRedeliveryMode() {
	}

	/**
	 * A fix below 15% counts as low. With missing extras both values default to 1, giving 1.0,
	 * which is not low.
	 */
	protected boolean getIsLowBattery(Intent i) {
		// Battery level as a fraction of the full scale.
		int level = i.getIntExtra(BatteryManager.EXTRA_LEVEL, 1);
		int scale = i.getIntExtra(BatteryManager.EXTRA_SCALE, 1);
		float batLevel = (float) level / scale;
		// Example: level 14 on scale 100 gives 0.14, so the battery is low; level 15 gives 0.15,
		// which is not.
		if (batLevel < .15)
			return true;
		else
			return false;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		prefs = getSharedPreferences(
				GPSConstants.SHARED_PREFERENCE_FILE,
				Activity.MODE_PRIVATE);
		prefsEditor = prefs.edit();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		boolean ignoreDataSetting = prefs.getBoolean(
				GPSConstants.EXTRA_KEY_IN_BACKGROUND, true);

		// Work is done only when background data is allowed, or when the stored preference is
		// false.
		if ((cm.getBackgroundDataSetting()) || !ignoreDataSetting) {
			// Without a location extra this placeholder fix is the one compared against the stored
			// best.
			Location l = new Location(GPSConstants.CONSTRUCTED_LOCATION_PROVIDER);
			int radius = GPSConstants.DEFAULT_RADIUS;
			Bundle extras = intent.getExtras();
			if (intent.hasExtra(GPSConstants.EXTRA_KEY_LOCATION)) {
				l = (Location) extras.get(GPSConstants.EXTRA_KEY_LOCATION);
				radius = extras.getInt(GPSConstants.EXTRA_KEY_RADIUS,
						GPSConstants.DEFAULT_RADIUS);
			}

			// Find the battery level.
      		IntentFilter batIntentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
      		// Passing a null receiver only reads the sticky battery broadcast; nothing stays
      		// registered.
      		Intent battery = registerReceiver(null, batIntentFilter);
			lowBattery = getIsLowBattery(battery);

			NetworkInfo ni = cm.getActiveNetworkInfo();
			// A connecting network counts as connected, so the receiver swap below happens only
			// with no network at all.
			boolean connected = (ni != null && ni.isConnectedOrConnecting());
			mobileData = (ni != null && ni.getType() == ConnectivityManager.TYPE_MOBILE);

			// if the phone is not connected, start the broadcast receiver so
			// when we regain connectivity we can refresh the list.
			if (!connected) {
				PackageManager pm = getPackageManager();
				ComponentName connectivityReceiver = new ComponentName(this,
						ConnectivityChangedReceiver.class);
				ComponentName locationReceiver = new ComponentName(this,
						LocationChangedReceiver.class);
				ComponentName passiveLocationReceiver = new ComponentName(this,
						PassiveLocationChangedReceiver.class);

				// While offline, only the connectivity receiver stays on and both location
				// receivers are off, so fixes are not delivered until the network returns.
				pm.setComponentEnabledSetting(connectivityReceiver,
						PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
						PackageManager.DONT_KILL_APP);
				pm.setComponentEnabledSetting(locationReceiver,
						PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
						PackageManager.DONT_KILL_APP);
				pm.setComponentEnabledSetting(passiveLocationReceiver,
						PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
						PackageManager.DONT_KILL_APP);
			} else {
				Location bestLocation = getLastLocation();
				// The stored fix is replaced only by a better one, and only a new best fix may
				// stop further location updates.
				if (isBetterLocation(l, bestLocation)) {
					saveNewLocation(l);
					((EvnofenApp) getApplication()).maybeStopLocationUpdates(l.getAccuracy());
				}
			}
		}
	}

	private void saveNewLocation(Location l) {
		prefsEditor.putString(GPSConstants.SP_KEY_LAST_LIST_UPDATE_LAT,
				String.valueOf(l.getLatitude()));
		prefsEditor.putString(GPSConstants.SP_KEY_LAST_LIST_UPDATE_LNG,
				String.valueOf(l.getLongitude()));
		prefsEditor.putLong(GPSConstants.SP_KEY_LAST_LIST_UPDATE_TIME,
				System.currentTimeMillis());
		// Accuracy is saved under a literal key, not a GPSConstants key, so getLastLocation must
		// read that same literal.
		prefsEditor.putFloat("SP_KEY_LAST_LIST_UPDATE_ACCURACY",
				l.getAccuracy());
		// commit() writes synchronously, so getLastLocation on the next intent sees this fix.
		prefsEditor.commit();

		Coordinates cc = new Coordinates(l.getLatitude(), l.getLongitude(), l
				.getAccuracy());

		((EvnofenApp) (getApplication())).getCurrentCoordinates().setValue(cc);

		// Announce the new best location.
		Intent bestLocationIntent = new Intent();
		bestLocationIntent.setAction(LocationUpdatingReceiver.INTENT_ACTION_NEW_BEST_GPS_LOCATION);
		getApplication().sendBroadcast(bestLocationIntent);
	}

	/**
	 * Returns null when no fix was ever saved, which isBetterLocation treats as "any new fix
	 * wins".
	 */
	private Location getLastLocation() {
		Location bestLocation = new Location(GPSConstants.CONSTRUCTED_LOCATION_PROVIDER);
		if (prefs.contains(GPSConstants.SP_KEY_LAST_LIST_UPDATE_LAT)) {
			bestLocation.setLatitude(Double.parseDouble(prefs.getString(
					GPSConstants.SP_KEY_LAST_LIST_UPDATE_LAT,
					String.valueOf(Double.MIN_VALUE))));
			bestLocation.setLongitude(Double.parseDouble(prefs.getString(
					GPSConstants.SP_KEY_LAST_LIST_UPDATE_LNG,
					String.valueOf(Double.MIN_VALUE))));
			bestLocation.setAccuracy(prefs.getFloat(
					"SP_KEY_LAST_LIST_UPDATE_ACCURACY",
					1E07F));
			bestLocation.setTime(prefs.getLong(
					GPSConstants.SP_KEY_LAST_LIST_UPDATE_TIME, 0));
		} else {
			bestLocation = null;
		}
		return bestLocation;
	}

	/** Determines whether one Location reading is better than the current one.
	 * 
	 * @param location The new Location that you want to evaluate.
	 * @param currentLocation The current Location fix, to which you want to compare the new one.
	 */
	protected boolean isBetterLocation(Location location, Location currentLocation) {
	    if (currentLocation == null) {
	        // A new location is always better than no location.
	        return true;
	    }

	    // Check whether the new location fix is newer or older.
	    long tDiff = location.getTime() - currentLocation.getTime();
	    // TWO_MINUTES is 120000 ms; a fix 121000 ms newer wins whatever its accuracy.
	    boolean isSignificantlyNewer = tDiff > TWO_MINUTES;
	    boolean isSignificantlyOlder = tDiff < -TWO_MINUTES;
	    boolean isNewer = tDiff > 0;

	    // If it's been more than two minutes since the current location, use the new location.
	    if (isSignificantlyNewer) return true;

	    // If the new location is more than two minutes older, it must be worse.
	    if (isSignificantlyOlder) return false;

	    // Check whether the new location fix is more or less accurate.
	    int accuracyDelta = (int) (location.getAccuracy() - currentLocation.getAccuracy());
	    boolean isLessAccurate = accuracyDelta > 0;
	    boolean isMoreAccurate = accuracyDelta < 0;
	    // Example: 250 m against 30 m gives 220, which is significantly less accurate.
	    boolean isSignificantlyLessAccurate = accuracyDelta > 200;

	    // Determine location quality using a combination of timeliness and accuracy.
	    return isMoreAccurate || 
	    		isNewer && !isLessAccurate ||
	    		isNewer && !isSignificantlyLessAccurate;
	}
}
