/*
 * Sends the add-all-invitees request as a SimpleResponseHttpTask bound to FindFriendsActivity. It
 * shows the adding dialog while the request runs and removes it afterwards, and on success clears
 * every invitee from the activity's list.
 */
package com.evnofen.task;

import com.evnofen.activity.FindFriendsActivity;
import com.evnofen.activity.TaskAwareActivity;
import com.evnofen.model.ApiResponse;
import com.evnofen.util.DialogUtil;
import com.evnofen.util.HttpMethodType;

import org.apache.http.NameValuePair;

public class AddAllInviteesTask extends SimpleResponseHttpTask<FindFriendsActivity> {

	public AddAllInviteesTask(TaskAwareActivity<FindFriendsActivity> activityHolder, HttpMethodType httpMethodType, String path, NameValuePair[] pairs) {
		super(activityHolder, httpMethodType, path, pairs);
	}

	@Override
	public void handleSuccess(ApiResponse result) {
		// With no activity attached, the success result is ignored and the list is left as it is.
		if (activity != null) {
			activity.getActivity().removeAllInviteesFromList();
		}
	}

	@Override
	protected void handlePostExecuteUI() {
		activity.getActivity().removeDialog(DialogUtil.DIALOG_ADDING);
	}

	@Override
	protected void handlePreExecuteUI() {
		activity.getActivity().showDialog(DialogUtil.DIALOG_ADDING);
	}
}
