package com.evnofen;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.text.format.DateUtils;
import android.util.Log;

import com.evnofen.activity.NotificationsActivity;
import com.evnofen.model.Coordinates;
import com.evnofen.model.CurrentCoordinates;
import com.evnofen.model.Spot;
import com.evnofen.preferences.Preferences;
import com.evnofen.provider.CurrentUserProvider;
import com.evnofen.provider.DatabaseHelper;
import com.evnofen.provider.NotificationsProvider;
import com.evnofen.service.EvnofenEventTrackingService;
import com.evnofen.service.LocationUpdatingReceiver;
import com.evnofen.service.sync.CurrentUserScheduledNetworkService;
import com.evnofen.service.sync.GuideSyncService;
import com.evnofen.service.sync.NotificationSyncService;
import com.evnofen.service.sync.ScheduledNetworkService;
import com.evnofen.service.sync.StoryListSyncService;
import com.evnofen.service.sync.TaggableFriendSyncService;
import com.evnofen.service.sync.VisitedSpotsSyncService;
import com.evnofen.util.ImageCache;
import com.evnofen.util.UserAgentUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * EvnofenApp is an {@link Application} subclass that gets loaded once. It uses this
 * to store objects needed throughout the lifetime of the application AND
 * to facilitate GPS tracking and create tracking events via the tracking service. 
 */
public class EvnofenApp extends Application {
    /**
     * Fixed location returned when running in the emulator.
     */
    private static final Coordinates AUSTIN_TX = new Coordinates(30.2669444, -97.7427778, 10);
    /**
     * Created lazily on first use by getCurrentCoordinates().
     */
    private volatile CurrentCoordinates currentCoordinates;
    private volatile boolean isLocationUpdating;
    private volatile Preferences preferences;
    private volatile ArrayList<Spot> quickCheckinSpots;
    /**
     * Activities that need location; updates stop when the last one leaves.
     */
    private Set<Activity> locationListeners = new HashSet<Activity>();
    /**
     * Activities that keep updates running; checked by maybeStopLocationUpdates().
     */
    private Set<Activity> constantLocationListeners = new HashSet<Activity>();
    private LocationUpdatingReceiver locationUpdatingReceiver;
    /**
     * A key present means that service class is running; the Boolean value is never read.
     */
    private Map<Class, Boolean> classLockMap = new HashMap<Class, Boolean>();
    private CurrentUserProvider currentUserProvider;
    private Map<Long, WeakReference<Object>> referenceMap;
    /**
     * Incremented before use, so the first id handed out is 100001.
     */
    private long referenceCounter = 100000;
    public final Boolean appSync = true;
    private static final String LOG_TAG = "EvnofenApp";


    /**
     * Updates the status bar notification with the current unread notification counts.
     */
    public void updateTitleBar(String text){
        updateTitleBar(text,false);
    }

    /**
     * updateOnly builds the notification but does not post it; zero unread always cancels it.
     */
    public void updateTitleBar(String text,boolean updateOnly){
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        long unreadPushNotifications = NotificationsProvider.getInstance(this).getNumberOfUnreadPushNotifications();

        int icon = R.drawable.icon_status;
        // Any non-null text is replaced by the unread-count string; null falls back to the generic
        // title.
        if (text != null) {
            text = getString(R.string.you_have_x_new_evnofen_notifications,unreadPushNotifications);
        }

        CharSequence contentTitle = text != null ? text : getString(R.string.new_evnofen_notification);

        long when = System.currentTimeMillis();

        Intent notificationIntent = new Intent(this, NotificationsActivity.class);
        // Tapping the notification opens NotificationsActivity.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);


        Notification notification = new Notification(icon, contentTitle, when);

        // Text lists only categories with unread items, separated by ", ", e.g. photos 2, comments
        // 0, taggings 1 gives the photo text and then the tagging text.
        if(unreadPushNotifications != 0) {
            long countComments = NotificationsProvider.getInstance(this).getNumberOfUnreadCommentPushNotifications();
            long countPhotos = NotificationsProvider.getInstance(this).getNumberOfUnreadPhotoPushNotifications();
            long countUserTaggings = NotificationsProvider.getInstance(this).getNumberOfUnreadUserTaggingPushNotifications();

            StringBuffer contentText = new StringBuffer();

            if(countPhotos > 0) {
                contentText.append(getString(R.string.photos_x,countPhotos));
            }

            if(countComments > 0) {
                if(contentText.length() > 0) {
                    contentText.append(", ");
                }
                contentText.append(getString(R.string.comments_x,countComments));
            }

            if(countUserTaggings > 0) {
                if(contentText.length() > 0) {
                    contentText.append(", ");
                }
                contentText.append(getString(R.string.user_taggings_x,countUserTaggings));
            }

            // Title shows the total unread count and the text shows the per-category breakdown.
            notification.setLatestEventInfo(getApplicationContext(),  getString(R.string.x_new_evnofen_notification,unreadPushNotifications), contentText.toString(), contentIntent);

            if (!updateOnly){
                mNotificationManager.notify(StatusIcon.ACTIVITY, notification);
            }
        } else {
            // Same id as the notify call, so this removes the posted notification.
            mNotificationManager.cancel(StatusIcon.ACTIVITY);
        }
    }
    public void clearTitleBar(){
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(StatusIcon.ACTIVITY);
    }

