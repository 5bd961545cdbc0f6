/*
 * Posts a photo key and dimensions to the given URL with the API version forced to 2, then parses
 * the photo returned in the response. On success progress is set to 95 and PhotoStatusService is
 * started with the photo and its resource URL. On error the photo is marked FAILED and progress is
 * set to 90. The storyUrl value serves as the story identifier for both the progress updates and
 * the STORY_ID extra.
 */
package com.evnofen.task;

import android.content.Intent;

import com.evnofen.EvnofenApp;
import com.evnofen.api.CacheStrategy;
import com.evnofen.model.ApiResponse;
import com.evnofen.model.Photo;
import com.evnofen.model.SyncState;
import com.evnofen.service.PhotoStatusService;
import com.evnofen.service.PhotoUploadService;
import com.evnofen.util.HttpMethodType;

import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Sends the uploaded photo to the Evnofen API
 */
public class PostPhotoTask extends HttpTaskMinimal<Photo> {

    /**
     * Used wherever the other upload tasks pass a story id.
     */
    private String storyUrl;
    private Photo photo;

    @SuppressWarnings("unused")
	private static final String LOG_TAG = "PostPhotoTask";

    static HashMap optionMap = new HashMap();
    static {
        optionMap.put("OPTION_OVERRIDE_API_VERSION", "2");
    }

    public PostPhotoTask(EvnofenApp app, String uploadKey, String photoKey, int width,int height, String storyUrl, Photo photo) {
        // uploadKey is the request URL; the sizes are sent as decimal strings, e.g. 640 becomes
        // "640".
        super(app, HttpMethodType.POST, uploadKey, new NameValuePair[]{
                                            new BasicNameValuePair("photo_key", photoKey),
                                            new BasicNameValuePair("photo_width", Integer.toString(width)),
                                            new BasicNameValuePair("photo_height", Integer.toString(height))}, CacheStrategy.IGNORE_CACHE_STRATEGY, optionMap);
        this.storyUrl = storyUrl;
        this.photo = photo;
    }

    @Override
    public Photo processJson(JSONObject result) {
        // Reads the "photo" object; if it is absent, optJSONObject passes null to Photo.fromJson.
        return Photo.fromJson(result.optJSONObject("photo"));
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Re-announces the photo's current upload progress instead of resetting it.
        PhotoUploadService.setPhotoUploadProgress(getApp(), photo, storyUrl, photo.getUploadProcess());
    }

    @Override
    public void handleSuccess(ApiResponse<Photo> result) {
        // 95 marks the Evnofen post as done; the status service handles the rest.
        PhotoUploadService.setPhotoUploadProgress(getApp(), photo, storyUrl, 95);

        // Once we have success from Evnofen, tell the photo status service that the upload is done
        Intent photoService = new Intent(getApp(), PhotoStatusService.class);
        photoService.putExtras(photoService);
        photoService.putExtra("STORY_ID", storyUrl);
        photoService.putExtra("PHOTO", photo);
        // The resource URL comes from the parsed response photo, not from the photo given to the
        // constructor.
        photoService.putExtra("PHOTO_RESOURCE_URL", result.getProcessedResponse().getResourceUrl());
        getApp().startService(photoService);
    }

    @Override
    public void handleError(int statusCode, JSONObject json) {
        super.handleError(statusCode, json);
        photo.setSyncState(SyncState.FAILED);
        // The state is set before the progress call so the photo passed with progress 90 already
        // carries FAILED.
        PhotoUploadService.setPhotoUploadProgress(getApp(), photo, storyUrl, 90);
    }
}
