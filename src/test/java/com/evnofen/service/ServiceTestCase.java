/*
 * Helpers shared by the service tests. started() names the queued service intents, alarm() finds a
 * scheduled alarm by the action it broadcasts, and fire() delivers that alarm once and drains the
 * main looper. fire relies on alarm finding a match, so check that the alarm is set first.
 */
package com.evnofen.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.evnofen.EvnofenTestCase;

import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Plays the Android host for the background jobs: runs started services and delivers alarms. */
abstract class ServiceTestCase extends EvnofenTestCase {

    /** The simple class names of the services the app has asked to start and that have not run yet. */
    protected List<String> started() {
        List<String> names = new ArrayList<String>();
        for (Intent intent : shadowOf(app).getAllStartedServices()) {
            // Explicit intents appear as the class's simple name, with everything up to the last
            // dot dropped; implicit ones appear as their action. Lists then read like
            // [GuideSyncService].
            names.add(intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName().replaceAll(".*\\.", ""));
        }
        return names;
    }

    /** The alarm set to broadcast this action, or null. */
    protected ShadowAlarmManager.ScheduledAlarm alarm(String action) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager()).getScheduledAlarms()) {
            // The first match wins; if two alarms share an action, only the earlier one in the
            // shadow's list is found.
            if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        return null;
    }

    /** Delivers that alarm as the AlarmManager does: once, its broadcast carrying the alarm count. */
    protected void fire(String action) throws Exception {
        PendingIntent operation = alarm(action).operation;
        // Cancelling first takes the alarm off the schedule, as a delivered one-shot alarm is, so
        // a later alarm() sees only what the handler set again.
        alarmManager().cancel(operation);
        operation.send(app, 0, new Intent().putExtra(Intent.EXTRA_ALARM_COUNT, 1));
        // Runs the receivers that the broadcast posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AlarmManager alarmManager() {
        return (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    }
}
