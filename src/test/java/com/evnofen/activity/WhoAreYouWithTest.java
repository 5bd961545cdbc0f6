/*
 * Tests the who-are-you-with screen in its two uses: creating a story at a chosen spot, and
 * tagging a friend onto an existing story from the detail screen. Both use syncUntil to wait until
 * taggable friends have synced. Both then pick a friend from the autocomplete suggestions. The
 * first test also checks that the detail screen rebuilds its list adapter when the story-created
 * broadcast arrives.
 */
package com.evnofen.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;

import com.evnofen.R;
import com.evnofen.model.Spot;
import com.evnofen.provider.TaggableFriendsProvider;
import com.evnofen.service.StoryHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WhoAreYouWithTest extends StoryTestCase {

    /** A spot picked: pick a synced friend from the suggestions, Next creates the story on the server and hands back its screen. */
    @Test
    public void tagAFriendAndCreateTheStory() throws Exception {
        logIn("alice", "secret");
        // The screen is started with a SPOT extra and no story id, which leads to a new story when
        // Next is tapped.
        Intent intent = new Intent(app, WhoAreYouWithActivity.class).putExtra("SPOT", Spot.fromJson(get("/spots/2").getJSONObject("spot")));
        final Activity who = Robolectric.buildActivity(WhoAreYouWithActivity.class, intent).setup().get();
        // Suggestions are drawn from the taggable friends, so the pick must wait for the sync that
        // syncUntil drives.
        syncUntil(() -> TaggableFriendsProvider.getInstance(app).getNumberTaggableFriends() > 0);
        pick(who, "Bo");
        assertTrue(screenText(who).contains("Bob Baker"));
        who.findViewById(R.id.bl_add_friends_button_next).performClick();
        waitFor(false, who::isFinishing);

        Intent result = shadowOf(who).getResultIntent();
        assertEquals(StoryDetailActivity.class.getName(), result.getComponent().getClassName());
        // The result intent names the detail screen and carries the new story's path in STORY_ID.
        // That path is then read back from the server.
        JSONObject story = get(result.getStringExtra("STORY_ID")).getJSONObject("story");
        assertEquals("Blue Tile Coffee", story.getJSONObject("spot").getString("name"));
        // The test expects the tagged friend at index 1 of the story's users.
        assertEquals("Bob", story.getJSONArray("users").getJSONObject(1).getString("first_name"));

        // Its screen opens from the stored story; the app's created-story broadcast, delivered there, rebinds it.
        final Activity detail = Robolectric.buildActivity(StoryDetailActivity.class, result).setup().get();
        assertTrue(screenText(detail).contains("Alice and Bob at Blue Tile Coffee"));
        // The last story-created broadcast sent so far is kept, to be sent again directly below.
        Intent created = null;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if (StoryHelper.BROADCAST_EVENT_STORY_CREATED.equals(sent.getAction())) created = sent;
        }
        ListView list = (ListView) detail.findViewById(R.id.list_view);
        // The adapter is kept so its identity can be compared after the broadcast.
        Object shown = list.getAdapter();
        app.sendBroadcast(created);
        // Idling the main looper runs the broadcast's receivers before the check.
        shadowOf(Looper.getMainLooper()).idle();
        // A different adapter object shows that the list was rebound.
        assertNotSame(shown, list.getAdapter());
    }

    /** "+" on the story she is alone in: the friend she picks is tagged onto it on the server. */
    @Test
    public void tagAFriendOntoHerStory() throws Exception {
        logIn("alice", "secret");
        final Activity detail = Robolectric.buildActivity(StoryDetailActivity.class,
                new Intent(app, StoryDetailActivity.class).putExtra("STORY_ID", "/stories/1")).setup().get();
        // One wait covers two conditions: the friends have synced, and "+" is shown, which follows
        // the story's load.
        syncUntil(() -> TaggableFriendsProvider.getInstance(app).getNumberTaggableFriends() > 0 && detail.findViewById(R.id.bl_story_detail_avatar_add).isShown());
        detail.findViewById(R.id.bl_story_detail_avatar_add).performClick();
        final Activity who = Robolectric.buildActivity(WhoAreYouWithActivity.class, shadowOf(detail).getNextStartedActivityForResult().intent).setup().get();
        pick(who, "Bo");
        who.findViewById(R.id.bl_add_friends_button_next).performClick();
        waitFor(false, who::isFinishing);
        // Two users on the server means the friend was added to the story she was alone in.
        assertEquals(2, get("/stories/1").getJSONObject("story").getJSONArray("users").length());
    }

    /** Types into the friends field and taps the first suggestion. */
    private void pick(Activity who, String typed) throws Exception {
        final MultiAutoCompleteTextView friends = (MultiAutoCompleteTextView) who.findViewById(R.id.add_friends_auto_complete);
        friends.requestFocus();
        // append adds to any text already there rather than replacing it.
        friends.append(typed);
        waitFor(false, () -> friends.getAdapter().getCount() > 0);
        // The dropdown is forced open so the popup's list exists to be clicked.
        friends.showDropDown();
        ListView suggestions = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        // The row view for position 0 is built straight from the adapter, because the popup list
        // may have no laid-out children.
        suggestions.performItemClick(suggestions.getAdapter().getView(0, null, suggestions), 0, 0);
    }
}
