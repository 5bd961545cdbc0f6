/*
 * Holds the shared flow for answering a follow request, while subclasses pick the URL and the
 * success text. The row's accept and deny buttons are disabled while the request runs and
 * re-enabled afterwards. On success, with an activity attached, it shows a toast, drops the item
 * from the adapter and refreshes the current user. Requests ask for API version 2, and the
 * response's "user" object is parsed into a User.
 */
package com.evnofen.task;

import android.widget.Toast;

import com.evnofen.activity.TaskAwareActivity;
import com.evnofen.adapter.BasicOperationsAdapter;
import com.evnofen.adapter.row.FollowRequestRowAdapter;
import com.evnofen.api.CacheStrategy;
import com.evnofen.model.ApiResponse;
import com.evnofen.model.User;
import com.evnofen.util.HttpMethodType;

import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public abstract class ApproveOrDenyFollowerTask extends HttpTask {

	protected final BasicOperationsAdapter adapter;
	protected final FollowItem item;
	/**
	 * One map is shared by every subclass instance and filled once in the static block below.
	 */
	protected static HashMap optionMap = new HashMap();
	protected final FollowRequestRowAdapter.UserHolder holder;
	static {
		optionMap.put("OPTION_OVERRIDE_API_VERSION", "2");
	}

	public ApproveOrDenyFollowerTask(TaskAwareActivity activityHolder,
			HttpMethodType httpMethodType, String path, NameValuePair[] pairs,
			CacheStrategy cacheStrategy, FollowItem item,
			BasicOperationsAdapter adapter, FollowRequestRowAdapter.UserHolder holder) {
		super(activityHolder, httpMethodType, path, pairs, cacheStrategy, optionMap);
		this.item = item;
		this.adapter = adapter;
		this.holder = holder;
	}

	protected abstract String getSuccessString();

	@Override
	protected void handlePostExecuteUI() {
		super.handlePostExecuteUI();
		holder.accept.setEnabled(true);
		holder.deny.setEnabled(true);
	}

	@Override
	protected void handlePreExecuteUI() {
		super.handlePreExecuteUI();
		// Disabling both buttons first keeps the same row from sending a second answer while one
		// is pending.
		holder.accept.setEnabled(false);
		holder.deny.setEnabled(false);
	}

	@Override
	public void handleSuccess(ApiResponse result) {
		if (activity != null) {
			Toast toast = Toast.makeText(getApp(), getSuccessString(),
					Toast.LENGTH_LONG);
			toast.show();
			// Removes the same FollowItem passed to the constructor, so the answered row
			// disappears from the adapter.
			adapter.removeItem(item);
			activity.getApp().refreshMe();
		}
	}

	@Override
	public User processJson(JSONObject jsonResult) {
		// optJSONObject gives null when "user" is absent, and that null is passed on to
		// User.fromJSON.
		return User.fromJSON(jsonResult.optJSONObject("user"));
	}

	public interface FollowItem {
		String getFollowUrl();

		String getDeclineUrl();
	}

}
