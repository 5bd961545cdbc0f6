/*
 * Drives the spot screen and the map screen under Robolectric. One test follows a spot read from
 * the server through the spot's map image into the map. The other starts the map with only a
 * reference key and no spot.
 */
package com.evnofen.activity;

import android.app.Activity;
import android.content.Intent;

import com.evnofen.R;
import com.evnofen.map.SpotItemizedOverlay;
import com.evnofen.model.Spot;
import com.google.android.maps.MapView;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SpotMapTest extends JobTestCase {

    /** The spot screen's map image opens a map centred on the spot's marker. */
    @Test
    public void spotMapShowsTheSpotsMarker() throws Exception {
        setLocation(38.71, -9.14);
        Spot spot = Spot.fromJson(get("/spots/5").optJSONObject("spot"));
        Activity spotScreen = Robolectric.buildActivity(SpotActivity.class, new Intent(app, SpotActivity.class).putExtra("SPOT", spot)).setup().get();
        spotScreen.findViewById(R.id.detail_spot_map_imageview).performClick();
        // The map screen comes from next, given the spot screen that started it. Overlay 0 is cast
        // to the spot overlay and must hold exactly one marker.
        MapView map = (MapView) next(spotScreen).findViewById(R.id.mapview);
        SpotItemizedOverlay marker = (SpotItemizedOverlay) map.getOverlays().get(0);
        assertEquals(1, marker.size());
        // E6 values are microdegrees, so 38713900 is 38.7139°. That is not the 38.71 set as the
        // device location, so the centre follows the spot rather than the user.
        assertEquals(38713900, map.getMapCenter().getLatitudeE6());
        assertEquals(-9133400, map.getMapCenter().getLongitudeE6());
    }

    /** Reopened after the spot was let go (the app's process restarted), the map closes instead of failing. */
    @Test
    public void aSpotMapWithoutItsSpotCloses() {
        setLocation(38.71, -9.14);
        // Only the reference key is passed and no SPOT extra, so the map has nothing to show and
        // must already be finishing once setup returns.
        Intent intent = new Intent(app, SpotMapActivity.class).putExtra("REF_MAP_KEY", 1L);
        assertTrue(Robolectric.buildActivity(SpotMapActivity.class, intent).setup().get().isFinishing());
    }
}
