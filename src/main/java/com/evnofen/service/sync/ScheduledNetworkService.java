package com.evnofen.service.sync;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;

import com.evnofen.EvnofenApp;
import com.evnofen.api.Api;
import com.evnofen.api.CacheStrategy;
import com.evnofen.model.ApiResponse;
import com.evnofen.util.HttpMethodType;
import com.evnofen.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.json.JSONException;

/**
 * Handles network calls in the background and schedules syncs. <br />
 * <br />
 * A sync that should run once only returns false from isRepeating(). If the
 * sync should repeat, return true from isRepeating(); the next sync is then
 * scheduled with:
 * <p />
 * scheduleNextSync(getSyncInterval());
 * <p />
 * Your service will automatically be handled by this ScheduledNetworkService's
 * onHandleIntent method when the sync interval is hit.
 * 
 */
public abstract class ScheduledNetworkService extends IntentService {

	/**
	 * Backoff steps go 3 s, 9 s, then 27 s; after the 27 s retry has been used, the next failure
	 * drops back to the normal sync interval.
	 */
	protected static final int DEFAULT_BACKOFF_3 = 3000;

	protected static final int DEFAULT_BACKOFF_9 = DEFAULT_BACKOFF_3 * 3;

	protected static final int DEFAULT_BACKOFF_27 = DEFAULT_BACKOFF_9 * 3;

	/**
	 * One minute, used when a subclass does not override getSyncInterval.
	 */
	public static final int DEFAULT_INTERVAL = 60 * 1000;

	/**
	 * Preference key for the current backoff step, stored in the per-class preferences file.
	 */
	protected static final String BACKOFF = "backoff";

	/**
	 * Preference key for the server's response time of the last successful or not-modified sync;
	 * it feeds If-Modified-Since.
	 */
	public static final String SERVER_SYNC_TIME = "sync_time";

	/**
	 * Preference key for the device clock at that same sync, kept separate so callers can tell
	 * local age from server time.
	 */
	public static final String CLIENT_SYNC_TIME = "client_sync_time";

	private static final String WAKELOCK_KEY = "EvnofenSync";

	/**
	 * One wake lock shared by every subclass. runIntentInService acquires it and each started
	 * service releases it, so the acquire and release counts have to line up.
	 */
	private static PowerManager.WakeLock mWakeLock;

	private String serviceName;

	/**
	 * Routes alarm actions to service classes. Only classes registered in the static block can
	 * receive alarm, boot or shutdown routing.
	 */
	private static Map<Class<? extends ScheduledNetworkService>, IntentNames> serviceMap = new HashMap<Class<? extends ScheduledNetworkService>, IntentNames>();

	private static List<Class<? extends ScheduledNetworkService>> bootupServices = new ArrayList<Class<? extends ScheduledNetworkService>>();

	/**
	 * The check in onHandleIntent uses "greater than", so a sync still runs when exactly this many
	 * are already counted as running.
	 */
	public static final int MAX_NUMBER_OF_SYNC_SERVICES_RUNNING = 2;

	public static final int RESCHDULE_TIME_FOR_WAITING_SERVICES = 2 * 1000;

	// Subclasses should implement

	abstract void processSyncResult(ApiResponse response) throws JSONException;

	// Optional to implement
	protected boolean isAuthorizationRequired() {
		return true;
	}

	protected String getApiVersion() {
		return "2";
	}

	/**
	 * The HTTP method.
	 * 
	 * @return {@link HttpMethodType#GET} by default.
	 */
	protected HttpMethodType getHttpMethodType() {
		return HttpMethodType.GET;
	}

	/**
	 * Refire the sync every sync interval (false means run once only)
	 */
	protected abstract boolean isRepeating();

	protected long getSyncInterval() {
		return DEFAULT_INTERVAL;
	}

	abstract String getSyncUrl();

	abstract NameValuePair[] getAPIParameter( Bundle extras );

	abstract String getRetryIntentActionName();

	abstract String getIntervalIntentActionName();

	public ScheduledNetworkService( String name ) {
		super(name);
		serviceName = name;
	}

