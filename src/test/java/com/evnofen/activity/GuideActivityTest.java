package com.evnofen.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.evnofen.EvnofenTestCase;
import com.evnofen.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertTrue;

public class GuideActivityTest extends EvnofenTestCase {

    /** The start: the launcher opens the home screen, whose sync fills it with the server's guides. */
    @Test
    @Config(qualifiers = "h1000dp")
    public void launcherShowsTheGuidesOfTheServer() throws Exception {
        setLocation(38.71, -9.14);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        final Activity home = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        ListView list = (ListView) home.findViewById(R.id.list_view);
        waitFor(true, () -> screenText(home).contains("North"));
        String screen = screenText(home);
        System.out.println(screen);
        // The two guide groups of the server head their guides' rows.
        assertTrue(screen, screen.contains("Lisbon area") && list.getCount() == 7);
    }

    /** The guide sync ends while the home screen is paused: back on it, the guides show and the refresh is idle. */
    @Test
    public void syncEndingWhilePausedLeavesTheRefreshIdle() throws Exception {
        setLocation(38.71, -9.14);
        ActivityController<GuideActivity> home = Robolectric.buildActivity(GuideActivity.class).setup();
        home.pause();
        runStartedServices();
        home.resume();
        waitFor(false, () -> home.get().getRefreshButton().getNumTasksRefreshing() == 0);
        assertTrue(screenText(home.get()).contains("Lisbon area"));
    }
}
