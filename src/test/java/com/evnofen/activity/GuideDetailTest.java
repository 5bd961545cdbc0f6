/*
 * Walks through a guide's tab screens: spots, lists, info and map. Each tab button finishes the
 * current screen and starts the next, and next picks up each new screen. The second test carries a
 * search term and a category through the tabs. It then points the API host at a wrong path to
 * cause an error, and restores the host before going to the map.
 */
package com.evnofen.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.evnofen.R;
import com.evnofen.map.SpotItemizedOverlay;
import com.evnofen.model.Spot;
import com.google.android.maps.MapView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@Config(qualifiers = "h1000dp")
public class GuideDetailTest extends JobTestCase {

    /** A guide tile opens its spots; the tabs show its lists, its info and its spots on the map. */
    @Test
    public void guideTabsShowTheGuidesSpotsListsInfoAndMap() throws Exception {
        // home returns only after the guide list has loaded, so the tile below exists to click.
        Activity home = home();
        ((ListView) home.findViewById(R.id.list_view)).getChildAt(4).findViewById(R.id.row_guide_list_imageview_1).performClick();
        final Activity spots = next(home);
        waitFor(false, () -> screenText(spots).contains("Hill Top Roasters"));
        // Both the guide's title and one of its later spots must show.
        assertTrue(screenText(spots), screenText(spots).contains("Coffee Crawl\n") && screenText(spots).contains("Harbor Cafe"));
        spots.findViewById(R.id.guide_detail_button_lists).performClick();
        // Switching tabs finishes the spots screen rather than leaving it behind.
        assertTrue(spots.isFinishing());
        final Activity lists = next(spots);
        waitFor(false, () -> screenText(lists).contains("Coffee stops"));
        lists.findViewById(R.id.guide_detail_button_info).performClick();
        Activity info = next(lists);
        assertTrue(screenText(info).contains("Three cafes in one morning."));

        info.findViewById(R.id.guide_detail_button_map).performClick();
        Activity map = next(info);
        MapView mapView = (MapView) map.findViewById(R.id.mapview);
        // Waits for the overlay, which appears once the spots have loaded.
        waitFor(false, () -> mapView.getOverlays().size() > 0);
        assertEquals(3, ((SpotItemizedOverlay) mapView.getOverlays().get(0)).size());
        // Taps just above the marker at these coordinates, which selects that spot.
        tap(mapView, 38.7075, -9.1365);
        // The balloon shows the spot's name and place, and its position among the three spots.
        assertTrue(screenText(map), screenText(map).contains("Harbor Cafe\nLisbon, Lisboa\n1 of 3 spots"));
        // Tapping the balloon opens the selected spot.
        map.findViewById(R.id.map_layout_clickable_container).performClick();
        assertEquals("Harbor Cafe", ((Spot) shadowOf(map).getNextStartedActivity().getSerializableExtra("SPOT")).getName());
    }

    /** Search and category reach the server and go with the user from tab to tab, to the map; a server error on a refresh is shown. */
    @Test
    public void searchAndCategoryGoFromTabToTabAndAServerErrorIsShown() throws Exception {
        Activity home = home();
        ((ListView) home.findViewById(R.id.list_view)).getChildAt(4).findViewById(R.id.row_guide_list_imageview_2).performClick();
        final Activity spots = next(home);
        ListView list = (ListView) spots.findViewById(R.id.list_view);
        // Its two pages: a header and the guide's eight spots.
        waitFor(false, () -> list.getCount() == 9);
        // The server also finds "river" in Harbor Cafe's description.
        ((EditText) spots.findViewById(R.id.bl_spot_search_text)).setText("river");
        // The search button sends the typed term to the server.
        spots.findViewById(R.id.bl_spot_search_button).performClick();
        waitFor(false, () -> screenText(spots).contains("Harbor Cafe"));
        // The header names the search term.
        assertTrue(screenText(spots), screenText(spots).contains("Spots matching \"river\"\n"));

        spots.findViewById(R.id.bl_spot_category_filter_button).performClick();
        // Keeps the request so the picker's result can be delivered to the spots screen below.
        Intent pick = shadowOf(spots).peekNextStartedActivityForResult().intent;
        final Activity picker = next(spots);
        waitFor(false, () -> screenText(picker).contains("Sights"));
        clickRow((ListView) picker.findViewById(R.id.list_view), "Sights");
        // Hands the picker's result intent back to the spots screen, which sets the category
        // filter from it.
        shadowOf(spots).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        spots.findViewById(R.id.guide_detail_button_lists).performClick();
        Activity lists = next(spots);
        // Coming back to the spots tab must keep both the term and the category.
        lists.findViewById(R.id.guide_detail_button_spots).performClick();
        final Activity again = next(lists);
        waitFor(false, () -> screenText(again).contains("River Park"));
        // Only spots matching both the category and the term remain, so Harbor Cafe drops out.
        assertTrue(screenText(again), screenText(again).contains("Spots in Sights matching \"river\"\nRiver Park") && !screenText(again).contains("Harbor"));
        // Points the API host at an unknown path so that the refresh fails.
        app.getPreferences().setApiHost(server.url() + "/gone");
        again.findViewById(R.id.button_action_refresh).performClick();
        waitFor(false, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The alert shows the server's error message, including the path that was requested.
        assertEquals("Nothing at /gone/guides/1", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Restores the host so the map tab can load.
        app.getPreferences().setApiHost(server.url());
        again.findViewById(R.id.guide_detail_button_map).performClick();
        MapView mapView = (MapView) next(again).findViewById(R.id.mapview);
        waitFor(false, () -> mapView.getOverlays().size() > 0);
        // The map keeps the filter too, so it shows the one matching spot.
        assertEquals(1, ((SpotItemizedOverlay) mapView.getOverlays().get(0)).size());
    }
}