	/**
	 * Determine whether to run this sync. Not if another sync is already
	 * running.
	 */
	@Override
	public void onStart( Intent intent, int startId ) {
		// Runs on the main thread before the intent is queued, so a second start of an already
		// running service is dropped here instead of being queued behind the first one.
		boolean abort = lockOrAbortSyncService(intent, ((EvnofenApp) getApplication()), this);

		if (!abort) {
			super.onStart(intent, startId);
		}
	}

	/**
	 * Synchronized on the class so the check and the marking happen together and two starts cannot
	 * both pass the check.
	 */
	private static synchronized boolean lockOrAbortSyncService( Intent intent , EvnofenApp app, ScheduledNetworkService service ) {
		if (app.isServiceRunning( service.getClass() )) {
			// An aborted start still has to give back the wake lock that runIntentInService took
			// for it.
			releaseWakeLock(intent);
			return true;
		}

		service.lockSyncRunning(service, app);
		return false;
	}

	/**
	 * Marks the service as running; can be overridden by services that need
	 * to notify listeners
	 */
	protected void lockSyncRunning( ScheduledNetworkService service, EvnofenApp app ) {
		app.setServiceStart( service.getClass() );
	}

	/**
	 * Unlocks sync running
	 */
	protected void releaseSyncRunning() {
		((EvnofenApp) getApplication()).setStopService( getClass() );
	}

	/**
	 * onHandleIntent is run if either of the listed triggers occur:
	 * <ol>
	 * <li>The service is started by a startService() call (e.g. from
	 * your UI etc.)</li>
	 * <li>The internal interval alarm fires an update request as
	 * indicated by your getSyncInterval() value.</li>
	 * <li>The internal retry alarm fires after a failed sync. <b>NOTE: this
	 * intent carries the extras of the intent that failed in order to
	 * reroute you back on retry.</b></li>
	 * </ol>
	 */
	@Override
	public void onHandleIntent( Intent intent ) {
		try {

			// Service process limit
			if (((EvnofenApp) getApplication()).getNumberOfRunningSyncServices() > MAX_NUMBER_OF_SYNC_SERVICES_RUNNING) {
				// A deferred sync is retried through the interval alarm after 2 s. That alarm sets
				// HardRefresh, and scheduling it also resets the backoff step.
				scheduleNextSync(RESCHDULE_TIME_FOR_WAITING_SERVICES);
				return;
			}

			Bundle bundle = intent.getExtras();

			// This return and the shutdown return do not release the wake lock themselves; the
			// finally block below does it, together with the running flag.
			if (isNotAuthorized(intent)) {
				return;
			}

			// Check for shutdown event
			if (isShutdownEvent(intent)) {
				return;
			}

			boolean hardRefresh = intent.getBooleanExtra("HardRefresh", false);

			if (hardRefresh) {
				// An explicit or interval-triggered refresh clears any pending retry or interval
				// alarm so it does not fire on top of this run.
				cancelPendingAlarms();
			}

			EvnofenApp app = (EvnofenApp) getApplication();

			try {
				HashMap<String, Object> apiOptions = new HashMap<String, Object>(2);

				apiOptions.put("OPTION_OVERRIDE_API_VERSION", getApiVersion());

				Date lastSync = getLastServerSyncTime();
				long responseTime = System.currentTimeMillis();
				// A stored time of 0 counts as "never synced" and leads to a full fetch instead of
				// a conditional one.
				if (lastSync != null && !lastSync.equals(new Date(0))) {
					apiOptions.put("OPTION_IF_MODIFIED_SINCE", lastSync);
				}

				// Hit standard URL, process data response
				ApiResponse response = Api.executeApi(app, getHttpMethodType(), getSyncUrl(), getAPIParameter(bundle),
						CacheStrategy.IGNORE_CACHE_STRATEGY, apiOptions);

				// Grab the time stamp from the response date, or if that fails
				// use the current
				// system time.
				if (response.getResponseDateTime() > 0) {
					// The server's date is preferred so the next If-Modified-Since is measured on
					// the server clock. The local time taken before the request is only a
					// fallback.
					responseTime = response.getResponseDateTime();
				}

				if (response.isNotModified()) {
					// Nothing changed, skip processing.
					setLastSyncTime(responseTime);
					if (isRepeating()) {
						scheduleNextSync(getSyncInterval());
					}
				} else if (response.isSuccess()) {
					// Login is checked again because the user may have logged out while the
					// request was in flight. In that case the result is dropped and the sync time
					// is left alone.
					if (isUserLoggedInOrAuthorizationNotRequired(intent)) {
						processSyncResult(response);
						setLastSyncTime(responseTime);
					} 

					if (isRepeating()) {
						scheduleNextSync(getSyncInterval());
					}
				} else {
					Log.w(serviceName, "Error syncing: " + response.toString());
					// A failed response or any exception leads to a retry with backoff, carrying
					// the same extras.
					doBackoff(bundle);
				}

			} catch (Exception e) {
				Log.w(serviceName, "Error syncing: " + e.toString());
				doBackoff(bundle);
			}
		} finally {
			releaseWakeLock(intent);
			// Always release our running status.
			releaseSyncRunning();
		}
	}

