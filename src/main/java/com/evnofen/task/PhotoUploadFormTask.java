/*
 * Fetches an upload form by GET from /photo_upload_form, parses it into PhotoUploadFormData, and
 * on success starts PhotoUploadService with the photo, bitmap details, form key, URL and a
 * prebuilt multipart preamble. Progress for the photo is reported as 0 before the request and 10
 * once the form arrives. On error the photo is marked FAILED in the database and its progress is
 * reset to 0. The constructor arguments are not used by the request itself; they are kept to be
 * forwarded to the service or used for progress updates.
 */
package com.evnofen.task;

import android.content.Intent;
import android.util.Log;

import com.evnofen.EvnofenApp;
import com.evnofen.api.CacheStrategy;
import com.evnofen.model.ApiResponse;
import com.evnofen.model.Photo;
import com.evnofen.model.PhotoUploadFormData;
import com.evnofen.model.SyncState;
import com.evnofen.service.PhotoUploadService;
import com.evnofen.service.StoryHelper;
import com.evnofen.util.HttpMethodType;
import com.evnofen.util.net.MultipartPostBody;

import java.util.Map;

import org.json.JSONObject;

/**
 * Return the form key/URL for the given photo upload
 */
public class PhotoUploadFormTask extends HttpTaskMinimal<PhotoUploadFormData> {

	private static final String LOG_TAG = "PhotoUploadFormTask";

	private Photo photo;
	private String storyId;
	/**
	 * Passed through unchanged as the BITMAP_URI extra; orientation below goes out as
	 * BITMAP_ORIENTATION.
	 */
	private String bitmapURI;
	private int orientation;
	private EvnofenApp app;

    public PhotoUploadFormTask(EvnofenApp app, String storyId, Photo photo, String bitmapURI, int orientation) {
        // No parameters and no options; the cache is ignored so each task fetches a new form.
        super(app, HttpMethodType.GET, "/photo_upload_form", null, CacheStrategy.IGNORE_CACHE_STRATEGY, null);
        this.storyId = storyId;
        this.photo = photo;
        this.app = app;
        this.bitmapURI = bitmapURI;
        this.orientation = orientation;
    }

    @Override
    public PhotoUploadFormData processJson(JSONObject result) {
        return PhotoUploadFormData.fromJson(result);
    }

    /**
     * Use the keys from the photo upload form and send off the photo
     */
    @Override
    public void handleSuccess(ApiResponse<PhotoUploadFormData> result) {
        Log.d(LOG_TAG, "Received Photo Key");
        // Progress 10 is recorded once the form has arrived, before the service is started.
        PhotoUploadService.setPhotoUploadProgress(app, photo, storyId, 10);
        PhotoUploadFormData formData = result.getProcessedResponse();    
        
        // The key is sent on its own as the KEY extra and also again inside PREAMBLE by the loop
        // below; if the params hold no "key" entry, the extra is null.
        String key = formData.getUploadParams().get("key");
        String url = formData.getUrl();

        Intent i = new Intent(app, PhotoUploadService.class);
        i.putExtras(i);
        i.putExtra("STORY_ID", storyId);
        i.putExtra("PHOTO", photo);
        i.putExtra("BITMAP_URI", bitmapURI);
        i.putExtra("BITMAP_ORIENTATION", orientation);
        i.putExtra("KEY", key);
        i.putExtra("URL", url);
        

        // build the pre-amble for the multi-part post from the upload params
        StringBuilder sb = new StringBuilder(2000);
        // Each upload param becomes one multipart content section, in the map's iteration order;
        // an empty map gives an empty preamble.
        for (Map.Entry<String, String> e : formData.getUploadParams().entrySet()) {
            sb.append(MultipartPostBody.makeContentSection(e.getKey(), e.getValue()));
        }
        i.putExtra("PREAMBLE", sb.toString());

        // The actual upload runs in the service; this task does nothing more after this call.
        app.startService(i);
    }

    @Override
    protected void onPreExecute(){
    	super.onPreExecute();
        // Resetting to 0 before the request means a retried upload starts from zero.
        PhotoUploadService.setPhotoUploadProgress(app, photo, storyId, 0);
    }
    
    @Override
    public void handleError(int statusCode, JSONObject json) {
        super.handleError(statusCode, json);
        
        // update the database
        photo.setSyncState(SyncState.FAILED);
		// The sync state must be set first, because its code is read back from the photo for the
		// database row, together with progress 0.
		StoryHelper.updatePhotoProgress(app, photo.getId(), 0, photo.getSyncState().getCode());
		
        PhotoUploadService.setPhotoUploadProgress(app, photo, storyId, 0);
    }
}
