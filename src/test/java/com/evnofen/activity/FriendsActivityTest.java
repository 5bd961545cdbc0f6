/*
 * Checks the activity tab. The guide screen's header button leads to the friends screen, whose
 * feed sync must show the followed users' stories with the current story above them. A photo
 * posted first must show in its row, cropped to height, and tapping the current story must open
 * its detail.
 */
package com.evnofen.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;

import com.evnofen.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FriendsActivityTest extends StoryTestCase {

    /** The nav bar's activity tab: the feed sync brings in the friends' stories with their photos, topped by the story alice is in. */
    @Test
    @Config(qualifiers = "h1000dp")
    public void activityTabShowsTheFeedAndTheCurrentStory() throws Exception {
        logIn("alice", "secret");
        // Posts a photo to the story whose id the current-story tap is checked against at the end.
        postPhoto("/stories/3");
        Activity home = Robolectric.buildActivity(GuideActivity.class).setup().get();
        home.findViewById(R.id.bl_button_header_button_activity).performClick();
        // Builds the friends screen from the intent the header button started, so it gets the same
        // extras.
        final Activity friends = Robolectric.buildActivity(FriendsActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // Keeps syncing until alice's own story text shows, which means the feed has loaded.
        syncUntil(() -> screenText(friends).contains("Alice at Old Town Tavern"));
        String screen = screenText(friends);
        // bob's story with her, 2 hours old, is current; dave's, whom she doesn't follow, stays out.
        assertTrue(screen, screen.contains("Harbor Cafe\nwith 1 other person\n") && screen.contains("Bob and Alice at Harbor Cafe"));
        assertFalse(screen, screen.contains("Bridge Cellar"));
        ImageView photo = friends.findViewById(R.id.list_view).findViewById(R.id.row_photo_image_view);
        // Her photo's row shows the photo, cropped to the feed's matchbox height.
        waitFor(false, () -> photo.getDrawable() instanceof TransitionDrawable
                && ((BitmapDrawable) ((TransitionDrawable) photo.getDrawable()).getDrawable(1)).getBitmap().getHeight() == 80);
        friends.findViewById(R.id.bl_row_current_story).performClick();
        Intent detail = shadowOf(friends).getNextStartedActivity();
        // The current story's tap passes its path as the STORY_ID extra.
        assertEquals("/stories/3", detail.getStringExtra("STORY_ID"));
    }
}
