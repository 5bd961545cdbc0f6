/*
 * Tests the two photo viewers. In the first test, a spot's photo strip starts `PhotoViewActivity`,
 * and there a tapped photo shows the spot's name and opens the story it belongs to. In the second,
 * the passport picture starts `LargePhotoViewActivity`. Each screen is built from the intent the
 * previous one started, after `postPhoto` or `uploadPicture` has put an image on the server.
 * `waitFor` holds until the image data has loaded into the adapter or the view.
 */
package com.evnofen.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnofen.R;
import com.evnofen.model.Photo;
import com.evnofen.model.Spot;
import com.evnofen.model.User;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PhotoViewTest extends StoryTestCase {

    /** A spot's photo strip opens the gallery at the photo tapped; a tap shows whose spot it is, and that row opens the story. */
    @Test
    public void galleryFromTheSpotStrip() throws Exception {
        logIn("alice", "secret");
        // Adds a photo to story 3 so that spot 1's strip has at least one photo to show.
        postPhoto("/stories/3");
        Intent open = new Intent(app, SpotActivity.class).putExtra("SPOT", Spot.fromJson(get("/spots/1").getJSONObject("spot")));
        final Gallery strip = (Gallery) Robolectric.buildActivity(SpotActivity.class, open).setup().get().findViewById(R.id.detail_photo_gallery);
        // Waits until the strip's adapter holds a `Photo` at position 0, not just any item.
        waitFor(false, () -> strip.getCount() > 0 && strip.getItemAtPosition(0) instanceof Photo);
        strip.performItemClick(strip.getChildAt(0), 0, 0);
        // The strip's context is the `SpotActivity`, so that activity's started intent is the
        // gallery launch.
        Intent gallery = shadowOf((Activity) strip.getContext()).getNextStartedActivity();
        final Activity photos = Robolectric.buildActivity(PhotoViewActivity.class, gallery).setup().get();
        final Gallery big = (Gallery) photos.findViewById(R.id.detail_photo_gallery);
        waitFor(false, () -> big.getCount() > 0 && big.getItemAtPosition(0) instanceof Photo);
        big.performItemClick(big.getChildAt(0), 0, 0);
        // Tapping the large photo fills its caption row with the spot's name.
        assertEquals("Harbor Cafe", ((TextView) photos.findViewById(R.id.row_photo_first_line)).getText().toString());
        photos.findViewById(R.id.row_photo_container).performClick();
        // The caption row opens the story the photo was posted to, story 3, the same one used in
        // `postPhoto`.
        assertEquals("/stories/3", shadowOf(photos).getNextStartedActivity().getStringExtra("STORY_ID"));
    }

    /** Her passport's picture opens large. */
    @Test
    public void largePhotoFromThePassport() throws Exception {
        logIn("alice", "secret");
        // Uploads a picture first, so the user JSON fetched below carries an uploaded avatar URL.
        uploadPicture();
        Intent open = new Intent(app, UserActivity.class).putExtra("USER", User.fromJSON(get("/users/me").getJSONObject("user")));
        Activity passport = Robolectric.buildActivity(UserActivity.class, open).setup().get();
        passport.findViewById(R.id.layout_user_detail_photo_frame).performClick();
        Intent large = shadowOf(passport).getNextStartedActivity();
        assertTrue(large.getStringExtra("LARGE_PHOTO_URL").contains("/uploads/avatar-"));
        final ImageView image = (ImageView) Robolectric.buildActivity(LargePhotoViewActivity.class, large).setup().get().findViewById(R.id.gallery_image);
        // The wait ends only when the image has been decoded into a bitmap 320 pixels wide.
        waitFor(false, () -> image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 320);
    }
}
