/*
 * Wraps one Android SharedPreferences store holding the app's settings: login credentials, OAuth
 * tokens, notification and widget options, sharing toggles, sync and story bookkeeping, and the
 * API host. Each getter reads one key with a fixed default. Each setter opens an editor, writes
 * the key and calls commit(), which saves synchronously, so the next read sees the new value.
 * getInstance lazily builds one shared wrapper over the private "com.evnofen" file, while the
 * public constructor accepts any store. clear and clearOAuthAndCredentials remove data in bulk,
 * and clear keeps the API host.
 */
package com.evnofen.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.evnofen.model.EvnofenOAuthResponse;
import com.evnofen.util.StringUtil;

import java.util.Date;

/**
 * Evnofen preferences.
 */
public class Preferences {

	public static final String USERNAME = "username";

	public static final String PASSWORD = "password";

	public static final String NOTIFICATIONS_ENABLED = "notificationsEnabled";

	private static final String NOTIFICATIONS_COMMENTS_ENABLED = "notificationsCommentEnabled";

	private static final String NOTIFICATIONS_CHECKINS_ENABLED = "notificationsCheckinsEnabled";

	public static final String NOTIFICATIONS_FREQUENCY = "notificationsFrequency";

	public static final String NOTIFICATIONS_VIBRATE = "notificationsVibrate";

	public static final String NOTIFICATIONS_CHIME = "notificationsChime";

	public static final String WIDGET_CHECKINS = "widgetCheckins";

	public static final String WIDGET_PHOTOS = "widgetPhotos";

	public static final String WIDGET_COMMENTS = "widgetComments";

	public static final String WIDGET_FREQUENCY = "widgetFrequency";

	public static final String POST_TO_FACEBOOK = "postToFacebook";

	public static final String POST_TO_TWITTER = "postToTwitter";

	private static final String POST_TO_TUMBLR = "postToTumblr";

	private static final String POST_TO_FOURSQUARE = "postToFoursquare";

	private static final String SHOW_FACEBOOK_POSTS = "showFacebookPosts";

	private static final String SHOW_FOURSQUARE_POSTS = "showFoursquarePosts";

	public static final String LAST_NOTIFICATION_KEY = "lastNotificationsKey";

	public static final String NOTIFICATIONS_URL = "notificationsUrl";

	private static final String LATEST_ACTIVITY_NOTIFICATION_TIME = "latestActivityNotificationTime";

	public static final String USER_URL = "userUrl";

	public static final String USERS_ME = "users_me";

	private static final String LAST_SYNC_TIME_MS = "lastSyncTimeMs";

	private static final String SHARING_ENABLED = "sharingEnabled";

	/**
	 * Both frequencies are stored as text rather than numbers, so their getters return strings
	 * that callers must parse themselves.
	 */
	private static final String NOTIFICATIONS_FREQUENCY_DEFAULT = "1800"; // 30
																			// min
																			// in
																			// sec

	private static final String WIDGET_FREQUENCY_DEFAULT = "1800"; // 30 min in
																	// sec

	private static final String INSTALLED_VERSION_CODE = "installedVersionCode";

	private static final String OAUTH_ACCESS_TOKEN = "oauthAccessToken";

	private static final String OAUTH_REFRESH_TOKEN = "oauthRefreshToken";

	private static final String OAUTH_LAST_AUTHORIZED_AT = "oauthLastAuthorizedAt";

	private static final String OAUTH_EXPIRES_IN_SECONDS = "oauthExpiresInSeconds";

	private static final String FACEBOOK_ACCESS_TOKEN = "facebookAccessToken";

	private static final String LAST_TIME_ACTIVITY_BUTTON_CLICKED = "lasttimeactivitybuttonclicked";

	private static final String PARTICIPATING_IN_STORY_ID = "participatingInStoryId2";

	private static final String PARTICIPATING_IN_STORY_TIME = "participatingInStoryTime";

	private static final String NEW_STORY_COUNT = "newStoryCount";

	private static final String API_HOST = "apiHost";

	/**
	 * Created by the first getInstance call and never reset in this class.
	 */
	private static Preferences instance;