	private boolean isShutdownEvent( Intent intent ) {
		// Shutdown releases the wake lock unconditionally and cancels alarms so nothing fires
		// after the device comes back up.
		if (intent.getAction() != null && intent.getAction().equals( Intent.ACTION_SHUTDOWN )) {
			// Clear pending alarms & release wake lock
			cancelPendingAlarms();
			if (mWakeLock != null && mWakeLock.isHeld()) {
				mWakeLock.release();
			}

			// clear the running alarm
			releaseSyncRunning();
			return true;
		}
		return false;
	}

	/**
	 * Manage wake lock on devices not logged in
	 * 
	 * @param intent
	 * @return true if sync aborted
	 */
	private boolean isNotAuthorized( Intent intent ) {
		if (isAuthorizationRequired() && ((EvnofenApp) getApplication()).getCurrentUserProvider().isCurrentUserNull()) {
			// Only boot-started runs release the wake lock here; other actions leave it to the
			// finally block.
			if (intent.getAction() != null && intent.getAction().equals( Intent.ACTION_BOOT_COMPLETED )
					&& mWakeLock.isHeld()) {
				mWakeLock.release();
			}
			releaseSyncRunning();
			return true;
		}
		return false;
	}

	private boolean isUserLoggedInOrAuthorizationNotRequired( Intent intent ) {
		if (isAuthorizationRequired() && ((EvnofenApp) getApplication()).getCurrentUserProvider().isCurrentUserNull()) {
			return false;
		}
		return true;
	}

	private static void releaseWakeLock( Intent intent ) {
		// Starts with no action never took the wake lock in runIntentInService (for example a
		// direct startService from the UI), so they must not release it.
		if (intent.getAction() != null && mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
		}
	}

	/**
	 * Static entry point that will route the intent to the correct services. Be
	 * sure and add any new services to the list of serviceMap in the static
	 * block below.
	 * 
	 * @param context
	 * @param intent
	 */
	public static void runIntentInService( Context context, Intent intent ) {

		// The wake lock is held from the moment the broadcast arrives until the started service
		// finishes, so the CPU stays awake between the two.
		if (mWakeLock == null) {
			// lazy init on first run
			PowerManager pm = (PowerManager) context.getSystemService( Context.POWER_SERVICE );
			mWakeLock = pm.newWakeLock( PowerManager.PARTIAL_WAKE_LOCK, WAKELOCK_KEY );
		}
		mWakeLock.acquire();

		String action = intent.getAction();

		if (StringUtil.isNullOrEmpty( action )) {
			// An empty action routes nowhere, so the lock is released at once.
			mWakeLock.release();
			return;
		}

		// the device has booted, load up the critical services
		if (action.equals( Intent.ACTION_BOOT_COMPLETED )) {
			// Boot starts only the services listed in bootupServices, each carrying the boot
			// action. Each of them releases the wake lock when it finishes.
			Iterator<Class<? extends ScheduledNetworkService>> iterator = bootupServices.iterator();
			while (iterator.hasNext()) {
				Intent serviceIntent = new Intent( context, iterator.next() );
				serviceIntent.setAction( action );
				context.startService( serviceIntent );
			}
			return;
		}
		
		// Handle the stopping of all services
		if (action.equals(Intent.ACTION_SHUTDOWN)) {
			Set<Class<? extends ScheduledNetworkService>>  servicesToStop = serviceMap.keySet();
			for (Class<? extends ScheduledNetworkService> serviceClass : servicesToStop ) {
				Intent serviceIntent = new Intent(context, serviceClass);
				serviceIntent.setAction(action);
				context.startService(serviceIntent);
			}
			return;
		}

		// iterate service map and route to appropriate location
		Set<Class<? extends ScheduledNetworkService>> availableServices = serviceMap.keySet();

		for (Class<? extends ScheduledNetworkService> serviceClass : availableServices) {
			IntentNames intentNames = serviceMap.get( serviceClass );
			// The first matching service wins; intent names must be unique across the map.
			if (action.equals( intentNames.intervalIntentName ) || action.equals( intentNames.retryIntentName )) {
				// Dispatch
				Intent serviceIntent = new Intent( context, serviceClass );
				serviceIntent.setAction( action );

				// Carry over the extras of the incoming intent
				serviceIntent.putExtras( intent.getExtras() );
				if (action.equals( intentNames.intervalIntentName )) {
					// Interval alarms force a hard refresh, which cancels any leftover alarms for
					// the service.
					serviceIntent.putExtra("HardRefresh", true);
				}
				context.startService( serviceIntent );
				return;
			}
		}
	}

