/*
 * Tests the universal search screen reached from the home screen's search button. The search
 * helper builds the screen from the intent the home screen started, enters a query and presses
 * search. One test opens every result row and records which screen and extra each one starts. The
 * other checks the toast for an empty query and the row shown when nothing matches.
 */
package com.evnofen.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.evnofen.EvnofenTestCase;
import com.evnofen.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Set;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UniversalSearchTest extends EvnofenTestCase {

    private Activity search(String query) throws Exception {
        // The search screen is built from the home screen's own intent, so any extras the button
        // adds are present.
        Activity home = Robolectric.buildActivity(GuideActivity.class).setup().get();
        home.findViewById(R.id.button_action_search).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        Activity search = Robolectric.buildActivity(UniversalSearchActivity.class, intent).setup().get();
        ((TextView) search.findViewById(R.id.buttonbar_universal_search_edit_text_search_text)).setText(query);
        search.findViewById(R.id.buttonbar_universal_search_image_button_search_button).performClick();
        return search;
    }

    /** The nav bar's search finds spots, users, lists and guides on the server; each row opens its screen. */
    @Test
    public void navBarSearchFindsAndOpensEachKindOfResult() throws Exception {
        final Activity search = search("e");
        final ListView list = (ListView) search.findViewById(R.id.list_view);
        waitFor(false, () -> list.getCount() > 0);
        // The screen text is the failure message, so a miss shows what was listed.
        assertTrue(screenText(search), screenText(search).contains("Coffee stops"));
        Set<String> opened = new TreeSet<String>();
        for (int i = 0; i < list.getCount(); i++) {
            // The view passed is null, so the click goes by position only. Each started intent is
            // taken off the queue, so every turn reads the intent of its own row.
            list.performItemClick(null, i, 0);
            Intent next = shadowOf(search).getNextStartedActivity();
            // Each entry is the short class name plus the first extra key, e.g.
            // ".activity.SpotActivity SPOT". The TreeSet sorts entries and drops repeats, so
            // several rows of one kind give one entry and row order does not matter.
            opened.add(next.getComponent().getShortClassName() + " " + next.getExtras().keySet().iterator().next());
        }
        assertEquals("[.activity.GuideDetailSpotsActivity GUIDE_URL, .activity.ListActivity LIST, "
                + ".activity.SpotActivity SPOT, .activity.UserActivity USER]", opened.toString());
    }

    /** An empty query asks nothing of the server; a query nothing matches shows "No results". */
    @Test
    public void emptyQueryAndNoMatch() throws Exception {
        Activity search = search("");
        assertEquals("Enter something to search for", ShadowToast.getTextOfLatestToast());
        final ListView list = (ListView) search.findViewById(R.id.list_view);
        // Zero rows shows that the empty query loaded nothing.
        assertEquals(0, list.getCount());
        ((TextView) search.findViewById(R.id.buttonbar_universal_search_edit_text_search_text)).setText("zzqx");
        search.findViewById(R.id.buttonbar_universal_search_image_button_search_button).performClick();
        // A query with no match still adds a row, the one reading No results, so the count rises
        // above zero.
        waitFor(false, () -> list.getCount() > 0);
        assertTrue(screenText(search), screenText(search).contains("No results"));
    }
}
