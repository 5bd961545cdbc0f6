/*
 * Exercises the story detail screen, opened by story path. Commenting and liking are checked on
 * the server's copy of the story. Removing oneself through the who-are-you-with screen is checked
 * both on the server and on the screen. A logged-out visit is checked for what it hides and
 * refuses. removeMe hands the tagging screen's result back to the detail screen itself, because
 * the two activities are built separately.
 */
package com.evnofen.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.evnofen.R;
import com.evnofen.service.StoryHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StoryDetailTest extends StoryTestCase {

    /**
     * The story path, such as /stories/3, is both the extra the screen loads and the path the
     * tests read the server's copy from.
     */
    private Activity open(String storyId) {
        return Robolectric.buildActivity(StoryDetailActivity.class, new Intent(app, StoryDetailActivity.class).putExtra("STORY_ID", storyId)).setup().get();
    }

    /** A story of hers: her comment shows and reaches the server; like sends her like. */
    @Test
    public void commentAndLike() throws Exception {
        logIn("alice", "secret");
        final Activity detail = open("/stories/3");
        waitFor(false, () -> screenText(detail).contains("Great coffee here"));
        EditText comment = (EditText) detail.findViewById(R.id.layout_add_highlight_edit_text);
        // The field is focused before its text is set, as when a user types into it. The comment
        // button then sends that text.
        comment.requestFocus();
        comment.setText("On my way");
        detail.findViewById(R.id.bl_story_detail_comment_button).performClick();
        waitFor(false, () -> screenText(detail).contains("On my way"));
        final ListView list = (ListView) detail.findViewById(R.id.list_view);
        // The like button used is the one inside list row 0.
        list.getChildAt(0).findViewById(R.id.like_button).performClick();
        // Both waits poll the server. The like shows as likes.for_me.liked. The comment becomes
        // the story's second activity, so the check reads index 1.
        waitFor(false, () -> get("/stories/3").getJSONObject("story").getJSONObject("resources").getJSONObject("likes").getJSONObject("for_me").getBoolean("liked"));
        waitFor(false, () -> get("/stories/3").getJSONObject("story").getJSONArray("activities").length() == 2);
        assertEquals("On my way", get("/stories/3").getJSONObject("story").getJSONArray("activities").getJSONObject(1).getString("message"));
    }

    /** "+" on her story, remove me, confirm: she leaves the story on the server and its screen shows who is left. */
    @Test
    public void removeMyTag() throws Exception {
        logIn("alice", "secret");
        final Activity detail = open("/stories/3");
        removeMe(detail);
        // One user left on the server means only she was removed. The screen's title then names
        // the remaining user.
        assertEquals(1, get("/stories/3").getJSONObject("story").getJSONArray("users").length());
        waitFor(false, () -> screenText(detail).contains("Bob at Harbor Cafe"));
    }

    /** Leaving a story she is alone in leaves it with no users: it is dropped here and its screen closes. */
    @Test
    public void storyWithNoUsersCloses() throws Exception {
        logIn("alice", "secret");
        final Activity detail = open("/stories/1");
        removeMe(detail);
        // Removing the last user finishes the screen and drops the local copy, so StoryHelper
        // returns null for the path.
        assertTrue(detail.isFinishing());
        assertNull(StoryHelper.getStory(app, "/stories/1"));
    }

    /** Logged out, a story reads but offers no comment bar, and "+" asks her to join instead of tagging. */
    @Test
    public void loggedOutCannotComment() throws Exception {
        final Activity detail = open("/stories/3");
        waitFor(false, () -> screenText(detail).contains("Great coffee here"));
        // GONE, not INVISIBLE, so the bar takes no space on the screen.
        assertEquals(View.GONE, detail.findViewById(R.id.layout_story_detail_comment_or_photo_bar).getVisibility());
        detail.findViewById(R.id.bl_story_detail_avatar_add).performClick();
        // No activity is started from the "+" button. A dialog is shown in its place.
        assertNull(shadowOf(detail).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Shared by both removal tests. It returns only after the tagging screen has finished and its
     * result has been delivered to the detail screen.
     */
    private void removeMe(final Activity detail) throws Exception {
        // The wait covers the story's load, so the click is made only once "+" is visible.
        waitFor(false, () -> detail.findViewById(R.id.bl_story_detail_avatar_add).isShown());
        detail.findViewById(R.id.bl_story_detail_avatar_add).performClick();
        ShadowActivity.IntentForResult users = shadowOf(detail).getNextStartedActivityForResult();
        final Activity who = Robolectric.buildActivity(WhoAreYouWithActivity.class, users.intent).setup().get();
        who.findViewById(R.id.row_who_are_you_with_remove).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(false, who::isFinishing);
        // The result code and intent that the tagging screen set are delivered to the detail
        // screen as if the system returned them. This is what makes the detail screen refresh or
        // close.
        shadowOf(detail).receiveResult(users.intent, shadowOf(who).getResultCode(), shadowOf(who).getResultIntent());
    }
}
