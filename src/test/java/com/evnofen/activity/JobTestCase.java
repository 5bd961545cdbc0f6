package com.evnofen.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.evnofen.EvnofenTestCase;
import com.google.android.maps.MapView;

import org.robolectric.Robolectric;

import java.util.ArrayList;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Steps shared by the job tests of the guide, spot and map screens. */
abstract class JobTestCase extends EvnofenTestCase {

    /** The home screen, once its guide sync has shown the server's guides. */
    Activity home() throws Exception {
        setLocation(38.71, -9.14);
        final Activity home = Robolectric.buildActivity(GuideActivity.class).setup().get();
        waitFor(true, () -> screenText(home).contains("North"));
        return home;
    }

    /** Opens the screen the given one just started, with the intent it built. */
    Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    /** A finger lifted from the map just above the point, where its marker stands. */
    static void tap(MapView map, double latitude, double longitude) {
        float x = (float) (map.getWidth() * (0.5 + (longitude * 1e6 - map.getMapCenter().getLongitudeE6()) / map.getLongitudeSpan()));
        float y = (float) (map.getHeight() * (0.5 - (latitude * 1e6 - map.getMapCenter().getLatitudeE6()) / map.getLatitudeSpan())) - 2;
        long now = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Taps the shown row that reads the text. */
    static void clickRow(ListView list, String text) {
        ArrayList<View> found = new ArrayList<View>();
        for (int i = 0; i < list.getChildCount(); i++) {
            list.getChildAt(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
                return;
            }
        }
        fail("no row " + text);
    }
}
