/*
 * Robolectric tests of push messaging. After a login, refreshing the registration state must end
 * in a recorded server sync with no retry alarm left. A RECEIVE intent whose message names what to
 * pull must fill the notifications or the story list, and only that one.
 */
package com.evnofen.service;

import android.content.Intent;

import com.evnofen.C2DMReceiver;
import com.evnofen.provider.NotificationsProvider;
import com.evnofen.provider.StoryListProvider;
import com.evnofen.service.sync.PushRegistrationScheduledNetworkService;
import com.evnofen.service.sync.ScheduledNetworkService;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends ServiceTestCase {

    /** After a login the device registers for push, and the registration id is posted to the user's credentials. */
    @Test
    public void registrationIsPostedToTheServer() throws Exception {
        // Drops the services queued at start, so only those from this login and refresh are run.
        shadowOf(app).clearStartedServices();
        logIn("alice", "secret");
        C2DMReceiver.refreshAppC2DMRegistrationState(app);
        runStartedServices();
        // The registration job must have completed a server sync and left no retry alarm behind.
        assertNotNull(ScheduledNetworkService.getLastServerSyncTime(app, PushRegistrationScheduledNetworkService.class));
        assertNull(alarm(PushRegistrationScheduledNetworkService.INTENT_NAME_SYNC_RETRY));
    }

    /** A push message says what to pull: notifications or stories. */
    @Test
    public void pushMessagePullsNotificationsOrStories() throws Exception {
        logIn("alice", "secret");
        runStartedServices();
        push("{\"pull\":\"notifications\"}");
        assertEquals(4, NotificationsProvider.getInstance(app).getAllNotifications().size());
        // Pulling notifications must not pull the stories as well.
        assertEquals(0, StoryListProvider.getInstance(app).getStoryListItems().getCount());
        push("{\"pull\":\"stories\"}");
        assertEquals(2, StoryListProvider.getInstance(app).getStoryListItems().getCount());
    }

    private void push(String message) throws Exception {
        // A service start with the RECEIVE action, which C2DMBaseReceiver hands to onMessage;
        // setPackage keeps the implicit intent inside this app.
        app.startService(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName()).putExtra("message", message));
        runStartedServices();
    }
}