	/**
	 * Cancel the running retry and interval repeating intents.
	 */
	private void cancelPendingAlarms() {
		AlarmManager am = (AlarmManager) getApplication().getSystemService( Context.ALARM_SERVICE );

		Intent retryIntent = new Intent( getRetryIntentActionName() );
		// The PendingIntent is rebuilt with the same action and request code 0 so it matches the
		// one doBackoff set, and the cancel hits the scheduled alarm.
		PendingIntent retryPI = PendingIntent.getBroadcast( getApplication(), 0, retryIntent, 0 );
		am.cancel( retryPI );
		retryPI.cancel();

		Intent intentInterval = new Intent( getIntervalIntentActionName() );
		PendingIntent repeatPI = PendingIntent.getBroadcast( getApplication(), 0, intentInterval, 0 );
		am.cancel( repeatPI );
		repeatPI.cancel();
	}

	/**
	 * Start the next backoff cycle
	 * 
	 * @param bundle
	 */
	private void doBackoff( Bundle bundle ) {
		// Use exponential backoff
		long backoff = getBackoff();
		// Backoff example: stored 3000 becomes the 9000 step, stored 9000 becomes 27000, and
		// stored 27000 resets and waits a full interval. A missing value defaults to 3000, so the
		// first retry waits 9 s.
		if (backoff < DEFAULT_BACKOFF_3) {
			backoff = DEFAULT_BACKOFF_3;
		} else if (backoff < DEFAULT_BACKOFF_9) {
			backoff = DEFAULT_BACKOFF_9;
		} else if (backoff < DEFAULT_BACKOFF_27) {
			backoff = DEFAULT_BACKOFF_27;
		} else {
			// cap reached, fall back to the regular sync interval
			resetBackoff();
			scheduleNextSync(getSyncInterval());
			return;
		}

		Intent pendingIntent = new Intent( getRetryIntentActionName() );
		if (bundle != null) {
			// The retry intent carries the failed intent's extras, so the retried run builds the
			// same API parameters.
			pendingIntent.putExtras( bundle );
		}

		PendingIntent repeating = PendingIntent.getBroadcast( getApplication(), 0, pendingIntent, 0 );

		long wakeUpTime = (SystemClock.elapsedRealtime() + backoff);
		AlarmManager am = (AlarmManager) getApplication().getSystemService( Context.ALARM_SERVICE );
		// The alarm uses ELAPSED_REALTIME without wakeup, so a sleeping device fires it only when
		// it next wakes.
		am.set( AlarmManager.ELAPSED_REALTIME, wakeUpTime, repeating );

		setBackoff( backoff );
	}