    public String currentLatitudeAsString() {
        return String.valueOf(getCurrentCoordinates().getValue().getLatitude());
    }

    public String currentLongitudeAsString() {
        return String.valueOf(getCurrentCoordinates().getValue().getLongitude());
    }

    /**
     * Return an instance of the Preferences object for this app.
     *
     * @return Preference instance for this application
     */
    public Preferences getPreferences() {
        // Created lazily on first access.
        if (preferences == null) {
            preferences = Preferences.getInstance(this);
        }

        return preferences;
    }

    /**
     * Used to check if a given installation is the Android emulator.
     *
     * @return if emulator
     */
    public boolean inEmulator() {
        // Build.MODEL values reported by emulator images.
        return Build.MODEL.equals("sdk") || Build.MODEL.equals("google_sdk");
    }

    /**
     * Returns a threadsafe ArrayList<Spot> cached for quick check-in.
     *
     * @return ArrayList quick spot checkin list
     */
    public synchronized ArrayList<Spot> getQuickCheckinSpots() {
        return quickCheckinSpots;
    }

    /**
     * Sets a threadsafe ArrayList<Spot> cached for quick check-in.
     *
     * @param quickCheckinPlaces
     */
    public synchronized void setQuickCheckinSpots(ArrayList<Spot> quickCheckinPlaces) {
        this.quickCheckinSpots = quickCheckinPlaces;
    }

    /**
     * Return a new usable instance of an ImageCache.
     *
     * @return an image cache that can be used to store bitmaps
     */
    public ImageCache getImageCache() {
        return ImageCache.getInstance(this);
    }

    /**
     * UserAgentUtil is set up before checkMigration(), which reads the version code through it.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(LOG_TAG, "Starting up Evnofen application");
        
        // Initialize the UserAgent util.
        UserAgentUtil.init(this);

        // Check for version migration.
        checkMigration();
    }

    /**
     * Closes the database, stops location updates, then records a terminate event before pushing
     * and stopping the tracker so that event is sent too.
     */
    @Override
    public void onTerminate() {
        super.onTerminate();
        Log.d(LOG_TAG, "Terminating Evnofen application");

        // Close local data db.
        DatabaseHelper.getInstance(this).close();

        // Stop the background location updates if they are running.
        if (isLocationUpdating && locationUpdatingReceiver != null) {
            locationUpdatingReceiver.disableLocationUpdates();
        }

        // Stop the tracking service.
        getTrackingService().track(this.getClass(), "onTerminate");
        getTrackingService().pushAndStop();

        Log.d(LOG_TAG, "Finished termination sequence");
    }

    /*
     * Lazily creates the CurrentCoordinates holder that can be used anywhere in the app to get last known coordinates of this user.
     */
    public CurrentCoordinates getCurrentCoordinates() {
        // Starts from the last location the system knows; later fixes update this holder.
        if (currentCoordinates == null) {
            currentCoordinates = new CurrentCoordinates(getLastKnownLocation());
        }
        return currentCoordinates;
    }

    /**
     * Tries GPS first, then network, and returns Coordinates.UNKNOWN when neither has a fix.
     */
    private Coordinates getLastKnownLocation() {
        Coordinates location;
        if (inEmulator()) {
            location = AUSTIN_TX;
        } else {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            Location lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

            if (lastLocation == null) {
                lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }

            if (lastLocation == null) {
                location = Coordinates.UNKNOWN;
            } else {
                location = Coordinates.getCoordinatesFromLocation(lastLocation);
            }
        }
        return location;
    }