	// Check if there is already an instance
	public static synchronized Preferences getInstance(Context ctx) {
		// The method is synchronized, so two threads cannot both see null and build two wrappers.
		// Only the first caller's Context is used, and later Contexts are ignored.
		if (instance == null) {
			instance = new Preferences(ctx.getSharedPreferences(
					"com.evnofen", Context.MODE_PRIVATE));
		}
		return instance;
	}

	private SharedPreferences sharedPrefs;

	/**
	 * Holds no state besides the store reference, so wrappers built over the same store always
	 * read and write the same values.
	 */
	public Preferences(SharedPreferences preferencesStorage) {
		this.sharedPrefs = preferencesStorage;
	}

	public String getUsername() {
		return sharedPrefs.getString(USERNAME, null);
	}

	public String getPassword() {
		return sharedPrefs.getString(PASSWORD, null);
	}

	/**
	 * Both keys go through one editor and are committed together.
	 */
	public void saveCredentials(String username, String password) {
		sharedPrefs.edit().putString(USERNAME, username)
				.putString(PASSWORD, password).commit();
	}

	/**
	 * A key that was never written reads as null before the check, so both values must be stored
	 * and pass it.
	 */
	public boolean hasCredentials() {
		boolean hasUsername = !StringUtil.isNullOrEmpty(getUsername());
		boolean hasPassword = !StringUtil.isNullOrEmpty(getPassword());

		return hasUsername && hasPassword;
	}

	public boolean shouldPostToFacebook() {
		return sharedPrefs.getBoolean(POST_TO_FACEBOOK, false);
	}

	public boolean shouldPostToTwitter() {
		return sharedPrefs.getBoolean(POST_TO_TWITTER, false);
	}

	public String getLastNotificationKey() {
		return sharedPrefs.getString(LAST_NOTIFICATION_KEY, null);
	}

	public String getNotificationsUrl() {
		return sharedPrefs.getString(NOTIFICATIONS_URL, null);
	}

	/**
	 * Notifications are on when this key was never set, while vibrate and chime default to off.
	 */
	public boolean getNotificationsEnabled() {
		return sharedPrefs.getBoolean(NOTIFICATIONS_ENABLED, true);
	}

	public String getNotificationsFrequencySeconds() {
		return sharedPrefs.getString(NOTIFICATIONS_FREQUENCY,
				NOTIFICATIONS_FREQUENCY_DEFAULT);
	}

	public boolean getNotificationsVibrate() {
		return sharedPrefs.getBoolean(NOTIFICATIONS_VIBRATE, false);
	}

	public boolean getNotificationsChime() {
		return sharedPrefs.getBoolean(NOTIFICATIONS_CHIME, false);
	}

	/**
	 * The three widget content toggles all default to on.
	 */
	public boolean getWidgetCheckinsEnabled() {
		return sharedPrefs.getBoolean(WIDGET_CHECKINS, true);
	}

	public boolean getWidgetPhotosEnabled() {
		return sharedPrefs.getBoolean(WIDGET_PHOTOS, true);
	}

	public boolean getWidgetCommentsEnabled() {
		return sharedPrefs.getBoolean(WIDGET_COMMENTS, true);
	}

	public String getWidgetUpdateFrequencySeconds() {
		return sharedPrefs.getString(WIDGET_FREQUENCY,
				WIDGET_FREQUENCY_DEFAULT);
	}

	public void setPostToFacebook(boolean postToFacebook) {
		sharedPrefs.edit().putBoolean(POST_TO_FACEBOOK, postToFacebook).commit();
	}

	public void setPostToTwitter(boolean postToTwitter) {
		sharedPrefs.edit().putBoolean(POST_TO_TWITTER, postToTwitter).commit();
	}

	public void setPostToTumblr(boolean postToTumblr) {
		sharedPrefs.edit().putBoolean(POST_TO_TUMBLR, postToTumblr).commit();
	}

	public void setPostToFoursquare(boolean postToFoursquare) {
		sharedPrefs.edit().putBoolean(POST_TO_FOURSQUARE, postToFoursquare).commit();
	}

	public void setLastNotificationKey(String lastNotificationsKey) {
		sharedPrefs.edit().putString(LAST_NOTIFICATION_KEY, lastNotificationsKey).commit();
	}

