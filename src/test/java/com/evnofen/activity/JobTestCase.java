/*
 * Base for tests that need a loaded home screen or a tap on a map. The tap turns coordinates into
 * pixels from the map's current centre and span, so it only hits the right point once the map has
 * been laid out and centred.
 */
package com.evnofen.activity;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.evnofen.EvnofenTestCase;
import com.google.android.maps.MapView;

import org.robolectric.Robolectric;

/** Steps shared by the job tests of the guide, spot and map screens. */
abstract class JobTestCase extends EvnofenTestCase {

    /** The home screen, once its guide sync has shown the server's guides. */
    Activity home() throws Exception {
        setLocation(38.71, -9.14);
        final Activity home = Robolectric.buildActivity(GuideActivity.class).setup().get();
        waitFor(true, () -> screenText(home).contains("North"));
        return home;
    }

    /** A finger lifted from the map just above the point, where its marker stands. */
    static void tap(MapView map, double latitude, double longitude) {
        // Turns the longitude's offset from the centre, in E6 units, into a fraction of the span,
        // with the centre at half the width. For example, a point a tenth of the span east of the
        // centre lands at 0.6 of the width.
        float x = (float) (map.getWidth() * (0.5 + (longitude * 1e6 - map.getMapCenter().getLongitudeE6()) / map.getLongitudeSpan()));
        // Latitude grows northward while y grows downward, hence the minus sign. The extra 2
        // pixels lift the touch above the point, onto the marker.
        float y = (float) (map.getHeight() * (0.5 - (latitude * 1e6 - map.getMapCenter().getLatitudeE6()) / map.getLatitudeSpan())) - 2;
        long now = SystemClock.uptimeMillis();
        // Only an up event is dispatched, with no down event before it.
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }
}
