/*
 * Tests the spot screen against the stub server. It covers likes, adding the spot to a list,
 * creating a list, checking in, the paged stories list, highlights and the highlight-type list.
 * Child screens are built from the intent the spot screen started, and their results are sent back
 * through `receiveResult`, as the framework would do. Server state is read back with `get` after
 * each step. `tap` and `find` locate a view by its exact text, so a test can click rows that have
 * no id.
 */
package com.evnofen.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evnofen.EvnofenTestCase;
import com.evnofen.R;
import com.evnofen.api.Api;
import com.evnofen.model.EvnofenOAuthResponse;
import com.evnofen.model.User;
import com.evnofen.util.HttpMethodType;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SpotActivityTest extends EvnofenTestCase {

    /**
     * Reads spot 3's like count from the server, at `resources.likes.count`.
     */
    private int likes() throws Exception {
        return get("/spots/3").getJSONObject("spot").getJSONObject("resources").getJSONObject("likes").getInt("count");
    }

    /** Creates a list named so from the selector's "new list" button. */
    private void createList(SpotActivity a, String name) throws Exception {
        // The selector must be open before its "new list" button can be found in the latest
        // dialog.
        listSelector(a);
        ShadowDialog.getLatestDialog().findViewById(R.id.modal_list_selector_button_new_list).performClick();
        Dialog create = ShadowDialog.getLatestDialog();
        View confirm = create.findViewById(R.id.modal_create_list_edit_button_confirm);
        // Confirm is disabled while the name is empty.
        assertFalse(confirm.isEnabled());
        ((EditText) create.findViewById(R.id.modal_create_list_edit_text_name)).setText(name);
        confirm.performClick();
    }

    /** Taps the row or button of the screen that shows this text. */
    private static void tap(Activity a, String text) {
        // The view holding the text is often a label inside a clickable row, so the walk climbs to
        // the nearest ancestor with a click listener. The text must exist and must sit inside a
        // clickable view; otherwise the lookup or the climb fails with an exception.
        View v = find(a.getWindow().getDecorView(), text);
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /**
     * Depth-first search in child order; returns the first `TextView` whose whole text equals
     * `text`, or null if none does.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Job 10: like, add to a list, create a list and check in, each reaching the server. */
    @Test
    public void spotScreenLikesListsAndChecksIn() throws Exception {
        logIn("alice", "secret");
        // The location is close to spot 3, so the check-in below is allowed; the next test uses a
        // point far away.
        setLocation(38.71, -9.14);
        SpotActivity a = openSpot(3);
        final View like = a.findViewById(R.id.like_button);
        like.performClick();
        // The like button is unclickable while its request runs. The first click brings the count
        // to 1 and the second back to 0.
        waitFor(false, () -> like.isClickable() && likes() == 1);
        like.performClick();
        waitFor(false, () -> likes() == 0);

        ListView lists = listSelector(a);
        assertEquals("Coffee stops", lists.getItemAtPosition(0).toString());
        shadowOf(lists).performItemClick(0);
        // Row 0, "Coffee stops", is list 1, so that list's spots must now include this one.
        waitFor(false, () -> get("/lists/1/spots").toString().contains("Old Town Tavern"));

        createList(a, "Taverns");
        // The created list is expected at `/lists/4`, already holding this spot.
        waitFor(false, () -> get("/users/1/lists").toString().contains("Taverns") && get("/lists/4/spots").toString().contains("Old Town Tavern"));

        a.findViewById(R.id.detail_spot_im_here_button).performClick();
        Intent checkIn = shadowOf(a).getNextStartedActivityForResult().intent;
        Activity who = Robolectric.buildActivity(WhoAreYouWithActivity.class, checkIn).setup().get();
        who.findViewById(R.id.bl_add_friends_button_next).performClick();
        waitFor(false, who::isFinishing);
        // The check-in screen's result is passed back to the spot screen, which then opens the new
        // story.
        shadowOf(a).receiveResult(checkIn, shadowOf(who).getResultCode(), shadowOf(who).getResultIntent());
        // The new story opens, and the button now leads to it.
        String story = shadowOf(a).getNextStartedActivity().getStringExtra("STORY_ID");
        assertTrue(get(story).toString().contains("Old Town Tavern"));
        // After the check-in, the button's label switches to showing the story.
        assertEquals(a.getString(R.string.show_story), ((TextView) a.findViewById(R.id.detail_spot_im_here_button)).getText().toString());
    }

    /** Logged out, I'm here asks to join instead of checking in; logged in but far away, it says so. */
    @Test
    public void imHereAsksToJoinThenSaysTooFar() throws Exception {
        setLocation(41.15, -8.61);
        SpotActivity a = openSpot(3);
        View here = a.findViewById(R.id.detail_spot_im_here_button);
        // Logged out, the button shows the join dialog and starts nothing.
        here.performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.join_signin_button));
        assertNull(shadowOf(a).getNextStartedActivity());

        logIn("alice", "secret");
        assertFalse(here.isEnabled());
        // `performClick` calls the listener even on a disabled view, so the too-far message can be
        // checked.
        here.performClick();
        assertEquals(a.getString(R.string.too_far_away_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /** With a session the server no longer takes, adding to a list and creating one add nothing; the refusal shows. */
    @Test
    public void refusedListChangesAddNothing() throws Exception {
        logIn("alice", "secret");
        SpotActivity a = openSpot(3);
        // Replaces the stored token with one the server refuses, after the spot screen has already
        // loaded.
        app.getPreferences().setEvnofenOAuth(EvnofenOAuthResponse.fromJSON(new JSONObject("{access_token: expired}")));
        shadowOf(listSelector(a)).performItemClick(0);
        createList(a, "Taverns");
        // Tasks run one at a time, so the add is done once the new list's refusal shows.
        waitFor(false, () -> "Log in to do this".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        // No toast was shown for either refused change.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(get("/lists/1/spots").toString().contains("Old Town Tavern"));
        assertFalse(get("/users/1/lists").toString().contains("Taverns"));
    }

    /** Job 9: the stories row lists the spot's stories a page at a time; refresh reloads them; a row opens its story. */
    @Test
    @Config(qualifiers = "h2000dp")
    public void storiesRowPagesTheSpotsStories() throws Exception {
        logIn("alice", "secret");
        // Adds 5 stories to spot 1 on top of the one it already has, which is enough to need a
        // second page.
        for (int i = 0; i < 5; i++) {
            Api.executeApi(app, HttpMethodType.POST, "/stories", new BasicNameValuePair("spot_url", "/spots/1"));
        }
        SpotActivity a = openSpot(1);
        tap(a, a.getString(R.string.stories));
        final StoryListActivity stories = Robolectric.buildActivity(StoryListActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        // The oldest story is on the second page.
        waitFor(false, () -> screenText(stories).contains("Bob and Alice at Harbor Cafe"));
        stories.getRefreshButton().performClick();
        // The refresh must have finished and every page must be loaded before the rows are
        // counted.
        waitFor(false, () -> stories.getRefreshButton().getNumTasksRefreshing() == 0 && !stories.hasNextPage());
        ListView list = (ListView) stories.findViewById(R.id.list_view);
        // 5 new stories plus the existing one make 6 rows. Row 5, the last, is the oldest story.
        assertEquals(6, list.getCount());
        shadowOf(list).performItemClick(5);
        assertTrue(get(shadowOf(stories).getNextStartedActivity().getStringExtra("STORY_ID")).toString().contains("Great coffee here"));
    }

    /** Job 12: the highlight field opens the add screen; a type is picked, the highlight posted and shown on the spot. */
    @Test
    public void highlightFieldAddsAHighlight() throws Exception {
        logIn("alice", "secret");
        final SpotActivity a = openSpot(3);
        // Focusing the highlight field starts the add-highlight screen for a result instead of
        // accepting typing.
        a.findViewById(R.id.layout_spot_detail_edit_text_highlight).requestFocus();
        Intent add = shadowOf(a).getNextStartedActivityForResult().intent;
        AddHighlightActivity h = Robolectric.buildActivity(AddHighlightActivity.class, add).setup().get();
        h.findViewById(R.id.layout_add_highlight_button_comment_as_highlight).performClick();
        Intent pick = shadowOf(h).getNextStartedActivityForResult().intent;
        Activity types = Robolectric.buildActivity(PickHighlightTypeActivity.class, pick).setup().get();
        final ListView list = (ListView) types.findViewById(R.id.list_view);
        // Waits until all four highlight types have loaded, then picks the one at position 2.
        waitFor(false, () -> list.getCount() == 4);
        shadowOf(list).performItemClick(2);
        shadowOf(h).receiveResult(pick, shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());

        // An empty comment is not posted, not even from the keyboard.
        EditText comment = (EditText) h.findViewById(R.id.layout_add_highlight_edit_text);
        assertFalse(h.findViewById(R.id.layout_add_highlight_button_post).isEnabled());
        // The keyboard's done action on an empty comment must not post anything or show any
        // dialog.
        comment.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertNull(ShadowDialog.getLatestDialog());

        comment.setText("The long table");
        h.findViewById(R.id.layout_add_highlight_button_post).performClick();
        waitFor(false, h::isFinishing);
        shadowOf(a).receiveResult(add, shadowOf(h).getResultCode(), shadowOf(h).getResultIntent());
        // The new highlight appears on the spot with its text, author and count shown in this
        // order.
        waitFor(false, () -> screenText(a).contains("The long table\nAlice Archer\n1\nGreat view"));
    }

    /** Job 13: a highlight type button lists the spot's highlights of that type; a row opens its author. */
    @Test
    public void highlightTypeButtonListsHighlights() throws Exception {
        // Runs logged out; listing highlights needs no session.
        SpotActivity a = openSpot(1);
        tap(a, "Must try");
        final Activity highlights = Robolectric.buildActivity(HighlightSummaryListActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        waitFor(false, () -> screenText(highlights).contains("Order the custard tart.\nBob Baker"));
        // The row at position 1 is Bob's highlight, and it opens his passport with a `User` extra.
        shadowOf((ListView) highlights.findViewById(R.id.list_view)).performItemClick(1);
        Intent user = shadowOf(highlights).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), user.getComponent().getClassName());
        assertEquals("Bob Baker", ((User) user.getSerializableExtra("USER")).getName());
    }
}
