package com.evnofen.util;

import android.os.Build;

/**
 * Defines tunable values for GPSService
 * static globally accessible state of the class
 */
public class GPSConstants
{
    public static final String SP_KEY_LAST_LIST_UPDATE_ACCURACY = "SP_KEY_LAST_LIST_UPDATE_ACCURACY";

    public static boolean DEVELOPER_MODE = true;

    public static int DEFAULT_RADIUS = 150; // maximum distance in meters between [current_location] and [spots]

    // Distance (in meters) between location readings, half of the default radius.
    public static int MAX_DISTANCE = DEFAULT_RADIUS/2;
    /**
     * 60 * 1000 ms = one minute.
     */
    public static long MAX_TIME = 60*1000; //Max time (in ms) to wait beetween multiple reading of the location updates.
    // This only matters when we are in passive mode (running as a background service), otherwise this does not matter.
    // We check the user's location regularly to see if it's time to refresh the lits or not.
    public static int PASSIVE_MAX_DISTANCE = MAX_DISTANCE; // (in meters)

    public static boolean USE_GPS_WHEN_ACTIVITY_VISIBLE = true;

    // Minimum amount of time between location updates
    public static long PASSIVE_MAX_TIME = MAX_TIME; // (in milliseconds)

    // GPS_Service will stop listening for location updates passively when the following boolean is set to true.
    public static boolean DISABLE_PASSIVE_LOCATION_WHEN_USER_EXIT = false;

    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms; the product still fits in an int.
     */
    public static long MAX_DETAILS_UPDATE_LATENCY = 24 * 60 * 60 * 1000;         // 1 day

    public static boolean PREFETCH_ON_WIFI_ONLY = false; // only pre-fetch images and details when the user is connnected to the internet over a wifi hotspot. setting this to false means they also do it on the 3g netowrk, which costs money if not using flat fee plan.

    public static boolean DISABLE_PREFETCH_ON_LOW_BATTERY = true; // only do pre-fetching when battery level is above threshold.

    /**
     * 15 * 60 * 1000 = 900,000 ms, or fifteen minutes.
     */
    public static long CHECKIN_RETRY_INTERVAL = 15 * 60 * 1000;

    public static int PREFETCH_LIMIT = 5;

    public static String SHARED_PREFERENCE_FILE = "SHARED_PREFERENCE_FILE_EVNOFEN_GPS";

    /**
     * This key is used to set whether the application should pay attention to location changes
     * and update the nearbyLocations list in the background.
     */
    public static String SP_KEY_FOLLOW_LOCATION_CHANGES = "SP_KEY_FOLLOW_LOCATION_CHANGES";

    /**
     * This key is used to store the last list update time.
     */
    public static String SP_KEY_LAST_LIST_UPDATE_TIME = "SP_KEY_LAST_LIST_UPDATE_TIME";

    /**
     * Stores the lat and lng of where the user was when the list was last updated.
     * Key for shared Preferences.
     */
    public static String SP_KEY_LAST_LIST_UPDATE_LAT = "SP_KEY_LAST_LIST_UPDATE_LAT_VERSION_3";
    /**
     * Lat and lng keys carry the same suffix and must change together so both values are read
     * under one key scheme.
     */
    public static String SP_KEY_LAST_LIST_UPDATE_LNG = "SP_KEY_LAST_LIST_UPDATE_LNG_VERSION_3";

    /**
     * Keys used to store the id and time of the last check in.
     */
    public static String SP_KEY_LAST_CHECKIN_ID = "SP_KEY_LAST_CHECKIN_ID";
    public static String SP_KEY_LAST_CHECKIN_TIMESTAMP = "SP_KEY_LAST_CHECKIN_TIMESTAMP";
    public static String SP_KEY_RUN_ONCE = "SP_KEY_RUN_ONCE";

    /**
     * Keys for extras stored in Intents.
     */
    public static String EXTRA_KEY_REFERENCE = "reference";
    /**
     * Extra and argument keys share the literals "reference" and "id", so the same value works
     * under either name.
     */
    public static String EXTRA_KEY_ID = "id";
    public static String EXTRA_KEY_LOCATION = "location";
    public static String EXTRA_KEY_RADIUS = "radius";
    public static String EXTRA_KEY_TIME_STAMP = "time_stamp";
    public static String EXTRA_KEY_FORCEREFRESH = "force_refresh";
    public static String EXTRA_KEY_IN_BACKGROUND = "EXTRA_KEY_IN_BACKGROUND";


    /**
     * Key for the arguments passed to Activities. Used after creation.
     */
    public static String ARGUMENTS_KEY_REFERENCE = "reference";
    public static String ARGUMENTS_KEY_ID = "id";

    public static String ACTIVE_LOCATION_UPDATE_PROVIDER_DISABLED = "com.google.gps.active_location_update_provider_disabled";

    /**
     * Evaluated once at class load from the running platform level.
     */
    public static boolean SUPPORTS_GINGERBREAD = Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    public static boolean SUPPORTS_HONEYCOMB = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    public static boolean SUPPORTS_FROYO = Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    public static boolean SUPPORTS_ECLAIR = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR;

    public static String CONSTRUCTED_LOCATION_PROVIDER = "CONSTRUCTED_LOCATION_PROVIDER";

    /**
     * Notification id used to post and later replace or cancel the same check-in notification.
     */
    public static int CHECKIN_NOTIFICATION = 0;                                                         //Key used the manage the check in notification



}