    /**
     * Call this when an activity that listens to location changes to add itself to
     * the update receiver list and start the location updates if not running.
     *
     * @param activity that wants to start listening for location updates
     */
    public synchronized void maybeStartLocationUpdateService(Activity activity) {
        // Listener is always recorded; updates start only if not running and the coordinates are
        // stale.
        locationListeners.add(activity);
        if (shouldStartLocationUpdateService()) {
            startLocationService();
        }
    }

    private synchronized boolean shouldStartLocationUpdateService() {
        return !isLocationUpdating && getCurrentCoordinates().isStale();
    }


    /**
     * This starts the location update immediately.
     */
    public synchronized void startLocationService() {
        // Flag is set first so shouldStartLocationUpdateService() will not start a second run.
        setLocationUpdating(true);
        // One receiver is created and reused for later runs.
        if (locationUpdatingReceiver == null) {
            locationUpdatingReceiver = new LocationUpdatingReceiver(this);
        }
        locationUpdatingReceiver.getLocationAndUpdatePlaces(true);
    }

    /**
     * This starts the service if it is not running.
     */
    public synchronized void startLocationServiceIfNotRunning() {
        if (!isLocationUpdating) {
            startLocationService();
        }
    }

    /**
     * Removes the activity from the location listener list.
     * If the locationListeners become empty then we stop location updates.
     *
     * @param activity
     */
    public synchronized void maybeStopLocationService(Activity activity) {
        // Updates stop only after the last listening activity is removed.
        locationListeners.remove(activity);
        if (isLocationUpdating && locationListeners.isEmpty() && locationUpdatingReceiver != null) {
            locationUpdatingReceiver.disableLocationUpdates();
        }
    }

    /**
     * Stops updates whatever listeners are registered.
     */
    public synchronized void stopLocationUpdates() {
        if (locationUpdatingReceiver != null) {
            locationUpdatingReceiver.disableLocationUpdates();
        }
    }

    /**
     * Sets the synchronized flag that says we are updating the location.
     *
     * @param isUpdating
     */
    public synchronized void setLocationUpdating(boolean isUpdating) {
        isLocationUpdating = isUpdating;
    }

    /**
     * If app is currently updating the location then return true.
     *
     * @return true if the the location receiver is updating the location
     */
    public synchronized boolean isLocationUpdating() {
        return isLocationUpdating;
    }

    /*
     * Starts all data sync services whose last sync is older than their interval.
     */
    public synchronized void maybeStartSyncService() {
        // Intervals: guide 1 day, user 2 h, stories 5 min, notifications 1 day / 72 = 20 min,
        // taggable friends 1 h, visited spots 1 day / 30 = 48 min.
        maybeStartService(GuideSyncService.class, DateUtils.DAY_IN_MILLIS);
        maybeStartService(CurrentUserScheduledNetworkService.class, 2 * DateUtils.HOUR_IN_MILLIS);

        maybeStartService(StoryListSyncService.class, 5 * DateUtils.MINUTE_IN_MILLIS);
        maybeStartService(NotificationSyncService.class, DateUtils.DAY_IN_MILLIS / 72);
        maybeStartService(TaggableFriendSyncService.class, 1 * DateUtils.HOUR_IN_MILLIS);
        maybeStartService(VisitedSpotsSyncService.class, DateUtils.DAY_IN_MILLIS / 30);
    }

    /**
     * Starts the service unless it is already running or was synced within the given time gap.
     */
    public synchronized void maybeStartService(final Class<? extends ScheduledNetworkService> cz, long timeGap) {
        // Starts only if not marked running and the last sync is older than timeGap, e.g. a
        // 5-minute gap and a sync 3 minutes ago skips it.
        boolean isReady = !isServiceRunning(cz);
        // No recorded sync counts as time 0, which is always old enough.
        long lastSyncTime = ScheduledNetworkService.getLastClientSyncTime(this, cz) == null ? 0 : ScheduledNetworkService.getLastClientSyncTime(this, cz).getTime();
        isReady = isReady && lastSyncTime < System.currentTimeMillis() - timeGap;
        if (isReady) {
            Intent intent = new Intent(this, cz);
            // This method does not mark the class running; setServiceStart() does that.
            startService(intent);
        }
    }

