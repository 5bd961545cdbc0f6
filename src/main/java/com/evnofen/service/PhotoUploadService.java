/*
 * Uploads one photo per queued intent to a storage host, records the photo's key and size, and
 * then hands off to PostPhotoTask to attach the photo to its story. onHandleIntent decodes the
 * image, uploads it through uploadPhotoS3 with timed retries, and stores the key through
 * StoryHelper. setPhotoUploadProgress turns each progress value into a database update, a
 * status-bar notification and a story-updated broadcast. The fields photo, storyUrl and totalSize
 * are set during a handled intent and read by the transferred callback while the body is being
 * sent, so they only hold meaning inside the current upload.
 */
package com.evnofen.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ExifInterface;

import com.evnofen.EvnofenApp;
import com.evnofen.R;
import com.evnofen.activity.StoryDetailActivity;
import com.evnofen.exception.StatusCodeException;
import com.evnofen.http.entity.CustomInputStreamEntity;
import com.evnofen.model.Photo;
import com.evnofen.model.SyncState;
import com.evnofen.task.PostPhotoTask;
import com.evnofen.util.BitmapUtil;
import com.evnofen.util.net.MultipartPostBody;
import com.evnofen.util.net.SpotPhotoS3PostBody;

import java.io.ByteArrayInputStream;
import java.net.URL;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.impl.client.DefaultHttpClient;

public class PhotoUploadService extends IntentService implements CustomInputStreamEntity.ProgressListener
{
    private final static String LOG_TAG = "PhotoUploadService";
    
    //progress breakdown
    public final static int PHOTO_UPLOAD_PROGRESS_KEY = 10;
    public final static int PHOTO_UPLOAD_PROGRESS_DURATION = 80;
    public final static int PHOTO_UPLOAD_PROGRESS_UPLOADED = PHOTO_UPLOAD_PROGRESS_KEY + PHOTO_UPLOAD_PROGRESS_DURATION;
    public final static int PHOTO_UPLOAD_PROGRESS_POSTED_FAILED = PHOTO_UPLOAD_PROGRESS_UPLOADED;
    public final static int PHOTO_UPLOAD_PROGRESS_POSTED = PHOTO_UPLOAD_PROGRESS_UPLOADED + 5;
    public final static int PHOTO_UPLOAD_PROGRESS_PULL_STATUS = PHOTO_UPLOAD_PROGRESS_POSTED + 5;
    public final static int PHOTO_UPLOAD_PROGRESS_FAILED = 0;
    
    private Photo photo;
    private String storyUrl;
    private PendingIntent contentIntent;
    private Notification notification;
    
    /**
     * Size argument passed to BitmapUtil.createBitmap for the uploaded image; StoryHelper.addPhoto
     * passes 240 for its cached copy.
     */
    private static final int IMAGE_DIMENSION = 960;
    
    static HashMap<String, String> optionMap = new HashMap<String, String>();
    
    static
    {
        optionMap.put("OPTION_OVERRIDE_API_VERSION", "2");
    }
    
    public PhotoUploadService()
    {
        super("PhotoUploadServiceBruceLee");
    }
    
