/*
 * Drives the home screen's nearby row through three screens, the spots list, the lists screen and
 * the map, using the shared helpers `home`, `clickRow`, `next`, `waitFor`, `screenText` and `tap`
 * from `JobTestCase`. Each screen is opened from the previous one's button, and `waitFor` holds
 * until its loaded content shows. The map part first counts Lisbon's markers. It then recenters
 * the map and waits for the overlay set to be rebuilt for the new area.
 */
package com.evnofen.activity;

import android.app.Activity;
import android.widget.ListView;

import com.evnofen.R;
import com.evnofen.map.SpotItemizedOverlay;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Runs on a screen 1000dp tall; a `ListView` lays out only rows that fit, so a taller screen puts
 * more rows into `screenText`.
 */
@Config(qualifiers = "h1000dp")
public class NearbyGuideTest extends JobTestCase {

    /** The home's nearby row lists the spots and lists around the user (in Lisbon, not Porto's) and maps the spots. */
    @Test
    public void nearbyTabsShowTheSpotsAndListsAroundTheUser() throws Exception {
        Activity home = home();
        clickRow((ListView) home.findViewById(R.id.list_view), "Nearby spots and lists");
        final Activity spots = next(home);
        // The three strings must sit next to each other in the newline-joined screen text, so this
        // checks both the order of the spots and the address under the first one.
        waitFor(false, () -> screenText(spots).contains("Blue Tile Coffee\nRua Azul 12\nHarbor Cafe"));
        spots.findViewById(R.id.guide_detail_button_lists).performClick();
        final Activity lists = next(spots);
        waitFor(false, () -> screenText(lists).contains("Views"));
        // The screen text is passed as the assertion message, so a failure prints what was
        // actually shown.
        assertTrue(screenText(lists), screenText(lists).contains("Nearby spots and lists\n") && !screenText(lists).contains("Porto"));
        lists.findViewById(R.id.guide_detail_button_map).performClick();
        Activity map = next(lists);
        MapView mapView = (MapView) map.findViewById(R.id.mapview);
        waitFor(false, () -> mapView.getOverlays().size() > 0);
        // The first overlay is expected to hold one marker per spot found around the user: 8.
        assertEquals(8, ((SpotItemizedOverlay) mapView.getOverlays().get(0)).size());
        // Tapping this coordinate should land on a marker, whose balloon names the spot and shows
        // its place among the 8.
        tap(mapView, 38.76, -9.095);
        assertTrue(screenText(map), screenText(map).contains("River Park\nLisbon, Lisboa\n") && screenText(map).contains(" of 8 spots"));
        // Once the map is moved to Porto and settles, Porto's spots are fetched and replace Lisbon's markers.
        mapView.getController().setCenter(new GeoPoint(41146000, -8612000));
        // `GeoPoint` takes microdegrees, so 41146000 is 41.146°. Every overlay is cast to
        // `SpotItemizedOverlay`, and the wait ends only when exactly one overlay has type 2 and
        // that overlay holds 3 markers.
        waitFor(false, () -> mapView.getOverlays().stream().filter(o -> ((SpotItemizedOverlay) o).getType() == 2)
                .map(o -> ((SpotItemizedOverlay) o).size()).collect(Collectors.toList()).equals(Arrays.asList(3)));
    }
}
