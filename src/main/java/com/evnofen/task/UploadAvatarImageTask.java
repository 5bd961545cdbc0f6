package com.evnofen.task;

import com.evnofen.activity.TaskAwareActivity;
import com.evnofen.activity.UserActivity;
import com.evnofen.api.CacheStrategy;
import com.evnofen.model.ApiResponse;
import com.evnofen.model.CurrentUser;
import com.evnofen.provider.HttpCache;
import com.evnofen.util.DialogUtil;
import com.evnofen.util.HttpMethodType;

import java.util.Map;

import org.json.JSONObject;

/**
 * Attempts to upload the avatar image that is shown in the user account screen
 */
public class UploadAvatarImageTask extends HttpTask<UserActivity,CurrentUser> {

	public static final String LOG_TAG = "UploadAvatarImageTask";
	
	public UploadAvatarImageTask(TaskAwareActivity<UserActivity> activity, String url, Map options) {
		// Multipart POST with no name/value pairs; the image goes in through the options map.
		super(activity, HttpMethodType.MULTIPART_POST, url, null, CacheStrategy.IGNORE_CACHE_STRATEGY, options);
	}

	@Override
	public CurrentUser processJson(JSONObject json) {		
		return new CurrentUser(json);
	}

	@Override
	public void handleSuccess(ApiResponse<CurrentUser> response) {
		if (response.getProcessedResponse() != null){
			// after uploading the photo, we need to refresh 'me' to get the url of the latest photo preview
			getApp().refreshMe();
			// also, proactively clear out our own entry in the cache or else we'll just get an older version of ourselves each time.
			HttpCache.getInstance(app).removeApiUrl((response.getProcessedResponse().getUrlWithStoryPreview()));
			
			// Guards only the inner activity; the wrapper `activity` itself is assumed non-null.
			if (activity.getActivity() != null){
				activity.getActivity().updateAvatar(response.getProcessedResponse());
			}
		}
	}
	
	@Override
	protected void handlePreExecuteUI(){
		super.handlePreExecuteUI();
		activity.getActivity().showDialog(DialogUtil.DIALOG_UPLOADING);
	}
	
	@Override
	protected void handlePostExecuteUI(){
		super.handlePostExecuteUI();
		activity.getActivity().dismissDialog(DialogUtil.DIALOG_UPLOADING);
	}
}
