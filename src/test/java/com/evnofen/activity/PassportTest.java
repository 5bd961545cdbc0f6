/*
 * Tests the user passport screen against the stub server: the signed-in user's own passport,
 * another user's passport, and the follow, block, pin and pending-follower actions they offer.
 * Every UI action is checked twice. `waitFor` first waits for the screen to change, then the
 * server's JSON is read back through `get`. `ownPassport` is the shared entry point; it logs in as
 * alice and opens the passport from the home screen's nav bar. `followState` reads how the
 * logged-in user relates to user 2. Several tests log in as another user first to arrange server
 * state, then log back in as alice.
 */
package com.evnofen.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evnofen.R;
import com.evnofen.api.Api;
import com.evnofen.api.CacheStrategy;
import com.evnofen.model.User;
import com.evnofen.util.DialogUtil;
import com.evnofen.util.HttpMethodType;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PassportTest extends UserScreenTestCase {

    /** The signed-in user's passport from the nav bar's passport tab, once fetched. */
    private UserActivity ownPassport() throws Exception {
        logIn("alice", "secret");
        GuideActivity home = open(GuideActivity.class, null);
        home.findViewById(R.id.button_action_passport).performClick();
        UserActivity passport = next(home);
        // The passport is ready only once this text has loaded; later lookups on the screen depend
        // on that.
        waitFor(false, () -> screenText(passport).contains("Coffee first."));
        return passport;
    }

    /**
     * Reads `followed_by_me_state` for user 2, which the server reports from the point of view of
     * whoever is logged in at the time.
     */
    private String followState() throws Exception {
        return get("/users/2").getJSONObject("user").getString("followed_by_me_state");
    }

    /** Own passport: name and counts shown; a picture from the gallery is uploaded and held by the server. */
    @Test
    public void ownPassportAndAvatarUpload() throws Exception {
        UserActivity passport = ownPassport();
        assertTrue(screenText(passport).contains("Alice Archer"));
        assertEquals("1", ((TextView) passport.findViewById(R.id.layout_user_detail_button_followers_count)).getText().toString());
        passport.findViewById(R.id.layout_user_detail_photo_button).performClick();
        AlertDialog source = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 of the photo-source dialog is the one that starts a gallery pick.
        shadowOf(source).clickOnItem(1);
        Intent pick = shadowOf(passport).getNextStartedActivityForResult().intent;
        // Writes an 80×60 JPEG into the cache dir so the picked `Uri` points at a real, decodable
        // image.
        File picture = new File(app.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Delivers the pick result directly to the passport, as if the gallery had returned that
        // file.
        shadowOf(passport).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // Succeeds once the server stores an uploaded avatar path for the user.
        waitFor(false, () -> get("/users/me").getJSONObject("user").getString("image_url").contains("/uploads/avatar-"));
    }

    /** Another user's passport, from the own one's followers list: unfollow, follow, block and unblock. */
    @Test
    public void followAndBlockAnotherUser() throws Exception {
        UserActivity own = ownPassport();
        own.findViewById(R.id.layout_user_detail_button_followers).performClick();
        UserListActivity followers = next(own);
        tapRow(followers, o -> o instanceof User && "Bob Baker".equals(((User) o).getName()));
        UserActivity bob = next(followers);
        TextView follow = (TextView) bob.findViewById(R.id.layout_user_detail_button_follow);
        // Waits for the profile to load before the follow button's text is read.
        waitFor(false, () -> screenText(bob).contains("Porto"));
        // Alice already follows user 2, so the button starts as "Unfollow". Each click then flips
        // both the label and the server state.
        assertEquals("Unfollow", follow.getText().toString());
        follow.performClick();
        waitFor(false, () -> "Follow".equals(follow.getText().toString()));
        assertEquals("not_following", followState());
        follow.performClick();
        waitFor(false, () -> "Unfollow".equals(follow.getText().toString()));
        assertEquals("following", followState());

        assertTrue(shadowOf(bob).clickMenuItem(R.id.menu_item_block_user));
        // Blocking hides the follow button entirely.
        waitFor(false, () -> follow.getVisibility() == View.GONE);
        assertEquals("blocking", followState());
        // A fresh `RoboMenu` is filled through `onCreateOptionsMenu` to prove the menu now offers
        // unblock instead of block.
        Menu menu = new RoboMenu(bob);
        bob.onCreateOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.menu_item_unblock_user) != null);
        shadowOf(bob).clickMenuItem(R.id.menu_item_unblock_user);
        waitFor(false, () -> follow.getVisibility() == View.VISIBLE);
        // Unblocking does not bring back the earlier follow; the state returns to `not_following`.
        assertEquals("not_following", followState());
    }

    /** The passport's rows: pins listed; pending followers approved and denied on the server. */
    @Test
    public void pinsAndPendingFollowers() throws Exception {
        logIn("carol", "carolpass");
        // As carol, a follow request is sent to user 1; it is expected to appear as a pending
        // follower once alice's passport is open.
        Api.executeApi(app, HttpMethodType.POST, "/users/1/follow", null, CacheStrategy.IGNORE_CACHE_STRATEGY, null);
        UserActivity own = ownPassport();
        ViewGroup rows = (ViewGroup) own.findViewById(R.id.layout_user_detail_container);
        // The container's rows are used by position: child 0 opens the pins list and child 1 the
        // pending followers.
        rows.getChildAt(0).performClick();
        PinListActivity pins = next(own);
        waitFor(false, () -> screenText(pins).contains("Explorer"));

        rows.getChildAt(1).performClick();
        PendingFollowersListActivity pending = next(own);
        waitFor(false, () -> screenText(pending).contains("Carol Chen"));
        row(pending, R.id.row_summary_first_line, "Dave Diaz").findViewById(R.id.row_friend_request_accept).performClick();
        waitFor(false, () -> !screenText(pending).contains("Dave"));
        row(pending, R.id.row_summary_first_line, "Carol Chen").findViewById(R.id.row_friend_request_deny).performClick();
        waitFor(false, () -> !screenText(pending).contains("Carol"));
        JSONObject me = get("/users/me").getJSONObject("user");
        // The passport had 1 follower at the start. Accepting Dave makes 2, denying Carol adds
        // none, and the pending count falls to 0.
        assertEquals(2, me.getInt("followers_count"));
        assertEquals(0, me.getInt("pending_count"));
    }

    /** Following someone who blocks you: the server's refusal is shown and the button stays "Follow". */
    @Test
    public void followRefusedByABlockingUser() throws Exception {
        logIn("bob", "bobpass");
        // As bob, user 1 is blocked, so alice's follow request below is refused by the server.
        Api.executeApi(app, HttpMethodType.POST, "/users/1/block", null, CacheStrategy.IGNORE_CACHE_STRATEGY, null);
        logIn("alice", "secret");
        // The `User` extra is parsed from the server's JSON while alice is logged in, so it
        // carries her view of user 2.
        Intent row = new Intent(app, UserActivity.class).putExtra("USER", User.fromJSON(get("/users/2").getJSONObject("user")));
        UserActivity bob = open(UserActivity.class, row);
        TextView follow = (TextView) bob.findViewById(R.id.layout_user_detail_button_follow);
        waitFor(false, () -> screenText(bob).contains("Porto"));
        follow.performClick();
        waitFor(false, () -> shadowOf(bob).getDialogById(DialogUtil.DIALOG_CUSTOM_ALERT) != null);
        // After the refusal the button must be usable again and still read "Follow".
        // `contentEquals` is used because `getText` returns a `CharSequence`.
        assertTrue(follow.isEnabled() && "Follow".contentEquals(follow.getText()));
        assertEquals("not_following", followState());
    }
}
