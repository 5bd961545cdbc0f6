/*
 * Tests the notification sync end to end. A sync posts a status-bar summary, and that
 * notification's intent opens `NotificationsActivity`. The list shows the notifications, and its
 * rows start the story screen. `retryPending` reads the shadow `AlarmManager` to tell whether a
 * failed sync left a retry alarm. In the second test, a manual refresh must clear that alarm once
 * a valid session is back.
 */
package com.evnofen.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;

import com.evnofen.R;
import com.evnofen.model.EvnofenOAuthResponse;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NotificationsTest extends StoryTestCase {

    /** The sync brings her notifications: the status bar counts the unread ones, its tap lists them, a row opens its story, back marks them read. */
    @Test
    public void statusBarNotificationOpensTheList() throws Exception {
        logIn("alice", "secret");
        // Setting up this activity comes before the sync loop below; the notification only appears
        // once a sync has run.
        Robolectric.buildActivity(FriendsActivity.class).setup();
        final ShadowNotificationManager bar = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // `syncUntil` keeps syncing until the shadow notification manager holds at least one
        // posted notification.
        syncUntil(() -> bar.size() > 0);
        Notification posted = bar.getAllNotifications().get(0);
        assertEquals("4 new Evnofen notifications", shadowOf(posted).getContentTitle());
        assertEquals("Comments: 2, Taggings: 1", shadowOf(posted).getContentText());

        // The activity is built from the intent saved in the notification's `PendingIntent`, which
        // is the same intent a tap on it would deliver.
        final Activity list = Robolectric.buildActivity(NotificationsActivity.class, shadowOf(posted.contentIntent).getSavedIntent()).setup().get();
        // Opening the list must cancel the status-bar notification.
        assertEquals(0, bar.size());
        assertTrue(screenText(list).contains("Bob tagged Alice to a story at Harbor Cafe"));
        clickRow((ListView) list.findViewById(R.id.list_view), "Bob commented on a story at Old Town Tavern");
        Intent story = shadowOf(list).getNextStartedActivity();
        assertEquals("/stories/1", story.getStringExtra("STORY_ID"));
        // `FORCE_REFRESH` must be set so the story screen fetches fresh data rather than showing
        // what it holds.
        assertTrue(story.getBooleanExtra("FORCE_REFRESH", false));
        list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The back key only sends the read marks; the test polls the server until no notification
        // there is still unread.
        waitFor(false, () -> !get("/users/me/notifications").toString().contains("\"read\":false"));
    }

    /** A sync that failed (her session had lapsed) left a retry pending; her refresh forces a sync that replaces it. */
    @Test
    public void refreshForcesTheSync() throws Exception {
        logIn("alice", "secret");
        // Only the refresh token is swapped for a lapsed one, so the next sync fails its
        // authentication and schedules a retry.
        app.getPreferences().setEvnofenOAuthRefresh(EvnofenOAuthResponse.fromJSON(new JSONObject().put("access_token", "lapsed")));
        final Activity list = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
        syncUntil(() -> retryPending());
        // The failed sync must have fully stopped before the session is restored; otherwise it
        // could still be running when the refresh starts a new one.
        waitFor(true, () -> app.getNumberOfRunningSyncServices() == 0);
        logIn("alice", "secret");
        list.findViewById(R.id.button_action_refresh).performClick();
        waitFor(true, () -> screenText(list).contains("Bob tagged Alice"));
        // The forced sync succeeded, so the retry alarm from the failed one must be gone.
        assertFalse(retryPending());
    }

    /**
     * Scans every alarm scheduled with the shadow `AlarmManager`. Returns true on the first one
     * whose `PendingIntent` carries the notification `RETRY` action, and false when no such alarm
     * exists, including when none are scheduled.
     */
    private boolean retryPending() {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if ("com.evnofen.sync.notification.RETRY".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return true;
            }
        }
        return false;
    }
}
