/*
 * Base for story tests that must wait on background work. syncUntil keeps firing alarms that are
 * close to due until a condition holds. uploadPicture and postPhoto send a generated picture
 * through the API client, and attach its key to a story.
 */
package com.evnofen.activity;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.evnofen.EvnofenTestCase;
import com.evnofen.api.Api;
import com.evnofen.api.CacheStrategy;
import com.evnofen.util.HttpMethodType;

import org.apache.http.message.BasicNameValuePair;

import org.robolectric.shadows.ShadowAlarmManager;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import static org.robolectric.Shadows.shadowOf;

/** Story screens wait on syncs that the service limit may defer to a retry alarm: those alarms fire here as the device would, without waiting out the seconds. */
public abstract class StoryTestCase extends EvnofenTestCase {

    /** Runs the looper, started services and the alarms due within seconds until done holds. */
    protected void syncUntil(Callable<Boolean> done) throws Exception {
        // waitFor gets true here, unlike the screen tests' false. Each poll rereads the alarm
        // list, so an alarm scheduled by one round's work is fired on a later round.
        waitFor(true, () -> {
            ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
            for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
                // Alarms without a PendingIntent are skipped. The 3000 ms window fires alarms due
                // up to three seconds ahead: a retry set 2000 ms out fires now, one set 5000 ms
                // out does not. Each fired alarm is cancelled first, so the next poll does not
                // send it again.
                if (alarm.operation != null && alarm.triggerAtTime <= SystemClock.elapsedRealtime() + 3000) {
                    ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(alarm.operation);
                    // AlarmManager adds the count to each alarm's intent.
                    alarm.operation.send(app, 0, new Intent().putExtra(Intent.EXTRA_ALARM_COUNT, 1));
                }
            }
            // The condition is checked only after this round's alarms have been sent.
            return done.call();
        });
    }

    /** Her new passport picture, uploaded as the passport does; returns the key the server keeps it under. */
    protected String uploadPicture() throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A blank 320x240 RGB image is encoded as JPEG in memory, so no file is involved.
        ImageIO.write(new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        String image = Api.executeApi(app, HttpMethodType.MULTIPART_POST, "/users/me", null, CacheStrategy.IGNORE_CACHE_STRATEGY,
                Collections.singletonMap("OPTION_CUSTOM_BODY", jpeg.toByteArray())).getResponseJson().getString("large_image_url");
        // The key is the last path segment of the returned URL, e.g. a/b/c.jpg gives c.jpg. A URL
        // with no slash is returned whole, since lastIndexOf gives -1 and the substring starts at
        // 0.
        return image.substring(image.lastIndexOf('/') + 1);
    }

    /** Adds that picture as her photo to a story she is in. */
    protected void postPhoto(String story) throws Exception {
        // Every call uploads a fresh picture first, then posts its key to the story's photos path.
        Api.executeApi(app, HttpMethodType.POST, story + "/photos", new BasicNameValuePair("photo_key", uploadPicture()));
    }
}
