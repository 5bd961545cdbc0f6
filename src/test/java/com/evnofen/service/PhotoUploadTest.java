/*
 * Robolectric tests of taking a photo on a story. takePhoto opens the story detail screen, taps
 * its photo button, plays the camera by writing a JPEG and making the content resolver's entry for
 * the camera's output URI point at it, and then returns RESULT_OK. The first test waits until the
 * photo row shows its share button and checks that the server's story now ends with a photo
 * activity. The second removes the user from the story first and waits for the Retry state.
 */
package com.evnofen.service;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ListView;

import com.evnofen.R;
import com.evnofen.activity.StoryDetailActivity;
import com.evnofen.activity.StoryTestCase;
import com.evnofen.api.Api;
import com.evnofen.api.CacheStrategy;
import com.evnofen.model.SyncState;
import com.evnofen.provider.PhotoProvider;
import com.evnofen.util.HttpMethodType;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Collections;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class PhotoUploadTest extends StoryTestCase {

    /** Take photo on her story: the camera's JPEG goes through the upload form, the S3 store, the post and the status poll; the row ends complete. */
    @Test
    public void cameraPhotoIsUploadedAndPosted() throws Exception {
        logIn("alice", "secret");
        final ListView list = takePhoto();
        waitFor(true, () -> isShown(list, R.id.row_photo_image_share_button));
        // Reads the story back from the server; the photo must be its last activity, so it was
        // posted and not only uploaded.
        JSONArray activities = get("/stories/3").getJSONObject("story").getJSONArray("activities");
        assertEquals("photo", activities.getJSONObject(activities.length() - 1).getString("type"));
    }

    /** She left the story elsewhere while the photo went up: the server refuses the post and the row offers Retry. */
    @Test
    public void refusedPhotoFails() throws Exception {
        logIn("alice", "secret");
        final ListView list = takePhoto();
        // Removes user 1 from story 3 on the server while the upload runs, so the photo post that
        // follows is refused with 403.
        Api.executeApi(app, HttpMethodType.DELETE, "/stories/3/users/1", null, CacheStrategy.IGNORE_CACHE_STRATEGY, null);
        waitFor(true, () -> isShown(list, R.id.row_photo_text_view_retry));
        // The local photo record, not only the row's view, must record the failure.
        assertEquals(SyncState.FAILED, PhotoProvider.getInstance(app).getPhoto(1).getSyncState());
    }

    private static boolean isShown(ListView list, int id) {
        // Searches the list's current child rows, so it gives null until a row holding that view
        // is laid out.
        return list.findViewById(id) != null && list.findViewById(id).isShown();
    }

    /** Opens her story, takes a photo: the camera writes a JPEG into the app's storage, under the media store entry the app made. */
    private ListView takePhoto() throws Exception {
        final Activity detail = Robolectric.buildActivity(StoryDetailActivity.class,
                new Intent(app, StoryDetailActivity.class).putExtra("STORY_ID", "/stories/3")).setup().get();
        waitFor(false, () -> detail.findViewById(R.id.bl_story_detail_photo_button).isShown());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        detail.findViewById(R.id.bl_story_detail_photo_button).performClick();
        // The camera intent the click started; its EXTRA_OUTPUT URI is where the app expects the
        // picture.
        ShadowActivity.IntentForResult camera = shadowOf(detail).getNextStartedActivityForResult();
        File jpeg = new File(app.getFilesDir(), "camera.jpg");
        // A blank 640x480 image is enough; only a readable JPEG file is needed.
        ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        RoboCursor entry = new RoboCursor();
        entry.setColumnNames(Collections.singletonList(MediaStore.Images.ImageColumns.DATA));
        entry.setResults(new Object[][]{{jpeg.getPath()}});
        // The app is expected to look up the output URI and read its DATA column, so the cursor
        // for that URI carries the JPEG's path.
        shadowOf(app.getContentResolver()).setCursor((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), entry);
        // The answer carries no data intent, as a camera that wrote to EXTRA_OUTPUT may send it.
        shadowOf(detail).receiveResult(camera.intent, Activity.RESULT_OK, null);
        return (ListView) detail.findViewById(R.id.list_view);
    }
}