	public void setNotificationsUrl(String notificationsUrl) {
		sharedPrefs.edit().putString(NOTIFICATIONS_URL, notificationsUrl).commit();
	}

	public void setNotificationsEnabled(boolean enabled) {
		sharedPrefs.edit().putBoolean(NOTIFICATIONS_ENABLED, enabled).commit();
	}

	public void setNotificationsVibrate(boolean enabled) {
		sharedPrefs.edit().putBoolean(NOTIFICATIONS_VIBRATE, enabled).commit();
	}

	public void setNotificationsChime(boolean enabled) {
		sharedPrefs.edit().putBoolean(NOTIFICATIONS_CHIME, enabled).commit();
	}

	public void setNotificationsFrequency(String frequency) {
		sharedPrefs.edit().putString(NOTIFICATIONS_FREQUENCY, frequency).commit();
	}

	public void setWidgetCheckinsEnabled(boolean enabled) {
		sharedPrefs.edit().putBoolean(WIDGET_CHECKINS, enabled).commit();
	}

	public void setWidgetPhotosEnabled(boolean enabled) {
		sharedPrefs.edit().putBoolean(WIDGET_PHOTOS, enabled).commit();
	}

	public void setWidgetCommentsEnabled(boolean enabled) {
		sharedPrefs.edit().putBoolean(WIDGET_COMMENTS, enabled).commit();
	}

	public void setWidgetUpdateFrequency(String frequency) {
		sharedPrefs.edit().putString(WIDGET_FREQUENCY, frequency).commit();
	}

	public void setShowFacebookPosts(boolean enabled) {
		sharedPrefs.edit().putBoolean(SHOW_FACEBOOK_POSTS, enabled).commit();
	}

	public void setShowFoursquarePosts(boolean enabled) {
		sharedPrefs.edit().putBoolean(SHOW_FOURSQUARE_POSTS, enabled).commit();
	}

	public void setLastSyncTimeMs(long lastSyncTimeMs) {
		sharedPrefs.edit().putLong(LAST_SYNC_TIME_MS, lastSyncTimeMs).commit();
	}

	/**
	 * All keys are wiped, but getApiHost() runs before the commit and its result is written back
	 * in the same edit. Android applies clear() before the puts in a commit, so the host survives.
	 * Example: host set to X gives X after clear. If no host was set, the localhost default is now
	 * stored explicitly.
	 */
	public void clear() {
		sharedPrefs.edit().clear().putString(API_HOST, getApiHost()).commit();
	}

	/**
	 * Needs a non-empty username and notifications enabled. The password is not checked, so an
	 * OAuth login, which stores only the username, qualifies.
	 */
	public boolean shouldStartNotificationsService() {
		return !StringUtil.isNullOrEmpty(getUsername()) && getNotificationsEnabled();
	}

	/**
	 * The time is stored as text. A missing key yields "0", which means no notification time is
	 * recorded. Long.valueOf throws NumberFormatException if the stored text is not a number.
	 */
	public long getLatestActivityNotificationTime() {
		return Long
				.valueOf(sharedPrefs.getString(LATEST_ACTIVITY_NOTIFICATION_TIME, "0"));
	}

	public void setLatestActivityNotificationTime(long maxNotificationTime) {
		sharedPrefs.edit().putString(LATEST_ACTIVITY_NOTIFICATION_TIME, String.valueOf(maxNotificationTime)).commit();
	}

	public String getUserUrl() {
		return sharedPrefs.getString(USER_URL, null);
	}

	public void setUserUrl(String userUrl) {
		sharedPrefs.edit().putString(USER_URL, userUrl).commit();
	}

	public boolean shouldPostToTumblr() {
		return sharedPrefs.getBoolean(POST_TO_TUMBLR, false);
	}

	public boolean shouldPostToFoursquare() {
		return sharedPrefs.getBoolean(POST_TO_FOURSQUARE, false);
	}

	public boolean showFacebookPosts() {
		return sharedPrefs.getBoolean(SHOW_FACEBOOK_POSTS, false);
	}

