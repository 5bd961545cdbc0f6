/*
 * Robolectric tests of the location flow. A fix fed through the shadow LocationManager must reach
 * the app's current coordinates and refresh the open spot selection screen. Location updates must
 * follow the screens that listen for them. While offline, the location receiver must stay disabled
 * until connectivity returns. Every test relies on device() for network settings and a battery
 * level, and on runStartedServices from ServiceTestCase to run what a fix started, so checks on
 * the app come only after that call.
 */
package com.evnofen.service;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;

import com.evnofen.activity.AddSpotActivity;
import com.evnofen.activity.SpotSelectionActivity;
import com.evnofen.receiver.LocationChangedReceiver;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LocationTest extends ServiceTestCase {

    /**
     * Shadow of the app's LocationManager, set in device(); tests feed fixes through it and read
     * the pending requests from it.
     */
    private ShadowLocationManager locationManager;

    /** What a real device always has: a network, background data on, and a battery. */
    @Before
    public void device() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setBackgroundDataSetting(true);
        // Sticky, so a receiver registered later still reads level 80 of scale 100 as the current
        // battery state.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        locationManager = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
    }

    /** A fix reaches the app's coordinates and the open spot selection lists the spots near it; an accurate one ends the updates. */
    @Test
    public void aNewFixRefreshesTheSpotSelection() throws Exception {
        // A last known fix, 70 m accurate, so the screen has coordinates to list spots from as
        // soon as it opens.
        locationManager.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(38.71, -9.14, 70));
        final Activity screen = Robolectric.buildActivity(SpotSelectionActivity.class).setup().get();
        waitFor(true, () -> screenText(screen).contains("Harbor Cafe"));
        // A second fix elsewhere, 20 m accurate; the test expects it to replace the first and,
        // being accurate, to end the updates.
        locationManager.simulateLocation(fix(41.1469, -8.6148, 20));
        // Whatever services the fix started run only here, so the coordinates are checked after
        // this call.
        runStartedServices();
        // A delta of 1e-9 allows only floating-point noise, so the second fix must have replaced
        // the first outright.
        assertEquals(41.1469, app.getCurrentCoordinates().getValue().getLatitude(), 1e-9);
        waitFor(false, () -> screenText(screen).contains("Book Shop"));
        // The spot near the first fix must be gone from the screen, not merely joined by the new
        // one.
        assertFalse(screenText(screen).contains("Harbor Cafe"));
        assertFalse(app.isLocationUpdating());
    }

    /** Updates go on while a screen listens and stop when the last one leaves. */
    @Test
    public void updatesStopWhenTheLastScreenLeaves() throws Exception {
        // Two screens that each listen for location, both fully set up before the first check.
        ActivityController<SpotSelectionActivity> first = Robolectric.buildActivity(SpotSelectionActivity.class).setup();
        ActivityController<AddSpotActivity> second = Robolectric.buildActivity(AddSpotActivity.class).setup();
        assertTrue(app.isLocationUpdating());
        first.pause();
        // With one screen still active, the app must keep a live GPS request in the
        // LocationManager and not only its own flag.
        assertTrue(app.isLocationUpdating() && !locationManager.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        second.pause();
        assertFalse(app.isLocationUpdating());
        // After the last pause the GPS request itself must be withdrawn from the LocationManager.
        assertTrue(locationManager.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
    }

    /** Offline a fix waits: the location receivers are off until the network is back. */
    @Test
    public void offlineFixesWaitForTheNetwork() throws Exception {
        Robolectric.buildActivity(SpotSelectionActivity.class).setup();
        // The shadow hands out this same NetworkInfo instance, so changing its status changes what
        // the app reads as the active network.
        NetworkInfo network = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        // A fix that arrives offline must not be taken: the coordinates stay unknown.
        locationManager.simulateLocation(fix(41.1469, -8.6148, 20));
        runStartedServices();
        ComponentName receiver = new ComponentName(app, LocationChangedReceiver.class);
        // The receiver component must be disabled at the package manager, so no fix reaches the
        // app while offline.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager().getComponentEnabledSetting(receiver));
        assertFalse(app.getCurrentCoordinates().getValue().isKnown());
        shadowOf(network).setConnectionStatus(NetworkInfo.State.CONNECTED);
        // Flipping the status sends nothing by itself; the app hears of the change only through
        // this broadcast.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Runs main-looper work due within 3 seconds, so any delayed reaction to the broadcast has
        // happened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The fix is sent again because the one that arrived offline was dropped.
        locationManager.simulateLocation(fix(41.1469, -8.6148, 20));
        runStartedServices();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(receiver));
        assertEquals(41.1469, app.getCurrentCoordinates().getValue().getLatitude(), 1e-9);
    }

    /**
     * Builds a GPS fix stamped with both the wall clock and elapsed realtime, as a real provider
     * stamps one; accuracy is in metres.
     */
    private static Location fix(double latitude, double longitude, float accuracy) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }
}