	/**
	 * Schedule the repeating alarm for the service. A loop will emerge if there
	 * are not check methods or conditions under which this is not triggered.
	 * 
	 * @param interval
	 *            timer interval
	 */
	private PendingIntent scheduleNextSync( long interval ) {
		// Any sync scheduled on the normal interval restarts the backoff ladder.
		resetBackoff();
		Intent pendingIntentI = new Intent( getIntervalIntentActionName() );
		PendingIntent repeatingIntent = PendingIntent.getBroadcast( getApplication(), 0, pendingIntentI, 0 );
		long wakeUpTime = SystemClock.elapsedRealtime() + interval;
		AlarmManager am = (AlarmManager) getApplication().getSystemService( Context.ALARM_SERVICE );
		am.set( AlarmManager.ELAPSED_REALTIME, wakeUpTime, repeatingIntent );
		return repeatingIntent;
	}

	/**
	 * Is the repeating or backoff intent scheduled
	 * 
	 * @return true if the alarm is running, false otherwise
	 */
	public boolean isAlarmScheduled() {
		Intent pendingIntentI = new Intent( getIntervalIntentActionName() );
		// FLAG_NO_CREATE returns null when no matching PendingIntent exists, which makes the
		// lookup a pure check.
		PendingIntent repeatingIntent = PendingIntent.getBroadcast( getApplication(), 0, pendingIntentI,
				PendingIntent.FLAG_NO_CREATE );
		boolean isIntervalIntentRunning = repeatingIntent != null;

		Intent retryIntent = new Intent( getRetryIntentActionName() );
		PendingIntent backoffIntent = PendingIntent.getBroadcast( getApplication(), 0, retryIntent,
				PendingIntent.FLAG_NO_CREATE );
		boolean isRetryIntentRunning = backoffIntent != null;

		return isIntervalIntentRunning || isRetryIntentRunning;
	}

	/**
	 * Get the time stamp of the last successful sync<br />
	 * To get the value, use getTime()
	 * 
	 * @return The date of the last successful sync as returned by the server
	 */
	protected Date getLastServerSyncTime() {
		SharedPreferences prefs = getSyncSharedPreferences();
		// Returns null if the sync has never run, which StoryListSyncService uses to choose a
		// smaller first page.
		return prefs.contains(SERVER_SYNC_TIME) ? new Date(prefs.getLong(SERVER_SYNC_TIME, 0)) : null;
	}

	/**
	 * Save the time stamp of the last successful sync
	 * 
	 * @param serverTimeMillis
	 *            Server time milliseconds for last sync
	 */
	private void setLastSyncTime( long serverTimeMillis ) {
		SharedPreferences prefs = getSyncSharedPreferences();
		SharedPreferences.Editor ed = prefs.edit();
		ed.putLong(SERVER_SYNC_TIME, serverTimeMillis);
		ed.putLong(CLIENT_SYNC_TIME, System.currentTimeMillis());
		ed.commit();
	}

	/**
	 * Gets the current backoff cycle time value.
	 */
	private long getBackoff() {
		return getSyncSharedPreferences().getLong( BACKOFF, DEFAULT_BACKOFF_3 );
	}

	private void setBackoff( long backoff ) {
		SharedPreferences prefs = getSyncSharedPreferences();
		SharedPreferences.Editor ed = prefs.edit();
		ed.putLong( BACKOFF, backoff );
		ed.commit();
	}

	/**
	 * Resets the backoff time to the default interval.
	 */
	private void resetBackoff() {
		setBackoff( DEFAULT_BACKOFF_3 );
	}

	private SharedPreferences getSyncSharedPreferences() {
		// Each subclass gets its own preferences file named after its class, so backoff and sync
		// times never mix between services.
		return getApplication().getSharedPreferences( getClass().getName(), MODE_PRIVATE );
	}

	/**
	 * Gets the client time of the last successful sync of the given service
	 */
	public static Date getLastClientSyncTime( EvnofenApp application, Class clazz ) {
		SharedPreferences prefs = application.getSharedPreferences( clazz.getName(), MODE_PRIVATE );
		return prefs.contains(CLIENT_SYNC_TIME) ? new Date(prefs.getLong(CLIENT_SYNC_TIME, 0)) : null;
	}

	/**
	 * Gets server sync time
	 * 
	 * @see ScheduledNetworkService#getLastClientSyncTime(EvnofenApp, Class)
	 */
	public static Date getLastServerSyncTime( EvnofenApp application,
			Class clazz ) {
		SharedPreferences prefs = application.getSharedPreferences( clazz.getName(), MODE_PRIVATE );
		return prefs.contains(SERVER_SYNC_TIME) ? new Date(prefs.getLong(SERVER_SYNC_TIME, 0)) : null;
	}

