/*
 * Tests the settings screen reached from the passport menu. Each checkbox change is sent to the
 * server, and the box is locked until the reply comes. When the save is refused, both the box and
 * the locally cached user settings return to their previous value.
 */
package com.evnofen.activity;

import android.content.Intent;
import android.widget.CheckBox;

import com.evnofen.R;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends UserScreenTestCase {

    /**
     * Reads the `settings` object of the logged-in user as the server now holds it.
     */
    private JSONObject serverSettings() throws Exception {
        return get("/users/me").getJSONObject("user").getJSONObject("settings");
    }

    /** Settings from the passport menu: a toggle is saved to the server; a refused save rolls back. */
    @Test
    public void toggleIsSavedOrRolledBack() throws Exception {
        logIn("alice", "secret");
        Intent intent = new Intent(app, UserActivity.class).putExtra("USER", app.getCurrentUserProvider().getUserView());
        UserActivity passport = open(UserActivity.class, intent);
        shadowOf(passport).clickMenuItem(R.id.menu_item_settings);
        SettingsActivity settings = next(passport);
        CheckBox follower = (CheckBox) settings.findViewById(R.id.layout_settings_checkbox_new_follower);
        assertTrue(follower.isChecked());
        follower.performClick();
        // The box stays unclickable while its save is in flight; it becomes clickable again when
        // the reply arrives.
        waitFor(false, follower::isClickable);
        // Both the box and the server's `m_follow_me` must now be false.
        assertFalse(follower.isChecked() || serverSettings().getBoolean("m_follow_me"));

        // The session ends: the server refuses the next change and the box and the user's settings go back.
        app.getPreferences().clearOAuthAndCredentials();
        CheckBox likes = (CheckBox) settings.findViewById(R.id.layout_settings_checkbox_story_likes);
        // The surrounding row is clicked, not the box, so this also checks that the row toggles
        // it.
        settings.findViewById(R.id.layout_settings_relative_layout_story_likes).performClick();
        // The box flips at once and locks while the refused request runs.
        assertFalse(likes.isChecked() || likes.isClickable());
        waitFor(false, likes::isClickable);
        // The refusal restores both the box and the value held by the current user provider.
        assertTrue(likes.isChecked() && app.getCurrentUserProvider().getSettings().isStoryLikes());
    }
}
