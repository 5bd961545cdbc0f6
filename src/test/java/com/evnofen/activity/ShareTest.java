/*
 * Tests sharing to Facebook, Twitter and Foursquare from the story and photo share screens. A
 * service toggle that is not connected starts that service's connect flow. Foursquare connects
 * through an OAuth page in a WebView, whose redirect the test replays by hand. Twitter connects
 * through a username and password screen. After each flow, the toggle must show selected and the
 * server's `can_post_to_*` flag must agree. The post button is enabled only while a service is
 * selected and the text fits.
 */
package com.evnofen.activity;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.evnofen.R;
import com.evnofen.api.Api;
import com.evnofen.api.CacheStrategy;
import com.evnofen.util.DialogUtil;
import com.evnofen.util.HttpMethodType;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShareTest extends UserScreenTestCase {

    /** The story's share button, shown to a member of the story, opens the share screen. */
    private ActivityController<StoryShareActivity> storyShare() throws Exception {
        StoryDetailActivity story = open(StoryDetailActivity.class, new Intent(app, StoryDetailActivity.class).putExtra("STORY_ID", "/stories/3"));
        // A one-element array lets the lambda keep the view it found; a local captured by a lambda
        // must be effectively final.
        View[] share = {null};
        // The share button is looked up across the whole window, and its wait holds until it is
        // both present and shown.
        waitFor(false, () -> (share[0] = story.getWindow().getDecorView().findViewById(R.id.bl_story_detail_share_button)) != null
                && share[0].isShown());
        share[0].performClick();
        return Robolectric.buildActivity(StoryShareActivity.class, shadowOf(story).getNextStartedActivity()).setup();
    }

    /** What the Foursquare sign-in page in the WebView ends on: the server's redirect back to the app. */
    private String signInRedirect(FoursquareOAuthWebActivity signIn) throws Exception {
        // The WebView is not driven by a real browser here, so the page's URL is fetched directly.
        String page = shadowOf((WebView) signIn.findViewById(R.id.webview)).getLastLoadedUrl();
        HttpURLConnection c = (HttpURLConnection) new URL(page).openConnection();
        // With redirects off, the server's reply to the sign-in page is the redirect itself, and
        // its `Location` header is the URL the WebView would be sent to. The header is null if
        // there is no redirect.
        c.setInstanceFollowRedirects(false);
        return c.getHeaderField("Location");
    }

    private JSONObject me() throws Exception {
        return get("/users/me").getJSONObject("user");
    }

    /** Share a story to Facebook, Twitter and Foursquare, each connected from its toggle on the way. */
    @Test
    public void shareStoryToEveryService() throws Exception {
        logIn("alice", "secret");
        ActivityController<StoryShareActivity> controller = storyShare();
        StoryShareActivity share = controller.get();
        View post = share.findViewById(R.id.share_post_button);
        // No service is selected yet, so posting is disabled.
        assertFalse(post.isEnabled());

        share.findViewById(R.id.share_button_facebook).performClick();
        // Facebook becomes selected without a separate sign-in screen.
        waitFor(false, () -> share.findViewById(R.id.share_button_facebook).isSelected());

        share.findViewById(R.id.share_button_foursquare).performClick();
        // Foursquare's connect page is started for a result, which is passed back to the share
        // screen further down.
        Intent page = shadowOf(share).getNextStartedActivityForResult().intent;
        FoursquareOAuthWebActivity signIn = open(FoursquareOAuthWebActivity.class, page);
        WebView web = (WebView) signIn.findViewById(R.id.webview);
        // The WebView client must intercept the app redirect and return true, so the sign-in
        // activity can finish with a result.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, signInRedirect(signIn)));
        // Forwards the sign-in activity's result code and data to the share screen, as the
        // framework would.
        shadowOf(share).receiveResult(page, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
        waitFor(false, () -> share.findViewById(R.id.share_button_foursquare).isSelected());

        share.findViewById(R.id.share_button_twitter).performClick();
        // Twitter's connect screen is started without a result; the share screen learns of the
        // connection only when it resumes.
        ThirdPartyAuthActivity twitter = open(ThirdPartyAuthActivity.class, shadowOf(share).getNextStartedActivity());
        ((EditText) twitter.findViewById(R.id.third_party_auth_edittext_username)).setText("alice");
        ((EditText) twitter.findViewById(R.id.third_party_auth_edittext_password)).setText("secret");
        twitter.findViewById(R.id.third_party_auth_connect_button).performClick();
        waitFor(false, twitter::isFinishing);
        // Pausing and resuming the share screen is what makes it re-read which services are
        // connected.
        controller.pause().resume();
        assertTrue(share.findViewById(R.id.share_button_twitter).isSelected());

        JSONObject me = me();
        // All three `can_post_to_*` flags must now be true on the server.
        assertTrue(me.getBoolean("can_post_to_facebook") && me.getBoolean("can_post_to_foursquare") && me.getBoolean("can_post_to_twitter"));
        ((EditText) share.findViewById(R.id.share_edit_text)).setText("Great coffee");
        post.performClick();
        // A successful post finishes the share screen and shows the toast.
        waitFor(false, share::isFinishing);
        assertEquals("Share successful", ShadowToast.getTextOfLatestToast());
    }

    /** A photo of one's own in a story: its share button opens the photo's share screen, which posts to Facebook. */
    @Test
    public void sharePhotoToFacebook() throws Exception {
        logIn("alice", "secret");
        // The `nanoTime` suffix gives each run its own file name in the stub server's upload
        // folder.
        String key = "share-test-" + System.nanoTime() + ".jpg";
        // Writes a 40×30 JPEG straight into the stub server's upload folder, then posts its key to
        // story 3 so that the story has a photo alice owns.
        try (FileOutputStream out = new FileOutputStream(new File(System.getProperty("java.io.tmpdir"), "stubserver-uploads/" + key))) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Api.executeApi(app, HttpMethodType.POST, "/stories/3/photos", new NameValuePair[]{new BasicNameValuePair("photo_key", key)},
                CacheStrategy.IGNORE_CACHE_STRATEGY, null);
        StoryDetailActivity story = open(StoryDetailActivity.class, new Intent(app, StoryDetailActivity.class).putExtra("STORY_ID", "/stories/3"));
        View[] button = {null};
        waitFor(false, () -> (button[0] = story.getWindow().getDecorView().findViewById(R.id.row_photo_image_share_button)) != null
                && button[0].isShown());
        button[0].performClick();
        PhotoShareActivity share = next(story);
        // The photo share screen does not offer Foursquare.
        assertFalse(share.findViewById(R.id.share_button_foursquare).isShown());
        share.findViewById(R.id.share_button_facebook).performClick();
        // Selecting Facebook is enough to enable posting.
        waitFor(false, () -> share.findViewById(R.id.share_post_button).isEnabled());
        share.findViewById(R.id.share_post_button).performClick();
        waitFor(false, share::isFinishing);
        assertEquals("Share successful", ShadowToast.getTextOfLatestToast());
    }

    /** Twitter's length limit holds the post back; a long press disconnects; a refused Foursquare sign-in connects nothing. */
    @Test
    public void twitterLimitDisconnectAndRefusedFoursquare() throws Exception {
        logIn("alice", "secret");
        // Connects Twitter on the server beforehand, so that the toggle selects at once without a
        // sign-in screen.
        Api.executeApi(app, HttpMethodType.POST, "/users/1/set_service_credentials", new NameValuePair[]{
                new BasicNameValuePair("service", "twitter"), new BasicNameValuePair("token", "tw-1")}, CacheStrategy.IGNORE_CACHE_STRATEGY, null);
        // Logs in again after the server change, before the share screen opens.
        logIn("alice", "secret");
        StoryShareActivity share = storyShare().get();
        View twitter = share.findViewById(R.id.share_button_twitter), post = share.findViewById(R.id.share_post_button);
        twitter.performClick();
        assertTrue(twitter.isSelected() && post.isEnabled());
        EditText text = (EditText) share.findViewById(R.id.share_edit_text);
        // A string of 109 'x' characters, made by filling a 109-char array of '\0' and replacing
        // them, is too long for Twitter and disables posting. "short" enables it again.
        text.setText(new String(new char[109]).replace('\0', 'x'));
        assertFalse(post.isEnabled());
        text.setText("short");
        assertTrue(post.isEnabled());

        twitter.performLongClick();
        ((AlertDialog) shadowOf(share).getDialogById(DialogUtil.DIALOG_DISCONNECT_SERVICE)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(false, () -> !twitter.isSelected());
        assertFalse(me().getBoolean("can_post_to_twitter"));

        share.findViewById(R.id.share_button_foursquare).performClick();
        Intent page = shadowOf(share).getNextStartedActivityForResult().intent;
        FoursquareOAuthWebActivity signIn = open(FoursquareOAuthWebActivity.class, page);
        WebView web = (WebView) signIn.findViewById(R.id.webview);
        // Replays the app redirect carrying `error=access_denied`, as if the user had refused
        // Foursquare's access on its page.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "evnofen://shareoptions/foursquare?error=access_denied");
        assertTrue(signIn.isFinishing());
        shadowOf(share).receiveResult(page, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
        // The refused result reaches the share screen as a failure toast, and the server's
        // Foursquare flag stays false.
        assertEquals("Failed to authenticate with Foursquare", ShadowToast.getTextOfLatestToast());
        assertFalse(me().getBoolean("can_post_to_foursquare"));
    }
}
