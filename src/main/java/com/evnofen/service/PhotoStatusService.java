/*
 * Polls the server for a photo's processing state after upload, up to MAX_RETRY passes on the
 * IntentService worker thread. Each pass first reloads the photo from PhotoProvider and stops once
 * its state is SYNCED. Otherwise it GETs the photo resource, and when the JSON reports complete it
 * stores the returned photo under the local id, deletes the cached local file and sets upload
 * progress to 100. Unsuccessful or unfinished polls sleep for a growing delay before the next try.
 */
package com.evnofen.service;

import android.app.IntentService;
import android.content.Intent;

import com.evnofen.EvnofenApp;
import com.evnofen.api.Api;
import com.evnofen.api.CacheStrategy;
import com.evnofen.model.ApiResponse;
import com.evnofen.model.Photo;
import com.evnofen.model.SyncState;
import com.evnofen.provider.FilesystemStore;
import com.evnofen.provider.PhotoProvider;
import com.evnofen.util.HttpMethodType;
import com.evnofen.util.StringUtil;

import org.json.JSONObject;

import java.util.HashMap;

public class PhotoStatusService extends IntentService {
	private static final String LOG_TAG = "PhotoStatusService";
	private Photo photo;
	private String storyUrl;
	private String photoResourceUrl;
	private final int MAX_RETRY = 5;

	static HashMap optionMap = new HashMap();
	static {
		// Every poll sends this option, overriding the API version to "2".
		optionMap.put("OPTION_OVERRIDE_API_VERSION", "2");
	}
	public PhotoStatusService() {
		super(LOG_TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		photo = (Photo) intent.getExtras().getSerializable("PHOTO");
		storyUrl = intent.getExtras().getString("STORY_ID");
		photoResourceUrl = intent.getExtras().getString("PHOTO_RESOURCE_URL");

		int i = 0;
		while (i < MAX_RETRY) {
			// Retrieve the latest photo from DB
			Photo currentPhoto = PhotoProvider.getInstance(getApplicationContext()).getPhoto(photo.getId());
			// Re-reading the database on each pass ends polling if the photo became synced by
			// other means.
			if(currentPhoto.getSyncState().getCode() == SyncState.SYNCED.getCode()) break;
			
			boolean retry = false;
			try {
				ApiResponse response = Api.executeApi((EvnofenApp)getApplicationContext(), 
								HttpMethodType.GET, 
								photoResourceUrl, 
								null,
								CacheStrategy.IGNORE_CACHE_STRATEGY,
								optionMap);
				if(isResponseSuccessful(response)) {
					JSONObject photoJson = response.getResponseJson();
					// A missing "complete" field counts as not complete, so polling continues.
					if(photoJson.optBoolean("complete", false) == true) {
						// processing is complete
						JSONObject jsonPhoto = response.getResponseJson();
						Photo returnedPhoto = Photo.fromJson(response.getResponseJson(), photo.getStoryUrl());
						// The returned photo keeps the local id so that updatePhoto applies to the
						// same stored photo.
						returnedPhoto.setId(photo.getId());
						
						// store the processed photo
						StoryHelper.updatePhoto((EvnofenApp)getApplicationContext(), returnedPhoto);

						// delete local file
						if(! StringUtil.isNullOrEmpty(photo.getLocalPhotoFile())) {
							FilesystemStore store = new FilesystemStore(getApplicationContext().getCacheDir());
							store.remove(photo.getLocalPhotoFile());
						}
						PhotoUploadService.setPhotoUploadProgress((EvnofenApp)getApplicationContext(), photo, storyUrl, 100);
						break;
					}
				}
				// Reached on a non-2xx response or when processing is still incomplete.
				retry = true;
			} catch (Exception apiException) {
				if (i < MAX_RETRY)
					retry = true;
			}
			if (retry) {
				i++;
				try {
					// back off based on the attempt that just failed
					switch (i - 1) {
					case 0:
						Thread.sleep(3000);
						break;
					case 1:
						Thread.sleep(9000);
						break;
					case 2:
						Thread.sleep(27000);
						break;
					case 3:
						Thread.sleep(45000);
						break;
					case 4:
					case 5:
					case 6:
						Thread.sleep(60000);
						break;
					default:
						Thread.sleep(1800000);
						break;
					}
				} catch (Exception e) {}
			} else {
				break;
			}
		}
	}
	
	public static boolean isResponseSuccessful(ApiResponse s) {
		// Only 2xx status codes count as success, and a null response is a failure.
		return (( s != null) 
					&& (s.getResponseCode() >= 200) 
					&& (s.getResponseCode() < 300));
	}	
	
}