	public boolean showFoursquarePosts() {
		return sharedPrefs.getBoolean(SHOW_FOURSQUARE_POSTS, false);
	}

	/**
	 * -1 means no sync time has been recorded.
	 */
	public long getLastSyncTimeMs() {
		return sharedPrefs.getLong(LAST_SYNC_TIME_MS, -1);
	}

	public boolean getSharingEnabled() {
		return sharedPrefs.getBoolean(SHARING_ENABLED, false);
	}

	public void setSharingEnabled(boolean enabled) {
		sharedPrefs.edit().putBoolean(SHARING_ENABLED, enabled).commit();
	}

	public boolean getNotificationsCommentsEnabled() {
		return sharedPrefs.getBoolean(NOTIFICATIONS_COMMENTS_ENABLED, true);
	}

	public void setNotificationsCommentsEnabled(boolean enabled) {
		sharedPrefs.edit().putBoolean(NOTIFICATIONS_COMMENTS_ENABLED, enabled).commit();
	}

	/**
	 * When the checkins key was never set, the master NOTIFICATIONS_ENABLED flag is returned, and
	 * that flag itself defaults to true. Example: master false and checkins unset gives false. The
	 * comments flag has no such fallback.
	 */
	public boolean getNotificationsCheckinsEnabled() {
		return sharedPrefs.getBoolean(NOTIFICATIONS_CHECKINS_ENABLED,
				sharedPrefs.getBoolean(NOTIFICATIONS_ENABLED, true));
	}

	public void setNotificationsCheckinsEnabled(boolean enabled) {
		sharedPrefs.edit().putBoolean(NOTIFICATIONS_CHECKINS_ENABLED, enabled).commit();
	}

	/**
	 * -1 means no version code has been stored.
	 */
	public int getInstalledVersionCode() {
		return sharedPrefs.getInt(INSTALLED_VERSION_CODE, -1);
	}

	public void setInstalledVersionCode(int value) {
		sharedPrefs.edit().putInt(INSTALLED_VERSION_CODE, value).commit();
	}

	/**
	 * Removes only the login and token keys, including the Facebook token. All other settings
	 * stay.
	 */
	public void clearOAuthAndCredentials() {
		sharedPrefs
				.edit().remove(OAUTH_ACCESS_TOKEN).remove(USERNAME).remove(PASSWORD)
				.remove(OAUTH_REFRESH_TOKEN).remove(OAUTH_LAST_AUTHORIZED_AT)
				.remove(OAUTH_EXPIRES_IN_SECONDS).remove(FACEBOOK_ACCESS_TOKEN)
				.commit();
	}

	/**
	 * Overwrites USERNAME with the value from the response. The authorization time is stored in
	 * milliseconds and the lifetime in seconds, so convert units before comparing them. Example:
	 * authorized at 1,000,000 ms with expiresIn 3600 ends at 4,600,000 ms.
	 */
	public void setEvnofenOAuth(EvnofenOAuthResponse oauth) {
		sharedPrefs.edit().putString(OAUTH_ACCESS_TOKEN, oauth.getAccessToken())
				.putString(USERNAME, oauth.getUsername())
				.putString(OAUTH_REFRESH_TOKEN, oauth.getRefreshToken())
				.putLong(OAUTH_LAST_AUTHORIZED_AT, (new Date()).getTime())
				.putLong(OAUTH_EXPIRES_IN_SECONDS, oauth.getExpiresIn()).commit();
	}

	/**
	 * Same writes as setEvnofenOAuth except USERNAME, which is left as it was.
	 */
	public void setEvnofenOAuthRefresh(EvnofenOAuthResponse oauth) {
		sharedPrefs.edit().putString(OAUTH_ACCESS_TOKEN, oauth.getAccessToken())
				.putString(OAUTH_REFRESH_TOKEN, oauth.getRefreshToken())
				.putLong(OAUTH_LAST_AUTHORIZED_AT, (new Date()).getTime())
				.putLong(OAUTH_EXPIRES_IN_SECONDS, oauth.getExpiresIn()).commit();
	}

	public String getOauthAccessToken() {
		return sharedPrefs.getString(OAUTH_ACCESS_TOKEN, null);
	}

