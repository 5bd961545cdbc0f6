/*
 * Blocks or unblocks a user from UserActivity, with no parameters and no caching. It reuses
 * ModifyUserStateTask for the state change and adds an updating dialog around the request. After
 * the parent's success handling, it shows a toast naming the user, chosen from the followed-by-me
 * state of the parsed User.
 */
package com.evnofen.task;

import android.util.Log;
import android.widget.Toast;

import com.evnofen.R;
import com.evnofen.activity.TaskAwareActivity;
import com.evnofen.activity.UserActivity;
import com.evnofen.api.CacheStrategy;
import com.evnofen.model.ApiResponse;
import com.evnofen.model.User;
import com.evnofen.util.DialogUtil;
import com.evnofen.util.HttpMethodType;

public class BlockUnblockTask extends ModifyUserStateTask {
	

	public static final String LOG_TAG = "BlockUnblockTask";
	private final String name;

	public BlockUnblockTask(TaskAwareActivity<UserActivity> activityHolder,
			HttpMethodType httpMethodType, String name, String path) {
		super(activityHolder, httpMethodType, path, null, CacheStrategy.IGNORE_CACHE_STRATEGY);
		this.name = name;
	}
		
	@Override
	public void handleSuccess(ApiResponse<User> result) {
		super.handleSuccess(result);
		// Runs after the parent's success handling, and reads the processed User directly, so the
		// response must have been parsed to a non-null User.
		Toast.makeText(app, getStateString(result.getProcessedResponse().getFollowedByMeState()), Toast.LENGTH_SHORT).show();
	}

	private String getStateString(User.FollowedByMeStates state) {
		String result;
		if (state != null) {
    		// Only the blocking state produces the blocking message; every other non-null state
    		// produces the not-blocking message.
    		switch (state) {
			case blocking:
				result = getApp().getString(R.string.blocking_x,
						name);
				break;
			default:
				result = getApp().getString(R.string.not_blocking_x,
						name);
				break;
    		}
    	} else {
    		// A missing state is logged and reported with the blocking error text instead of
    		// either status message.
    		Log.e(LOG_TAG, "follows_me_state == null");
    		result = getApp().getString(R.string.error_blocking);
    	}
		return result;
	}

	@Override
	protected void handlePostExecuteUI() {
		activity.getActivity().removeDialog(DialogUtil.DIALOG_UPDATING);
		super.handlePostExecuteUI();
	}


	@Override
	protected void handlePreExecuteUI() {
		activity.getActivity().showDialog(DialogUtil.DIALOG_UPDATING);
		super.handlePreExecuteUI();
	}
}
