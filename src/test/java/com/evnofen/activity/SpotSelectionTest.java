/*
 * Walks the spot picker for a logged-in user. It starts from the first row of the friends feed,
 * then goes through the nearby spots, filtering by typed text and a server search. It ends with
 * the tap that hands the chosen spot to the tagging screen, started for a result.
 */
package com.evnofen.activity;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.evnofen.R;
import com.evnofen.model.Spot;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SpotSelectionTest extends StoryTestCase {

    /** Where are you: the server's spots near the user, filtered as she types, searched on the server; a spot goes on to tagging. */
    @Test
    public void whereAreYouRowPicksASpot() throws Exception {
        setLocation(38.71, -9.14);
        logIn("carol", "carolpass");
        Activity friends = Robolectric.buildActivity(FriendsActivity.class).setup().get();
        ListView feed = (ListView) friends.findViewById(R.id.list_view);
        // Row 0 of the feed is the row whose click starts the picker. Its recorded intent is
        // replayed into a real activity on the next line, since Robolectric does not start it by
        // itself.
        feed.performItemClick(feed.getChildAt(0), 0, 0);
        final Activity picker = Robolectric.buildActivity(SpotSelectionActivity.class, shadowOf(friends).getNextStartedActivity()).setup().get();
        final ListView list = (ListView) picker.findViewById(R.id.list_view);
        waitFor(false, () -> screenText(picker).contains("Harbor Cafe"));
        EditText search = (EditText) picker.findViewById(R.id.bl_spot_search_text);
        search.setText("blue");
        // The wait ends once Harbor Cafe drops out of the list, so the filtered result is checked
        // only after the typed text has taken effect.
        waitFor(false, () -> !screenText(picker).contains("Harbor Cafe"));
        assertTrue(screenText(picker).contains("Blue Tile Coffee"));
        // The server's search ends the list with the row to add a spot.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(false, () -> screenText(picker).contains("Add a spot"));

        // Position 1, not 0, is tapped. The test expects that row to carry Blue Tile Coffee, as
        // the SPOT extra checked below shows.
        list.performItemClick(list.getChildAt(1), 1, 0);
        ShadowActivity.IntentForResult next = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(WhoAreYouWithActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals("Blue Tile Coffee", ((Spot) next.intent.getSerializableExtra("SPOT")).getName());
    }
}