    @Override
    protected void onHandleIntent(Intent intentExternal)
    {   
        String serverFileName = "";
        
        // Extras read: KEY is the server file name, STORY_ID the story URL, PHOTO the serialized
        // Photo, and BITMAP_URI, BITMAP_ORIENTATION, PREAMBLE and URL feed the decode and upload
        // steps.
        serverFileName = intentExternal.getExtras().getString("KEY");
        storyUrl = intentExternal.getExtras().getString("STORY_ID");
        photo = (Photo)intentExternal.getExtras().getSerializable("PHOTO");
        
        setPhotoUploadProgress((EvnofenApp)this.getApplicationContext(), photo, storyUrl, PHOTO_UPLOAD_PROGRESS_KEY);
        
        Bitmap bitmap = null;
        
        try
        {
            // The starting point for the transfer phase, which transferred() offsets by the same
            // 10.
            overallProgress = PHOTO_UPLOAD_PROGRESS_KEY;
                        
            bitmap = BitmapUtil.createBitmap(intentExternal.getExtras().getString("BITMAP_URI"), IMAGE_DIMENSION, intentExternal.getExtras().getInt("BITMAP_ORIENTATION", ExifInterface.ORIENTATION_UNDEFINED), this);
            
            // Only the host part of the URL extra is used; uploadPhotoS3 builds its own https URI
            // on port 443 around it.
            uploadPhotoS3(intentExternal.getExtras().getString("PREAMBLE"), BitmapUtil.getJpegData(bitmap).toByteArray(), new URL(intentExternal.getExtras().getString("URL")).getHost());
                        
            // Width and height are read before recycle() so they can be stored on the photo and
            // passed to PostPhotoTask.
            int originalWidth = bitmap.getWidth();
            int originalHeight = bitmap.getHeight();
            
            bitmap.recycle();
            bitmap = null;

            // The key is saved to the database before progress reaches 90, so the stored row
            // already names the uploaded file when posting starts.
            StoryHelper.updatePhotoKey((EvnofenApp)getApplicationContext(), photo.getId(), serverFileName);

            if (photo != null)
            {
                photo.setPhotoKey(serverFileName);
                photo.setWidth(originalWidth);
                photo.setHeight(originalHeight);
            }
                        
            setPhotoUploadProgress((EvnofenApp)this.getApplicationContext(), photo, storyUrl, PHOTO_UPLOAD_PROGRESS_UPLOADED);
            // Posting goes to the story URL with "/photos" appended, using the key and the
            // dimensions of the uploaded bitmap.
            new PostPhotoTask((EvnofenApp)getApplicationContext(), storyUrl + "/photos", serverFileName, originalWidth, originalHeight, storyUrl, photo).execute();
        }
        catch (Exception e)
        {   
            photo.setSyncState(SyncState.FAILED);
            setPhotoUploadProgress((EvnofenApp)this.getApplicationContext(), photo, storyUrl, PHOTO_UPLOAD_PROGRESS_FAILED);
        }
        finally
        {
            // The bitmap is still set only when an exception came between decoding and the recycle
            // in the try block.
            if (bitmap != null)
            {
                bitmap.recycle();
                bitmap=null;
                System.gc();
            }
        }   
    }
    
    
    /**
     * Number of retries after the first attempt, so at most four POSTs are made.
     */
    private static final int MAX_RETRY = 3;
    
    private static final String PROTOCOL = "https";

    /**
     * The body is rebuilt from the byte array on every attempt, because the stream of a sent
     * entity is used up. A 200 reply ends the loop, with or without an entity.
     */
    private void uploadPhotoS3(String preamble, byte[] photoContentBytes, String host) throws Exception
    {
        int numRetry = 0;
        
        // the first attempt plus up to MAX_RETRY retries
        while (numRetry <= MAX_RETRY)
        {
            try
            {
                DefaultHttpClient client = new DefaultHttpClient();

                MultipartPostBody multpartPostBody = getMultipartPostBody(preamble, photoContentBytes);
                CustomInputStreamEntity entity = new CustomInputStreamEntity(multpartPostBody.getContent(), multpartPostBody.getContentLength(), this);
                entity.setContentType(multpartPostBody.getContentType());
                totalSize = multpartPostBody.getContentLength();

                HttpPost post = new HttpPost();

                post.getParams().setBooleanParameter("http.protocol.expect-continue", false);
                post.setEntity(entity);
                post.setURI(URIUtils.createURI(PROTOCOL, host, -1, null, null, null));

                HttpHost httpHost = new HttpHost(host, 443, PROTOCOL);

                // The client is built anew on every attempt, and the request names the host
                // explicitly as https on port 443.
                HttpResponse response = client.execute(httpHost, post);

                if (response.getStatusLine().getStatusCode() == 200) // ok
                {
                    HttpEntity resEntity = response.getEntity();
    
                    if (resEntity != null)
                    {
                        resEntity.consumeContent();
                    }
                    break;
                }
                else if ((numRetry < MAX_RETRY) && (response.getStatusLine().getStatusCode() == 503))//S3 slow down. Retry.
                {
                    numRetry = sleepForRetry(numRetry);
                }
                else
                {
                    // This StatusCodeException is caught by the catch below, so any non-200 status
                    // before the last attempt is also retried after a wait.
                    throw new StatusCodeException(response.getStatusLine().getStatusCode());
                }
            }
            catch (Exception e)
            {
                // Waits follow retryCountMap: after attempt 1 it sleeps 3000 ms, after 2 it sleeps
                // 9000 ms, after 3 it sleeps 27000 ms; a failure on attempt 4 (numRetry 3) is
                // rethrown as a plain Exception carrying only the message.
                if (numRetry < MAX_RETRY)
                {
                    numRetry = sleepForRetry(numRetry);
                }
                else if (numRetry == MAX_RETRY)
                {
                    throw new Exception(e.getMessage());
                }
            }
        }
    }
    
    /**
     * Returns the incremented count and sleeps for the delay of the count before incrementing,
     * e.g. numRetry 1 sleeps retryCountMap(1) = 9000 ms and returns 2; an interrupted sleep ends
     * the upload with an exception.
     */
    private int sleepForRetry(int numRetry) throws Exception
    {
        ++numRetry;
        
        try
        {
            Thread.sleep(retryCountMap(numRetry-1));
        }
        catch (Exception e)
        {
            throw new Exception(e.getMessage());
        }
        
        return numRetry;
    }
    
