package com.evnofen.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnofen.R;
import com.evnofen.api.Api;
import com.evnofen.api.CacheStrategy;
import com.evnofen.model.Photo;
import com.evnofen.model.Spot;
import com.evnofen.model.User;
import com.evnofen.util.HttpMethodType;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Collections;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PhotoViewTest extends StoryTestCase {

    /** A spot's photo strip opens the gallery at the photo tapped; a tap shows whose spot it is, and that row opens the story. */
    @Test
    public void galleryFromTheSpotStrip() throws Exception {
        logIn("alice", "secret");
        String key = uploadAvatar();
        Api.executeApi(app, HttpMethodType.POST, "/stories/3/photos", new BasicNameValuePair("photo_key", key));
        Intent open = new Intent(app, SpotActivity.class).putExtra("SPOT", Spot.fromJson(get("/spots/1").getJSONObject("spot")));
        final Gallery strip = (Gallery) Robolectric.buildActivity(SpotActivity.class, open).setup().get().findViewById(R.id.detail_photo_gallery);
        waitFor(false, () -> strip.getCount() > 0 && strip.getItemAtPosition(0) instanceof Photo);
        strip.performItemClick(strip.getChildAt(0), 0, 0);
        Intent gallery = shadowOf((Activity) strip.getContext()).getNextStartedActivity();
        final Activity photos = Robolectric.buildActivity(PhotoViewActivity.class, gallery).setup().get();
        final Gallery big = (Gallery) photos.findViewById(R.id.detail_photo_gallery);
        waitFor(false, () -> big.getCount() > 0 && big.getItemAtPosition(0) instanceof Photo);
        big.performItemClick(big.getChildAt(0), 0, 0);
        assertEquals("Harbor Cafe", ((TextView) photos.findViewById(R.id.row_photo_first_line)).getText().toString());
        photos.findViewById(R.id.row_photo_container).performClick();
        assertEquals("/stories/3", shadowOf(photos).getNextStartedActivity().getStringExtra("STORY_ID"));
    }

    /** Her passport's picture opens large. */
    @Test
    public void largePhotoFromThePassport() throws Exception {
        logIn("alice", "secret");
        uploadAvatar();
        Intent open = new Intent(app, UserActivity.class).putExtra("USER", User.fromJSON(get("/users/me").getJSONObject("user")));
        Activity passport = Robolectric.buildActivity(UserActivity.class, open).setup().get();
        passport.findViewById(R.id.layout_user_detail_photo_frame).performClick();
        Intent large = shadowOf(passport).getNextStartedActivity();
        assertTrue(large.getStringExtra("LARGE_PHOTO_URL").contains("/uploads/avatar-"));
        final ImageView image = (ImageView) Robolectric.buildActivity(LargePhotoViewActivity.class, large).setup().get().findViewById(R.id.gallery_image);
        waitFor(false, () -> image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 64);
    }

    /** Her picture, uploaded as the passport does; the server keeps it under the returned key. */
    private String uploadAvatar() throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        String image = Api.executeApi(app, HttpMethodType.MULTIPART_POST, "/users/me", null, CacheStrategy.IGNORE_CACHE_STRATEGY,
                Collections.singletonMap("OPTION_CUSTOM_BODY", jpeg.toByteArray())).getResponseJson().getString("large_image_url");
        return image.substring(image.lastIndexOf('/') + 1);
    }
}
