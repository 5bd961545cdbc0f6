/*
 * Exercises adding a spot. The flow searches from the spot selection screen, names the new spot,
 * picks a top category and a sub-category, confirms the spot on a map, and then reads back what
 * the server stored. The second test checks when the name screen's next button is enabled, and
 * what it does while no one is signed in. Every test in the class runs on a 1000dp-high screen,
 * which gives the lists room to lay out more rows.
 */
package com.evnofen.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.evnofen.R;
import com.evnofen.map.CoordinateItemizedOverlay;
import com.evnofen.model.Spot;
import com.google.android.maps.MapView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@Config(qualifiers = "h1000dp")
public class CreateSpotTest extends JobTestCase {

    /** Not found on the server, the spot is added from the check-in's list, given a sub-category and confirmed on the map. */
    @Test
    public void aNewSpotIsCreatedOnTheServerAndOpens() throws Exception {
        logIn("alice", "secret");
        // This location becomes the new spot's place. It is checked later as the map centre and as
        // the stored longitude.
        setLocation(38.7, -9.15);
        final Activity selection = Robolectric.buildActivity(SpotSelectionActivity.class).setup().get();
        EditText search = (EditText) selection.findViewById(R.id.bl_spot_search_text);
        search.setText("Sunset Terrace");
        // Submits the search with the search action. When nothing matches, the list offers an "Add
        // a spot" row.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(false, () -> screenText(selection).contains("Add a spot"));
        clickRow((ListView) selection.findViewById(R.id.list_view), "Add a spot");
        Activity add = next(selection);
        ((EditText) add.findViewById(R.id.add_spot_name_edit_text)).setText("Sunset Terrace");
        ((EditText) add.findViewById(R.id.add_spot_description_edit_text)).setText("Chairs facing west.");
        // With a name typed and a user signed in, next goes on to the category pickers.
        add.findViewById(R.id.add_spot_next_button).performClick();
        final Activity top = next(add);
        waitFor(false, () -> screenText(top).contains("Sights"));
        clickRow((ListView) top.findViewById(R.id.list_view), "Sights");
        Activity sub = next(top);
        clickRow((ListView) sub.findViewById(R.id.list_view), "Viewpoint");
        // The intent is peeked, not taken, so next can still open the confirmation. It is replayed
        // below as the picker's result.
        Intent confirming = shadowOf(sub).peekNextStartedActivity();
        final Activity confirm = next(sub);
        assertTrue(screenText(confirm).contains("Sunset Terrace\nChairs facing west.\n"));
        MapView map = (MapView) confirm.findViewById(R.id.mapview);
        assertEquals(1, ((CoordinateItemizedOverlay) map.getOverlays().get(0)).size());
        // Latitude in E6 units: 38.7 × 1,000,000 = 38,700,000, so the map is centred on the
        // location set above.
        assertEquals(38700000, map.getMapCenter().getLatitudeE6());
        // Longitude the same way: -9.15 × 1,000,000 = -9,150,000.
        assertEquals(-9150000, map.getMapCenter().getLongitudeE6());

        confirm.findViewById(R.id.create_spot_button).performClick();
        waitFor(false, confirm::isFinishing);
        Activity opened = next(confirm);
        assertTrue(screenText(opened).contains("Sunset Terrace"));
        // The confirmation closes the pickers and the name screen behind it.
        shadowOf(sub).receiveResult(confirming, shadowOf(confirm).getResultCode(), null);
        assertTrue(sub.isFinishing());
        // Fetches the spot back from the server through the URL in the opened screen's SPOT extra.
        JSONObject spot = get(((Spot) opened.getIntent().getSerializableExtra("SPOT")).getUrl()).getJSONObject("spot");
        assertEquals("Chairs facing west.", spot.getString("description"));
        // The sub-category chosen, not the top one, is stored as the spot's first category.
        assertEquals("Viewpoint", spot.getJSONArray("spot_categories").getJSONObject(0).getString("name"));
        assertEquals("Alice", spot.getJSONObject("creator").getString("first_name"));
        // The coordinate is compared as a double, within a tolerance of 1e-9.
        assertEquals(-9.15, spot.getDouble("lng"), 1e-9);
    }

    /** Next stays off until the spot has a name, and logged out it asks the user to join instead of going on. */
    @Test
    public void anUnnamedSpotOrALoggedOutUserCantGoOn() throws Exception {
        // No one is signed in here, unlike in the first test.
        Activity add = Robolectric.buildActivity(AddSpotActivity.class).setup().get();
        View next = add.findViewById(R.id.add_spot_next_button);
        // Next is disabled while the name field is empty.
        assertFalse(next.isEnabled());
        ((EditText) add.findViewById(R.id.add_spot_name_edit_text)).setText("Sunset Terrace");
        assertTrue(next.isEnabled());
        next.performClick();
        // Logged out, the click shows a dialog and starts no activity.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(add).getNextStartedActivity());
    }
}
