/*
 * Follows the passport's lists button to the list-of-lists screen and into one list. The test
 * likes the list, opens a spot from it, then adds another spot from the spot screen and finds it
 * on the list's second page. The screen is 2000dp high, and spots 3 to 5 are put on list 1 through
 * the API first, so the list holds enough entries to page.
 */
package com.evnofen.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.evnofen.EvnofenTestCase;
import com.evnofen.R;
import com.evnofen.api.Api;
import com.evnofen.model.CurrentUser;
import com.evnofen.model.Spot;
import com.evnofen.util.HttpMethodType;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ListTest extends EvnofenTestCase {

    /** Job 15: the passport's lists count opens the user's lists; a list takes a like, opens a spot, and shows a spot added from the spot screen, paged. */
    @Test
    @Config(qualifiers = "h2000dp")
    public void passportListsOpenAListOfSpots() throws Exception {
        CurrentUser alice = logIn("alice", "secret");
        // Adds spots 3, 4 and 5 to list 1 directly, before any screen opens.
        for (int spot = 3; spot <= 5; spot++) {
            Api.executeApi(app, HttpMethodType.PUT, "/lists/1/spots/" + spot);
        }
        Activity passport = Robolectric.buildActivity(UserActivity.class, new Intent(app, UserActivity.class).putExtra("USER", alice)).setup().get();
        passport.findViewById(R.id.layout_user_detail_button_lists).performClick();
        final Activity lists = Robolectric.buildActivity(ListOfListsActivity.class, shadowOf(passport).getNextStartedActivity()).setup().get();
        waitFor(false, () -> screenText(lists).contains("Coffee stops"));
        shadowOf((ListView) lists.findViewById(R.id.list_view)).performItemClick(1);

        final Activity list = Robolectric.buildActivity(ListActivity.class, shadowOf(lists).getNextStartedActivity()).setup().get();
        waitFor(false, () -> screenText(list).contains("Blue Tile Coffee") && screenText(list).contains("Castle Viewpoint"));
        list.findViewById(R.id.like_button).performClick();
        // The like shows on the server as a count of one on the list's resources.
        waitFor(false, () -> get("/lists/1").getJSONObject("list").getJSONObject("resources").getJSONObject("likes").getInt("count") == 1);
        shadowOf((ListView) list.findViewById(R.id.list_view)).performItemClick(2);
        assertEquals("Harbor Cafe", ((Spot) shadowOf(list).getNextStartedActivity().getSerializableExtra("SPOT")).getName());

        // Opens spot 6 and picks the first list in its list chooser, which adds the spot there.
        shadowOf(listSelector(openSpot(6))).performItemClick(0);
        // The toast confirms the add before the list is opened again.
        waitFor(false, () -> app.getString(R.string.spot_added).equals(ShadowToast.getTextOfLatestToast()));
        shadowOf((ListView) lists.findViewById(R.id.list_view)).performItemClick(1);
        // Builds a fresh list screen, so the list loads again with the added spot.
        final Activity again = Robolectric.buildActivity(ListActivity.class, shadowOf(lists).getNextStartedActivity()).setup().get();
        // The added spot is the sixth, on the second page.
        waitFor(false, () -> screenText(again).contains("River Park"));
    }
}