    /**
     * Starts a hard refresh of the current user unless that service is already running.
     */
    public synchronized void refreshMe() {
        // Hard refresh ignores the sync interval and only skips if the service is already running.
        boolean isPossible = !isServiceRunning(CurrentUserScheduledNetworkService.class);
        if (isPossible) {
            Intent currentUserSyncServiceIntent = new Intent(EvnofenApp.this, CurrentUserScheduledNetworkService.class);
            currentUserSyncServiceIntent.putExtra("HardRefresh", true);
            startService(currentUserSyncServiceIntent);
        }
    }

    /**
     * Returns the object that holds the current user. Call getCurrentUser() on the provider to read from it.
     *
     * This also checks if we have a json cached copy of the user and if we do apply it once when we are called for the first time since app started.
     *
     * @return CurrentUserProvider that has a method for read and write access to the current user.
     */
    public CurrentUserProvider getCurrentUserProvider() {
        // Cached user JSON is applied once, when the provider is first created.
        if (currentUserProvider == null) {
            currentUserProvider = new CurrentUserProvider();
            //if we have a preference cache of the current user then apply it.
            String currentUserJsonCache = getPreferences().getUsersMe();
            if (currentUserJsonCache != null) {
                Log.d(LOG_TAG, "Current user  in cache present, starting applying to in memory user.");
                try {
                    // A failed restore is logged and the provider is still returned.
                    currentUserProvider.recreateFromCache(this);
                } catch (Exception e) {
                    Log.e(LOG_TAG, "Error fetching cached current user.", e);
                }
            }
        }
        return currentUserProvider;
    }

    public synchronized Map<Long, WeakReference<Object>> getReferenceMap() {
        if (referenceMap == null) {
            // Wrapped so callers can use the map without holding this lock.
            referenceMap = Collections.synchronizedMap(new HashMap<Long, WeakReference<Object>>());
        }
        return referenceMap;
    }



    /**
     * Get the tracking service used throughout the app.
     *
     * @return EvnofenEventTrackingService to track events from app
     */
    public EvnofenEventTrackingService getTrackingService() {
        return EvnofenEventTrackingService.getInstance(this);
    }

    /**
     * Ids are unique for this process only and restart from 100001 on each start.
     */
    public synchronized Long getUniqueRefId() {
        referenceCounter++;
        return new Long(referenceCounter);
    }

    /**
     * Returns whether a sync service of the given class is marked as running.
     *
     * @param cz - class of the service
     */
    public synchronized boolean isServiceRunning(final Class cz) {
        return classLockMap.containsKey(cz);
    }

    public synchronized void setServiceStart(final Class cz) {
        classLockMap.put(cz, true);
    }

    public synchronized void setStopService(final Class cz) {
        classLockMap.remove(cz);
    }

    /*
     * Runs migrations required when the recorded installed version is older than a given version.
     */
    private synchronized void checkMigration() {
        //if the last recorded installed version is less than 30 refresh the push notification registration.
        if (getPreferences().getInstalledVersionCode() < 30) {
            // Recording the current version code stops this from running on the next start.
            C2DMReceiver.refreshAppC2DMRegistrationState(this);
            //Set the version code so we don't migrate again.
            getPreferences().setInstalledVersionCode(UserAgentUtil.getVersionCode(this));
        }
    }

    /**
     * Counts service classes marked running.
     */
    public synchronized int getNumberOfRunningSyncServices() {
        return classLockMap.size();
    }

    /**
     * Activities that require constant location updates will add themselves
     * to this set and should remove themselves from this list in onPause
     *
     * @param caller Activity that wants to get a constant location updates
     */
    public void addConstantLocationListener(Activity caller) {
        constantLocationListeners.add(caller);
    }

    /**
     * Activities must remove themselves from this list to prevent constant location updates
     *
     * @param caller Activity requesting to stop constant location updates
     */
    public void removeConstantLocationListener(Activity caller) {
        // After removal, updates may stop if the current fix is precise enough.
        constantLocationListeners.remove(caller);
        double currentRadius = getCurrentCoordinates().getValue().getRadius();
        maybeStopLocationUpdates(currentRadius);
    }

    public void maybeStopLocationUpdates(double currentRadius) {
        // Stops when the radius is at most 60 and no constant listeners remain, even if
        // locationListeners is not empty.
        if (currentRadius <= 60 && constantLocationListeners.size() < 1) {
            stopLocationUpdates();
        }
    }

    /**
     * Notification ids used in the status bar.
     */
    private static final class StatusIcon {
        /**
         * Single id shared by notify and cancel for the unread notification.
         */
        public static final int ACTIVITY = 2;
    }
}