	public String getOauthRefreshToken() {
		return sharedPrefs.getString(OAUTH_REFRESH_TOKEN, null);
	}

	/**
	 * Long.MIN_VALUE marks a value that was never stored, here and in getOauthLastAuthorizedAt.
	 * Check for it before doing arithmetic with the result.
	 */
	public long getOauthExpiresInSeconds() {
		return sharedPrefs.getLong(OAUTH_EXPIRES_IN_SECONDS, Long.MIN_VALUE);
	}

	public long getOauthLastAuthorizedAt() {
		return sharedPrefs.getLong(OAUTH_LAST_AUTHORIZED_AT, Long.MIN_VALUE);
	}

	public String getFacebookAccessToken() {
		return sharedPrefs.getString(FACEBOOK_ACCESS_TOKEN, null);
	}

	public void setFacebookAccessToken(String token) {
		sharedPrefs.edit().putString(FACEBOOK_ACCESS_TOKEN, token).commit();
	}

	public long getLastTimeActivityButtonClicked() {
		return sharedPrefs.getLong(LAST_TIME_ACTIVITY_BUTTON_CLICKED, 0);
	}

	public void setLastTimeActivityButtonClicked(
			long lastTimeActivityButtonClicked) {
		sharedPrefs.edit().putLong(LAST_TIME_ACTIVITY_BUTTON_CLICKED, lastTimeActivityButtonClicked).commit();
	}

	/**
	 * The caller chooses the key, and the default is 0. SharedPreferences.getLong throws
	 * ClassCastException if that key holds a value that is not a long.
	 */
	public long getGenericLongValue(String key) {
		return sharedPrefs.getLong(key, 0);
	}

	public void setGenericLongValue(String key, long value) {
		sharedPrefs.edit().putLong(key, value).commit();
	}

	/**
	 * Returns null when the key is absent. getString's default is also null, so both paths agree.
	 */
	public String getParticipatingInStoryId() {
		if (sharedPrefs.contains(PARTICIPATING_IN_STORY_ID)) {
			return sharedPrefs.getString(PARTICIPATING_IN_STORY_ID,
					null);
		}
		return null;
	}

	public void setParticipatingInStoryId(String id) {
		sharedPrefs.edit().putString(PARTICIPATING_IN_STORY_ID, id).commit();
	}

	/**
	 * The date must be non-null, because getTime() is called on it. It is stored as epoch
	 * milliseconds.
	 */
	public void setParticipatingInStoryTime(Date date) {
		sharedPrefs.edit().putLong(PARTICIPATING_IN_STORY_TIME, date.getTime()).commit();
	}

	/**
	 * Returns null when no time was stored. Otherwise the Date is rebuilt from the stored
	 * milliseconds.
	 */
	public Date getParticipatingInStoryTime() {
		if (sharedPrefs.contains(PARTICIPATING_IN_STORY_TIME)) {
			return new Date(sharedPrefs.getLong(PARTICIPATING_IN_STORY_TIME, 0));
		}
		return null;
	}

	/**
	 * Adds to the stored count, starting from 0 when unset. Example: a count of 3 plus 2 gives 5.
	 * A negative size lowers the count.
	 */
	public void appendNewStoriesCount(int size) {
		sharedPrefs.edit().putInt(NEW_STORY_COUNT, getNewStoriesCount() + size)
				.commit();
	}

	public void clearNewStoriesCount() {
		sharedPrefs.edit().putInt(NEW_STORY_COUNT, 0).commit();
	}

	public int getNewStoriesCount() {
		return sharedPrefs.getInt(NEW_STORY_COUNT, 0);
	}

	public void setUsersMe(String usersMe) {
		sharedPrefs.edit().putString(USERS_ME, usersMe).commit();
	}

	public String getUsersMe() {
		return sharedPrefs.getString(USERS_ME, null);
	}

	/**
	 * Used when no host has been stored. clear() then writes this value back explicitly.
	 */
	public String getApiHost() {
		return sharedPrefs.getString(API_HOST, "http://localhost:8080");
	}

	public void setApiHost(String apiHost) {
		sharedPrefs.edit().putString(API_HOST, apiHost).commit();
	}
}