    /**
     * Delay in milliseconds grows by a factor of three per retry: 3000, 9000, 27000.
     */
    private int retryCountMap(int retry)
    {
        switch(retry)
        {
            case 0:
            {
                return 3000;
            }
            case 1:
            {
                return 3000*3;
            }
            case 2:
            {
                return 3000*9;
            }
            default:
            {
                return 45000;
            }
        }
    }
    
    private MultipartPostBody getMultipartPostBody(String preamble, byte[] photoContentBytes)
    {
        MultipartPostBody ret = null;
                
        // A fresh ByteArrayInputStream over the same array lets each attempt send the full photo
        // again.
        ret = new SpotPhotoS3PostBody(preamble, new ByteArrayInputStream(photoContentBytes), photoContentBytes.length);

        return ret;
    }
    
    private long totalSize;
    private int overallProgress;

    @Override
    public void transferred(long num)
    {
        // Maps sent bytes onto 10–90: with totalSize 1000 and num 500, 500/1000 × 80 = 40, plus 10
        // gives 50.
        int thisProgress = PHOTO_UPLOAD_PROGRESS_KEY + (int)(((float)num / (float)totalSize) * PHOTO_UPLOAD_PROGRESS_DURATION);
        
        setPhotoUploadProgress((EvnofenApp)this.getApplicationContext(), photo, storyUrl, thisProgress);
    }
        
    /**
     * Used from onHandleIntent and transferred here, and public so other code can report later
     * stages such as POSTED or PULL_STATUS for the same photo.
     */
    public static void setPhotoUploadProgress(EvnofenApp app, Photo photo, String storyUrl, int progress)
    {
        // The progress and sync-state code are written to the photo's database row first, so
        // receivers of the broadcast below can read the new values.
        StoryHelper.updatePhotoProgress(app, photo.getId(), progress, photo.getSyncState().getCode());
        
        if (photo != null)
        {
            photo.setUploadProcess(progress);
        }
        
        // A FAILED photo has its notification cancelled whatever the progress value.
        if (photo.getSyncState() == SyncState.FAILED)
        {
            cancelPhotoNotification(app, (int)photo.getId());
        }
        else
        {
            // E.g. progress 10 shows the starting message, 50 shows the formatted percentage, 95
            // shows the finalizing message and 100 removes the notification.
            if (progress <= PHOTO_UPLOAD_PROGRESS_KEY)   // 0-10%
            {
                setPhotoNotification(app, (int)photo.getId(), app.getString(R.string.uploading_photo_to_evnofen), storyUrl);
            }
            else if (progress < PHOTO_UPLOAD_PROGRESS_UPLOADED)    // 10-90%
            {
                setPhotoNotification(app, (int)photo.getId(), app.getResources().getString(R.string.uploaded, progress), storyUrl);
            }
            else if (progress < PHOTO_UPLOAD_PROGRESS_PULL_STATUS)    // 90-100%
            {
                setPhotoNotification(app, (int)photo.getId(), app.getString(R.string.finalizing_photo), storyUrl);
            }
            else                                            //>= 100%
            {            
                cancelPhotoNotification(app, (int)photo.getId());
            }
        }
        
        // Receivers get the story URL, photo id, progress and sync-state code as extras.
        Intent intent = new Intent(StoryHelper.BROADCAST_EVENT_STORY_UPDATED);
        intent.putExtra("STORY_ID", storyUrl);
        intent.putExtra("PHOTO_ID", photo.getId());
        intent.putExtra("PROGRESS", progress);
        intent.putExtra("SYNCSTATE", photo.getSyncState().getCode());
        app.sendBroadcast(intent);
    }
    
    private static void setPhotoNotification(EvnofenApp app, int photoId, String message, String story)
    {
        NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification(R.drawable.icon_status, app.getString(R.string.uploading_photo), System.currentTimeMillis());
        Intent notificationIntent = new Intent(app, StoryDetailActivity.class);
        notificationIntent.putExtra("STORY_ID", story);
        // Tapping the notification opens StoryDetailActivity for the story; request code 0 and
        // flags 0 are used for every photo.
        PendingIntent contentIntent = PendingIntent.getActivity(app, 0, notificationIntent, 0);

        notification.setLatestEventInfo(app, app.getString(R.string.uploading_photo), message, contentIntent);

        // Notifications use photo id plus one, the same id cancelPhotoNotification removes, so
        // each photo has its own entry that later updates replace.
        notificationManager.notify(photoId + 1, notification);
    }
    
    public static void cancelPhotoNotification(EvnofenApp app, int photoId)
    {
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager mNotificationManager = (NotificationManager) app.getSystemService(ns);
        mNotificationManager.cancel(photoId + 1);
    }
}