	/**
	 * Convenience method for next sync intent check
	 * 
	 * @param clazz
	 *            The service to check
	 * 
	 * @return Returns true if the sync is scheduled, false otherwise
	 */
	public static boolean isServiceScheduled( Context context, Class clazz ) {
		boolean isScheduled = false;

		if (serviceMap.containsKey( clazz )) {

			IntentNames intentNames = serviceMap.get( clazz );

			Intent pendingIntentI = new Intent(intentNames.intervalIntentName);
			PendingIntent repeatingIntent = PendingIntent.getBroadcast(context, 0, pendingIntentI,
					PendingIntent.FLAG_NO_CREATE);
			boolean intervalIntentRunning = repeatingIntent != null;

			Intent retryIntent = new Intent(intentNames.retryIntentName);
			PendingIntent backoffIntent = PendingIntent.getBroadcast(context, 0, retryIntent,
					PendingIntent.FLAG_NO_CREATE);
			boolean retryIntentRunning = backoffIntent != null;

			isScheduled = intervalIntentRunning || retryIntentRunning;
		}

		return isScheduled;
	}

	/**
	 * Clear any persisted service times of all mapped services.
	 * 
	 * @see EvnofenApp#clear()
	 */
	public static void clear( Context context ) {
		Set<Class<? extends ScheduledNetworkService>> classes = serviceMap.keySet();

		for (Class<? extends ScheduledNetworkService> clazz : classes) {
			// This clears backoff and both sync times for every mapped service, so the next sync
			// is unconditional.
			context.getSharedPreferences( clazz.getName(), MODE_PRIVATE ).edit().clear().commit();
		}
	}

	/**
	 * Holds the action pair that the alarms for one service use.
	 */
	private static class IntentNames {
		String intervalIntentName;

		String retryIntentName;

		private IntentNames( String intervalIntentName, String retryIntentName ) {
			this.intervalIntentName = intervalIntentName;
			this.retryIntentName = retryIntentName;
		}
	}

	protected EvnofenApp getApp() {
		return (EvnofenApp) getApplication();
	}

	static {

		// Build intent service map. These values are user defined for each
		// service. Add new services here for easy route navigation thru the
		// generic service.

		// Register the interval and retry intent names
		
		serviceMap.put( TaggableFriendSyncService.class, new IntentNames( TaggableFriendSyncService.INTENT_NAME_SYNC_INTERVAL,
				TaggableFriendSyncService.INTENT_NAME_SYNC_RETRY ) );

		serviceMap.put( StoryListSyncService.class, new IntentNames( StoryListSyncService.INTENT_NAME_SYNC_INTERVAL,
				StoryListSyncService.INTENT_NAME_SYNC_RETRY ) );

		// These names must match what each subclass returns from its action getters, or cancelling
		// and routing miss its alarms.
		serviceMap.put( GuideSyncService.class, new IntentNames( "com.evnofen.sync.guides.INTERVAL",
				"com.evnofen.sync.guides.RETRY" ) );

		serviceMap.put( NotificationSyncService.class, new IntentNames( "com.evnofen.sync.notification.INTERVAL",
				"com.evnofen.sync.notification.RETRY" ) );

		serviceMap.put( VisitedSpotsSyncService.class, new IntentNames( "com.evnofen.sync.visitedspots.INTERVAL",
				"com.evnofen.sync.visitedspots.RETRY") );

		serviceMap.put( CurrentUserScheduledNetworkService.class, new IntentNames(
				"com.evnofen.sync.user.me.INTERVAL",
				"com.evnofen.sync.user.me.RETRY" ) );
		
		serviceMap.put( PushRegistrationScheduledNetworkService.class, new IntentNames(
				"com.evnofen.sync.pushregistration.INTERVAL",
				"com.evnofen.sync.pushregistration.RETRY" ) );

		// List of services that need to be loaded at startup

		bootupServices.add( GuideSyncService.class );

		bootupServices.add( NotificationSyncService.class );
		
		bootupServices.add( StoryListSyncService.class );

	}
}
