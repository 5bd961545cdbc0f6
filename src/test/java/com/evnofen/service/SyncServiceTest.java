/*
 * Robolectric tests of the background syncs against the API server. They check which sync services
 * a resumed screen or a boot starts, what their runs store in the providers, which interval and
 * retry alarms they leave, and that If-Modified-Since syncs keep or drop only the changed rows.
 * They lean on ServiceTestCase: started() lists the queued services, runStartedServices runs them,
 * and alarm() and fire() read and deliver alarms.
 */
package com.evnofen.service;

import android.content.Intent;
import android.os.SystemClock;

import com.evnofen.activity.UniversalSearchActivity;
import com.evnofen.api.Api;
import com.evnofen.model.EvnofenOAuthResponse;
import com.evnofen.provider.GuideProvider;
import com.evnofen.provider.NotificationsProvider;
import com.evnofen.provider.StoryListProvider;
import com.evnofen.provider.TaggableFriendsProvider;
import com.evnofen.provider.VisitedSpotsProvider;
import com.evnofen.service.sync.CurrentUserScheduledNetworkService;
import com.evnofen.service.sync.GuideSyncService;
import com.evnofen.service.sync.NotificationSyncService;
import com.evnofen.service.sync.TaggableFriendSyncService;
import com.evnofen.util.HttpMethodType;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SyncServiceTest extends ServiceTestCase {

    @Before
    public void forgetStartup() {
        // the push registration the app asks for at its start
        shadowOf(app).clearStartedServices();
    }

    /** A screen starts the syncs that are due: logged out only the guides run, the others stay due until a user is in. */
    @Test
    public void aScreenStartsTheSyncsThatAreDue() throws Exception {
        ActivityController<UniversalSearchActivity> screen = Robolectric.buildActivity(UniversalSearchActivity.class).setup();
        // The order is checked too, since started() keeps the order in which the services were
        // queued.
        assertEquals("[GuideSyncService, CurrentUserScheduledNetworkService, StoryListSyncService, NotificationSyncService, "
                + "TaggableFriendSyncService, VisitedSpotsSyncService]", started().toString());
        runStartedServices();
        assertEquals(3, GuideProvider.getInstance(app).getGuidesCount());
        // The guide alarm must fall one SYNC_INTERVAL from now, with a second of slack for the
        // time the runs took.
        assertEquals(GuideSyncService.SYNC_INTERVAL, alarm(GuideSyncService.INTENT_NAME_SYNC_INTERVAL).triggerAtTime - SystemClock.elapsedRealtime(), 1000);
        // Logged out, the notification sync must not count as done, so it set no interval alarm.
        assertNull(alarm(NotificationSyncService.INTENT_NAME_SYNC_INTERVAL));
        logIn("alice", "secret");
        // Pausing and resuming repeats the due check without rebuilding the screen.
        screen.pause().resume();
        assertEquals("[CurrentUserScheduledNetworkService, StoryListSyncService, NotificationSyncService, "
                + "TaggableFriendSyncService, VisitedSpotsSyncService]", started().toString());
        runStartedServices();
        assertEquals(2, StoryListProvider.getInstance(app).getStoryListItems().getCount());
        assertEquals(4, NotificationsProvider.getInstance(app).getAllNotifications().size());
        assertEquals(1, TaggableFriendsProvider.getInstance(app).getNumberTaggableFriends());
        assertTrue(VisitedSpotsProvider.getInstance(app).contains("/spots/3"));
        screen.pause().resume();
        // Straight after a full run nothing is due, so resuming queues no service.
        assertEquals("[]", started().toString());
    }

    /** Boot starts the guide, notification and story syncs; the notification alarm runs its sync again; shutdown stops them. */
    @Test
    public void bootAndAlarmsRunTheSyncs() throws Exception {
        logIn("alice", "secret");
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The boot broadcast's receivers run only once the main looper is idled.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("[GuideSyncService, NotificationSyncService, StoryListSyncService]", started().toString());
        runStartedServices();
        assertEquals(4, NotificationsProvider.getInstance(app).getAllNotifications().size());
        assertEquals(NotificationSyncService.SYNC_INTERVAL,
                alarm(NotificationSyncService.INTENT_NAME_SYNC_INTERVAL).triggerAtTime - SystemClock.elapsedRealtime(), 1000);
        // Firing the interval alarm must queue a hard refresh of the notifications.
        fire(NotificationSyncService.INTENT_NAME_SYNC_INTERVAL);
        // Peeks without removing, so started() below still sees this intent.
        assertTrue(shadowOf(app).peekNextStartedService().getBooleanExtra("HardRefresh", false));
        assertEquals("[NotificationSyncService]", started().toString());
        runStartedServices();
        // nothing new on the server (304): the notifications stay and the next sync is set
        assertEquals(4, NotificationsProvider.getInstance(app).getAllNotifications().size());
        // A 304 still counts as a successful sync: the next interval is set and no retry is
        // pending.
        assertTrue(alarm(NotificationSyncService.INTENT_NAME_SYNC_INTERVAL) != null);
        assertNull(alarm(NotificationSyncService.INTENT_NAME_SYNC_RETRY));
        // shutdown clears the alarms
        app.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
        // Shutdown's handling runs as services, so they are run before the alarms are checked.
        runStartedServices();
        assertNull(alarm(NotificationSyncService.INTENT_NAME_SYNC_INTERVAL));
        assertNull(alarm(GuideSyncService.INTENT_NAME_SYNC_INTERVAL));
    }

    /** A sync asks only for changes since the last one: none keeps the friends, an unfollow removes one. */
    @Test
    public void aSyncGetsOnlyTheChanges() throws Exception {
        logIn("alice", "secret");
        // One intent started three times; only the server data changes between the runs.
        Intent sync = new Intent(app, TaggableFriendSyncService.class).putExtra("HardRefresh", true);
        app.startService(sync);
        runStartedServices();
        assertEquals(1, TaggableFriendsProvider.getInstance(app).getNumberTaggableFriends());
        app.startService(sync);
        runStartedServices();
        // The second run sends If-Modified-Since, and the server answers 304, so the one friend
        // must be kept.
        assertEquals(1, TaggableFriendsProvider.getInstance(app).getNumberTaggableFriends());
        // Ending the follow on the server flags it deleted with a new stamp, so the next sync
        // receives a deleted entry and drops the friend.
        Api.executeApi(app, HttpMethodType.DELETE, "/users/2/follow");
        app.startService(sync);
        runStartedServices();
        assertEquals(0, TaggableFriendsProvider.getInstance(app).getNumberTaggableFriends());
    }

    /** refreshMe fetches the user anew. */
    @Test
    public void refreshMeUpdatesTheCurrentUser() throws Exception {
        logIn("alice", "secret");
        // Changes the credential on the server only; the local user keeps the old flag until it is
        // fetched again.
        Api.executeApi(app, HttpMethodType.POST, "/users/1/set_service_credentials", new BasicNameValuePair("service", "foursquare"),
                new BasicNameValuePair("token", "t"));
        assertFalse(app.getCurrentUserProvider().canPostToFoursquare());
        app.refreshMe();
        runStartedServices();
        assertTrue(app.getCurrentUserProvider().canPostToFoursquare());
    }

    /** A sync the server refuses is retried by an alarm 9 s on, which then gets through. */
    @Test
    public void aFailedSyncIsRetriedLater() throws Exception {
        logIn("alice", "secret");
        // Kept so that it can be restored before the retry.
        String token = app.getPreferences().getOauthAccessToken();
        // The server knows no such token and answers 401, so the sync fails.
        app.getPreferences().setEvnofenOAuth(EvnofenOAuthResponse.fromJSON(new JSONObject("{\"access_token\":\"expired\"}")));
        app.startService(new Intent(app, NotificationSyncService.class));
        runStartedServices();
        assertEquals(0, NotificationsProvider.getInstance(app).getAllNotifications().size());
        // The retry must be due 9000 ms from now, within one second.
        assertEquals(9000, alarm(NotificationSyncService.INTENT_NAME_SYNC_RETRY).triggerAtTime - SystemClock.elapsedRealtime(), 1000);
        // Restoring the token before firing lets the retry get through.
        app.getPreferences().setEvnofenOAuth(EvnofenOAuthResponse.fromJSON(new JSONObject().put("access_token", token)));
        fire(NotificationSyncService.INTENT_NAME_SYNC_RETRY);
        runStartedServices();
        assertEquals(4, NotificationsProvider.getInstance(app).getAllNotifications().size());
        assertNull(alarm(NotificationSyncService.INTENT_NAME_SYNC_RETRY));
    }
}
